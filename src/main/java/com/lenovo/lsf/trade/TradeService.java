/*
 * Bound service that starts payments for remote clients and routes the results back. Each
 * startTrade call through the binder records the trade id and a fresh timestamp in static fields,
 * stores the observer, and launches TradeProxyActivity in a new task. The partner type picks the
 * target activity: 0 for AlixPay, 1 for PaymentUnionPay, any other value does nothing. The payment
 * activities later call notifyObserver with the timestamp they were given, and only a match with
 * the latest timestamp reaches the observer, so results from a superseded trade are dropped.
 */
package com.lenovo.lsf.trade;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.lsf.pay.AuthenCallback;

public class TradeService extends Service {

    /**
     * Only one observer is held; each new trade replaces it.
     */
    private static ITradeObserver observer;
    private static int timestamp = 0;
    public static String tradeId;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("PAY_APK", "action::" + intent.getAction());
        return binder;
    }

    private ITradeService.Stub binder = new ITradeService.Stub() {
        @Override
        public void startTrade(String id, int partnerType, String orderInfo, ITradeObserver result, AuthenCallback cb) throws RemoteException {
            Log.i("PAY_APK", "trade start.hello===============." + id);
            TradeService.tradeId = id;
            // Current milliseconds reduced modulo Integer.MAX_VALUE so the value fits an int; each
            // new trade normally gets a different value, which lets notifyObserver tell trades
            // apart.
            TradeService.timestamp = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            TradeService.this.startTrade(partnerType, orderInfo, result, cb, timestamp);
        }
    };


    /**
     * Synchronized so the observer swap and the launch for one trade are not interleaved with
     * those of another call on this service.
     */
    synchronized void startTrade(int partnerType, String orderinfo, ITradeObserver result, AuthenCallback cb, int timestamp) {
        observer = result;
        Log.i("PAY_APK", "tradepartner_type ===============." + partnerType + ",timestamp:" + timestamp);
        switch (partnerType) {
            case 0: {
                Log.i("PAY_APK", "trade ALIXPAY===========>");
                startProxyActivity("com.lenovo.lsf.trade.AlixPay", orderinfo, 0, timestamp);
            }
            break;

            case 1: {
                Log.i("PAY_APK", "trade UNIONPAY");
                startProxyActivity("com.lenovo.lsf.trade.PaymentUnionPay", orderinfo, 1, timestamp);
            }
            break;

            default:
                break;
        }
    }

    /**
     * 通过代理activity TradeProxyActivity 启动支付activity
     */
    void startProxyActivity(String activity, String orderInfo,
                            int partnerType, int timestamp) {
        Log.i("PAY_APK", "pluginactivity.getClass()====>" + activity);
        Log.i("PAY_APK", "TradeService.this.getPackageName()====>" + this.getPackageName());
        Log.i("PAY_APK", "NotKill===============================>" + "startActivity");

        Intent mIntent = new Intent(this, TradeProxyActivity.class);
        Bundle b = new Bundle();
        b.putString(PayExtraKeys.PAY_DATA, orderInfo);
        b.putString(PayExtraKeys.PAY_CLASS, activity);
        b.putInt(PayExtraKeys.CALLBACK_STAMP, timestamp);
        mIntent.putExtras(b);
        mIntent.setPackage(this.getPackageName());
        // NEW_TASK is required because a Service has no activity task of its own to launch into.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(mIntent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        Log.i("PAY_APK", "unbindService TradeService");
        super.unbindService(conn);
    }

    public static int getTimestamp() {
        return timestamp;
    }

    public static void notifyObserver(String result, String orderInfo,
                                      int callerTimestamp) {
        // Example: trade A gets stamp 500, then trade B gets 900; a late result from A carrying
        // 500 no longer matches 900 and is logged and dropped.
        if (callerTimestamp == timestamp) {
            try {
                observer.notifyResult(result, orderInfo);
            } catch (RemoteException e) {
                Log.e("PAY_APK", "", e);
            }
        } else {
            Log.i("PAY_APK", "drop callback TradeService.timestamp:"
                    + timestamp + ",timestamp:" + callerTimestamp);
        }

    }
}
