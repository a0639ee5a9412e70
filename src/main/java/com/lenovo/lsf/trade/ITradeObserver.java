/*
 * Binder interface for the result channel of a trade: the caller supplies an implementation of
 * Stub and TradeService calls notifyResult on it when a payment finishes. asInterface returns the
 * object itself when it lives in the same process and otherwise wraps the binder in a proxy that
 * marshals the call. The proxy and onTransact must agree on the descriptor token, the transaction
 * code and the order of the two strings, or the receiving side rejects or misreads the call.
 */
package com.lenovo.lsf.trade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 返回交易结果
 */

public interface ITradeObserver extends IInterface {
    public abstract static class Stub extends Binder implements ITradeObserver {
        private static class ITradeObserverProxy
                implements ITradeObserver {
            private IBinder remote;

            ITradeObserverProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void notifyResult(String result, String resultData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Token first, then result before resultData; onTransact reads them in exactly
                    // this order after enforceInterface checks the token.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(result);
                    _data.writeString(resultData);
                    // Flag 0 makes this a blocking two-way call; readException then rethrows any
                    // exception the other side wrote into the reply.
                    this.remote.transact(Stub.TRANSACTION_notifyResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_notifyResult = (FIRST_CALL_TRANSACTION + 0);
        private static final String DESCRIPTOR = "com.lenovo.lsf.trade.ITradeObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITradeObserver asInterface(IBinder obj) {
            // A null binder maps to a null observer, so callers can pass "no observer" across the
            // boundary.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means the same process, so calls go straight to the object without any
            // parcelling.
            if (iin != null && iin instanceof ITradeObserver) {
                return (ITradeObserver) iin;
            }
            return new ITradeObserverProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                case TRANSACTION_notifyResult:
                    data.enforceInterface(DESCRIPTOR);
                    notifyResult(data.readString(), data.readString());
                    reply.writeNoException();
                    result = true;
                    break;
                // Answers the standard descriptor query so the platform can identify this
                // interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }
    }

    public abstract void notifyResult(String result, String resultData)
            throws RemoteException;
}
