/*
 * Binder interface that hands an account balance result to an observer, possibly in another
 * process. Proxy.onBalance writes the interface token, a presence marker and then the parcelable,
 * sends transaction 1 and waits for the reply. Stub.onTransact checks the token, reads the same
 * layout back and calls onBalance. asInterface returns null for a null binder, the local interface
 * if the binder reports one, else a Proxy.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.lsf.pay.model.balance.AccountBalanceResult;

public interface BalanceObserver extends IInterface
{
  public abstract void onBalance(AccountBalanceResult balanceResult)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements BalanceObserver
  {
    public static BalanceObserver asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.lenovo.lsf.pay.IBalanceObserver");
      if (iin != null && iin instanceof BalanceObserver)
        return (BalanceObserver)iin;
      return new BalanceObserver.Stub.Proxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.lsf.pay.IBalanceObserver");
        return true;
      // Code 1 leaves the switch and is handled below.
      case 1:
      }
      data.enforceInterface("com.lenovo.lsf.pay.IBalanceObserver");
      AccountBalanceResult balanceResult;
      // A leading 0 means the sender passed null; any other value means an AccountBalanceResult
      // follows.
      if (data.readInt() != 0)
        balanceResult = AccountBalanceResult.CREATOR.createFromParcel(data);
      else
        balanceResult = null;
      onBalance(balanceResult);
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements BalanceObserver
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

      public void onBalance(AccountBalanceResult balanceResult)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.pay.IBalanceObserver");
          // Writes 1 and then the object, or just 0 for null, matching what onTransact reads.
          if (balanceResult != null)
          {
            data.writeInt(1);
            balanceResult.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Blocks until the remote side returns; readException turns an exception thrown there
          // into one here.
          this.remote.transact(1, data, reply, 0);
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
