/*
 * Binds to a remote trade service over AIDL and starts payments through it. The binder, the
 * pending callbacks and a retry budget sit in static fields shared by all callers. startPay calls
 * bindTradeService, which runs the callback at once if a binder is held; otherwise it stores the
 * callback and binds, and onServiceConnected runs it later. The callback calls startTrade; on
 * DeadObjectException it drops the binder, waits 200 ms and starts over until the budget runs out.
 * Failures reach the observer on a new thread as SCU-0002 or SCU-0003.
 */
package com.lenovo.lsf.trade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.pay.AuthenCallback;
import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.trade.callback.TradeCallback;

public class TradeServiceConnector {

    private static ITradeService tradeService = null;

    /**
     * Shared by every startPay call; only setRetryCount sets it again, so retries spent by one
     * payment lower the budget for later ones. With 10, the pre-decrement allows 9 retries: 10→9
     * retries, and so on until 1→0 gives up.
     */
    private static int retryCount = 10;

    private static ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("PAY_APK", "start pay" + " ServiceConnection");

            // asInterface wraps the raw binder as an ITradeService proxy. The pending callback
            // runs only when that proxy is non-null, and it stays stored after running.
            tradeService = ITradeService.Stub.asInterface(service);
            Logger.info("PAY_APK", "" + tradeService);

            if(tradeService != null && onConnectedCallback != null) {
                onConnectedCallback.onComplete();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing tradeService makes the next bindTradeService bind again instead of running
            // the callback at once. The disconnect callback is run once and then dropped.
            if(onDisconnectedCallback != null) {
                onDisconnectedCallback.onComplete();
            }
            tradeService = null;
            onDisconnectedCallback = null;

        }

    };

    private static TradeCallback onConnectedCallback = null;

    private static TradeCallback onDisconnectedCallback = null;

    /**
     * Runs on a new thread so the observer's binder call does not block the caller. An observer
     * that is not an ITradeObserver, including null, is skipped without any report.
     */
    private static void notifyCallback(final Object observer, final String tradeType,
            final String resultCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if(observer instanceof ITradeObserver)
                        ((ITradeObserver) observer).notifyResult(tradeType, resultCode);
                } catch(RemoteException e) {
                    Logger.error("PAY_APK", "callback", e);

                }
            }
        }.start();
    }

    public synchronized static void bindTradeService(Context context, TradeCallback callback,
            String packageName) {
        // When a binder is already held, the callback runs synchronously on the caller's thread
        // and no new bind is made.
        if(tradeService != null) {
            if(callback != null) {
                callback.onComplete();
            }
            return;
        }
        // Stored before binding so onServiceConnected can find it. A second call before the
        // connection arrives replaces the first callback, so only the latest one runs. With a null
        // context nothing is bound and the callback just waits.
        onConnectedCallback = callback;

        if(context != null && (tradeService == null)) {
            Intent service = new Intent();
            service.setPackage(packageName);
            service.setAction("com.lenovo.lsf.trade.tradeservice");
            context.bindService(service, connection, Context.BIND_AUTO_CREATE);
        }
    }
    public static void startPay(final Context context, final String packageName,
            final String packageType, final String tradeType, final int partnerType,
            final String tradeData, final ITradeObserver observer, final AuthenCallback authenCallback) {
        bindTradeService(context, new TradeCallback() {

            @Override
            public void onComplete() {
                Logger.info("PAY_APK",
                        "mNewConnection = " + connection + "-----mTradeService = " + tradeService);
                Logger.info("PAY_APK", "package_name:" + packageName
                        + ",package_type:" + packageType + ",trade_type:" + tradeType
                        + ",partner_type:" + partnerType + ",trade_data:" + tradeData);

                // Reached right after a connection or a cached binder. If the binder has gone null
                // by now, the observer gets SCU-0002.
                if(connection != null && tradeService != null) {
                    try {
                            tradeService.startTrade(tradeType, partnerType, tradeData,
                            observer, authenCallback);
                    Logger.info("PAY_APK", "closeServiceConnection");
                    } catch(DeadObjectException e) {
                        // The remote process died. Setting tradeService to null below makes the
                        // recursive startPay rebind instead of reusing the dead proxy.
                        Logger.error("PAY_APK", "111" + e.toString(), e);

                        try {
                            // This sleep blocks whatever thread runs the callback, which is the
                            // main thread when the call comes from onServiceConnected.
                            Thread.sleep(200);
                        } catch(InterruptedException e1) {
                        }

                        // Pre-decrement, so a budget of 1 gives up at once with SCU-0003.
                        if(--retryCount > 0) {
                            Logger.error("PAY_APK", "retry times:" + retryCount);
                            tradeService = null;
                            startPay(context, packageName, packageType, tradeType, partnerType,
                                    tradeData, observer, authenCallback);
                        } else {
                            Logger.error("PAY_APK", "222" + e.toString(), e);
                            notifyCallback(observer, tradeType, "SCU-0003");
                        }
                    }
                    catch(Exception e) {
                        // Any other failure, RemoteException included, reports SCU-0003 without
                        // retrying.
                        Logger.error("PAY_APK", "222" + e.toString(), e);
                        notifyCallback(observer, tradeType, "SCU-0003");
                    }
                } else {
                    Logger.info("PAY_APK", "pay --> ServiceConnection is no Connection");
                    notifyCallback(observer, tradeType, "SCU-0002");
                }
            }
        }, packageName);
    }
    public static void setRetryCount(int count) {
        retryCount = count;
    }

}
