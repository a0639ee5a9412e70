/*
 * Binder interface through which a client asks TradeService to start a payment, carrying a trade
 * id, a partner type, the order text, an ITradeObserver for the outcome and an AuthenCallback. The
 * proxy writes these fields into a Parcel behind the interface token and blocks in transact. On
 * the service side onTransact checks the token, reads the fields back in the same order and turns
 * the two binders back into interfaces through their own asInterface methods. Changing the field
 * order or the transaction code on one side only breaks every call.
 */
package com.lenovo.lsf.trade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lenovo.lsf.pay.AuthenCallback;

/**
 * 业务交互接口
 */
public interface ITradeService extends IInterface {
    public abstract static class Stub extends Binder implements ITradeService {
        private static class ITradeServiceProxy
                implements ITradeService {
            private IBinder remote;

            ITradeServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void startTrade(String id, int partnerType, String orderInfo,
                                   ITradeObserver result, AuthenCallback mAuthenCallback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeInt(partnerType);
                    _data.writeString(orderInfo);
                    // A null observer is sent as a null binder; ITradeObserver.Stub.asInterface on
                    // the receiving side then yields null.
                    _data.writeStrongBinder(result != null ? result.asBinder() : null);

                    // The callback gets the same null handling and is turned back into an
                    // interface by AuthenCallback.Stub.asInterface.
                    _data.writeStrongBinder(mAuthenCallback != null ? mAuthenCallback.asBinder() : null);

                    this.remote.transact(Stub.TRANSACTION_startTrade, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * FIRST_CALL_TRANSACTION is the first code in the range the platform leaves for interface
         * methods.
         */
        static final int TRANSACTION_startTrade = IBinder.FIRST_CALL_TRANSACTION;
        private static final String DESCRIPTOR = "com.lenovo.lsf.trade.ITradeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITradeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means caller and service share a process, so the call skips marshalling.
            if (iin != null && iin instanceof ITradeService) {
                return (ITradeService) iin;
            }
            return new ITradeServiceProxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                case TRANSACTION_startTrade:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads mirror the proxy's writes one for one: string, int, string, then two
                    // binders.
                    String _id = data.readString();
                    int _partnerType = data.readInt();
                    String _orderInfo = data.readString();
                    ITradeObserver _result = ITradeObserver.Stub
                            .asInterface(data.readStrongBinder());
                    AuthenCallback callback = AuthenCallback.Stub.asInterface(data.readStrongBinder());
                    startTrade(_id, _partnerType, _orderInfo, _result, callback);

                    // Written only after startTrade returns normally, so the proxy's readException
                    // sees success.
                    reply.writeNoException();
                    result = true;
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }
    }

    public abstract void startTrade(String id, int partnerType, String orderInfo,
                                    ITradeObserver result, AuthenCallback authencb) throws RemoteException;
}
