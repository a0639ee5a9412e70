/*
 * Stand-in for the Alipay app's pay-service interface (outside code that can't be had here):
 * only the one call the SDK makes, pay(String) -> the service's answer, as a Binder interface.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
    String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

    String pay(String payData) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        static final int TRANSACTION_pay = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAlixPay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAlixPay) {
                return (IAlixPay) iin;
            }
            final IBinder remote = obj;
            return new IAlixPay() {
                public IBinder asBinder() {
                    return remote;
                }

                public String pay(String payData) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeString(payData);
                        remote.transact(TRANSACTION_pay, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            };
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_pay) {
                data.enforceInterface(DESCRIPTOR);
                String result = pay(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
