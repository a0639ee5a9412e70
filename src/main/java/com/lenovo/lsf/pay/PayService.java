/*
 * Receiving side of a Binder payment service with four calls: pay (1), queryPayment (2), login (3)
 * and getBalance (4). Each transaction checks the interface token, unpacks its arguments, turns
 * passed binders into observer or callback objects through their asInterface methods, and calls
 * the abstract method a concrete service implements. The reply carries no result; results reach
 * the caller later through those observers. Callers must write arguments in exactly the order read
 * below.
 */
package com.lenovo.lsf.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.lsf.pay.model.payment.OrderInfo;
import com.lenovo.lsf.pay.model.payment.QueryParam;

public interface PayService
  extends IInterface
{
  public abstract void getBalance(BalanceObserver balanceObserver, AuthenCallback authenCallback)
    throws RemoteException;

  public abstract void login(String sid, String gsid, LepayRpcObserver rpcObserver, AuthenCallback authenCallback)
    throws RemoteException;

  public abstract void pay(OrderInfo orderInfo, PayObserver payObserver)
    throws RemoteException;

  public abstract void queryPayment(QueryParam queryParam, PayObserver payObserver)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements PayService
  {
    /**
     * attachInterface registers this object under the descriptor, so queryLocalInterface in the
     * same process returns the object itself instead of a proxy.
     */
    public Stub()
    {
      attachInterface(this, "com.lenovo.lsf.pay.IPayService");
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.lsf.pay.IPayService");
        return true;
      case 1:
        data.enforceInterface("com.lenovo.lsf.pay.IPayService");
        OrderInfo orderInfo;
        // 0 means no OrderInfo was sent; otherwise the parcelable follows, then the observer
        // binder.
        if (data.readInt() != 0)
          orderInfo = OrderInfo.CREATOR.createFromParcel(data);
        else
          orderInfo = null;
        pay(orderInfo, PayObserver.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface("com.lenovo.lsf.pay.IPayService");
        QueryParam queryParam;
        if (data.readInt() != 0)
          queryParam = QueryParam.CREATOR.createFromParcel(data);
        else
          queryParam = null;
        queryPayment(queryParam, PayObserver.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface("com.lenovo.lsf.pay.IPayService");
        // Reads sid, gsid, then two binders; Java evaluates arguments left to right, so this
        // matches the parcel layout.
        login(data.readString(), data.readString(), LepayRpcObserver.Stub.asInterface(data.readStrongBinder()), AuthenCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      // Code 4 leaves the switch for the getBalance handling below.
      case 4:
      }
      data.enforceInterface("com.lenovo.lsf.pay.IPayService");
      // The balance observer binder comes before the authentication callback binder.
      getBalance(BalanceObserver.Stub.asInterface(data.readStrongBinder()), AuthenCallback.Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    }
  }
}
