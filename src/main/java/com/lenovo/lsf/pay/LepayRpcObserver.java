/*
 * Binder interface that carries a result string and an extra string to an observer through
 * transaction 1. Proxy.onResult writes the two strings in order after the interface token and
 * blocks for the reply. Stub.onTransact checks the token, reads them back in the same order and
 * calls onResult. asInterface returns null for a null binder and wraps a binder without a matching
 * local interface in a Proxy.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LepayRpcObserver extends IInterface
{
  public abstract void onResult(String result, String extra)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements LepayRpcObserver
  {
    public static LepayRpcObserver asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.lenovo.lsf.pay.ILepayRPCObserver");
      if (iin != null && iin instanceof LepayRpcObserver)
        return (LepayRpcObserver)iin;
      return new LepayRpcObserver.Stub.Proxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.lsf.pay.ILepayRPCObserver");
        return true;
      // Code 1 leaves the switch and is handled below.
      case 1:
      }
      data.enforceInterface("com.lenovo.lsf.pay.ILepayRPCObserver");
      // Read order must match the writes in Proxy.onResult: result first, then extra.
      String result = data.readString();
      String extra = data.readString();
      onResult(result, extra);
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements LepayRpcObserver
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

      public void onResult(String result, String extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.pay.ILepayRPCObserver");
          data.writeString(result);
          data.writeString(extra);
          // Waits for the remote call to finish; readException rethrows any exception it reported.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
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
