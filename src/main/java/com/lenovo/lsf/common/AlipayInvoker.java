/*
 * Pays through the installed Alipay app: binds its pay service, runs the pay call on a worker
 * thread, sends the answer to the caller's handler, then unbinds on that handler's thread.
 */
package com.lenovo.lsf.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * Hands the pay data to the Alipay app's pay service and sends its answer to the caller's handler.
 */
public class AlipayInvoker {
    public static final String ALIPAY_PACKAGE = "com.alipay.android.app";

    /**
     * @return false, sending nothing, when the Alipay app is not installed; true once the pay has started
     */
    public boolean pay(final String payData, final Handler handler, final int what,
            Activity activity, final int timestamp) {
        try {
            // getPackageInfo throws when the app is absent, which is the only case that returns
            // false before binding.
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Binding through the application context keeps the connection independent of the
        // activity.
        final Context context = activity.getApplicationContext();
        Intent intent = new Intent(IAlixPay.class.getName());
        intent.setPackage(ALIPAY_PACKAGE);
        // The return value is bindService's, true when the bind request is accepted; the pay
        // itself is still to come.
        return context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final IAlixPay alixPay = IAlixPay.Stub.asInterface(service);
                // Saved so the posted unbind can name this same connection.
                final ServiceConnection connection = this;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String answer = alixPay.pay(payData);
                            // The handler gets what, with arg1 set to the caller's timestamp and
                            // obj set to Alipay's answer string.
                            handler.obtainMessage(what, timestamp, 0, answer).sendToTarget();
                        } catch (Exception e) {
                            CommonUtil.log("PAY_APK", "alipay failed: " + e);
                        } finally {
                            // Done in finally, so the service is unbound after success and after
                            // failure alike.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    context.unbindService(connection);
                                }
                            });
                        }
                    }
                }.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
