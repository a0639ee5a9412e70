/*
 * Binder interface for reporting payment outcomes: transaction 1 delivers a PayResult to
 * onPayResult and transaction 2 a QueryResult to onQueryResult. Each Proxy method writes the
 * interface token, a presence marker (1 present, 0 null) and the parcelable, sends its code and
 * waits for the reply. Stub.onTransact reads that layout back for the matching code. Codes and
 * field order must stay in step on both sides, or the receiver would unpack the wrong type.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.lsf.pay.model.payment.PayResult;
import com.lenovo.lsf.pay.model.payment.QueryResult;

public interface PayObserver extends IInterface
{
  public abstract void onPayResult(PayResult payResult)
    throws RemoteException;

  public abstract void onQueryResult(QueryResult queryResult)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements PayObserver
  {
    public static PayObserver asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.lenovo.lsf.pay.IPayObserver");
      if (iin != null && iin instanceof PayObserver)
        return (PayObserver)iin;
      return new PayObserver.Stub.Proxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.lsf.pay.IPayObserver");
        return true;
      // Code 1 is handled inside the switch and returns there.
      case 1:
        data.enforceInterface("com.lenovo.lsf.pay.IPayObserver");
        PayResult payResult;
        if (data.readInt() != 0)
          payResult = PayResult.CREATOR.createFromParcel(data);
        else
          payResult = null;
        onPayResult(payResult);
        reply.writeNoException();
        return true;
      // Code 2 leaves the switch for the QueryResult handling below; unknown codes go to the
      // default case.
      case 2:
      }
      data.enforceInterface("com.lenovo.lsf.pay.IPayObserver");
      QueryResult queryResult;
      // 0 means the caller sent null.
      if (data.readInt() != 0)
        queryResult = QueryResult.CREATOR.createFromParcel(data);
      else
        queryResult = null;
      onQueryResult(queryResult);
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements PayObserver
    {
      private IBinder remote;

      Proxy(IBinder binder)
      {
        this.remote = binder;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void onPayResult(PayResult payResult)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.pay.IPayObserver");
          if (payResult != null)
          {
            data.writeInt(1);
            payResult.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 1 routes to onPayResult in the receiving Stub.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void onQueryResult(QueryResult queryResult)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.pay.IPayObserver");
          if (queryResult != null)
          {
            data.writeInt(1);
            queryResult.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 2 routes to onQueryResult; sending 1 here would make the receiver parse a
          // QueryResult as a PayResult.
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
