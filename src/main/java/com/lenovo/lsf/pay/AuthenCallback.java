/*
 * Binder interface for one authentication call that takes a string and a flag and returns a
 * string. Stub is the receiving side: it unpacks transaction 1 and calls authenticate. Proxy is
 * the sending side and packs the same arguments in the same order. asInterface returns null for a
 * null binder, the binder's local interface when it reports one for this descriptor, and otherwise
 * a Proxy.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AuthenCallback extends IInterface
{
  public abstract String authenticate(String value, boolean flag)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements AuthenCallback
  {
    public static AuthenCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.lenovo.lsf.pay.IAuthenCallback");
      if (iin != null && iin instanceof AuthenCallback)
        return (AuthenCallback)iin;
      return new AuthenCallback.Stub.Proxy(binder);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.lsf.pay.IAuthenCallback");
        return true;
      // Code 1 leaves the switch and is handled by the authenticate code below.
      case 1:
      }
      data.enforceInterface("com.lenovo.lsf.pay.IAuthenCallback");
      // Order must match Proxy.authenticate: the string, then the flag as an int where any
      // non-zero value is true.
      String result = authenticate(data.readString(), data.readInt() != 0);
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }

    private static class Proxy
      implements AuthenCallback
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

      public String authenticate(String value, boolean flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.lenovo.lsf.pay.IAuthenCallback");
          data.writeString(value);
          data.writeInt(flag ? 1 : 0);
          // Flags 0 makes a blocking two-way call; readException rethrows an exception reported by
          // the remote side before the result string is read.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readString();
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
