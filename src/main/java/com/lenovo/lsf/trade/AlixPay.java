/*
 * Activity that drives one payment through AlipayInvoker and relays its outcome. On creation it
 * parses the PAY_DATA extra and passes the order to TradeDataHandler.handleResult with this
 * handler and channel 0, then reacts to the messages that arrive on the handler. Message 10
 * carries the pay string and callback timestamp and starts the invoker, message 5 shows a progress
 * dialog, and message 3 carries the outcome, which goes to TradeService.notifyObserver with its
 * timestamp so that results from stale trades are dropped there. Messages 1 and 2 show and remove
 * the managed dialog whose id is in arg1. On resume, the static returnFromAlipay flag makes the
 * activity re-handle the order once and finish.
 */
package com.lenovo.lsf.trade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.common.AlipayInvoker;
import com.lenovo.lsf.common.CommonUtil;
import com.lenovo.lsf.common.NetUtil;
import com.lenovo.lsf.account.res.R;

/**
 * 开始支付宝支付交易的activity
 */
public class AlixPay extends Activity {

    /**
     * Static, so it is shared by all instances; onResume resets it to false before acting, so each
     * setting is handled only once.
     */
    public static boolean returnFromAlipay = false;
    private TradeDataHandler payer;
    private TradeData payOrder;
    /**
     * Progress dialog shown for message 5; null whenever none is showing, which
     * dismissProgressDialog and onDestroy rely on.
     */
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.info("PAY_APK", "AlixPay oncreate");
        Intent intent = getIntent();

        // Must run before any content view is set, which is why it comes ahead of the order
        // handling.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (intent.getStringExtra(PayExtraKeys.PAY_DATA) != null) {
            String payData = intent.getStringExtra(PayExtraKeys.PAY_DATA);
            LogUtil.info("PAY_APK", "payData==" + payData);
            payer = new TradeDataHandler();
            payOrder = payer.parseTradeData(payData);
            // A null parse result means the extra could not be turned into an order, so the
            // activity closes without touching the network.
            if (payOrder == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // Without a connection no request is started; the activity then closes only through the
        // back key or the onResume branch.
        if (new NetUtil(this).isNetConnected()) {
            // The caller's timestamp is preferred; when the extra is absent the service's current
            // timestamp is used, which matches the notifyObserver check for the current trade.
            int timestamp = intent.getIntExtra(PayExtraKeys.CALLBACK_STAMP, TradeService.getTimestamp());
            payer.handleResult(this, handler, 0, payOrder, timestamp);
        }
    }

    /**
     * Clears the field after dismissing so a second call does nothing; exceptions from dismiss are
     * only printed.
     */
    void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the same progress dialog for every id, so the handler's arg1 only picks which
        // managed dialog slot is shown or removed.
        Dialog dialog = new Dialog(this, R.style.lepay_TransitionDialog);
        dialog.setContentView(R.layout.lepay_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.lepay_text);
        text.setText(this.getString(R.string.lepay_dlg_progress_default));

        return dialog;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.info("PAY_APK", "mHandler:" + msg.what);
            switch (msg.what) {
                case 1: {
                    LogUtil.info("PAY_APK", "show dialog.......");
                    // Removing before showing forces onCreateDialog to build a new dialog instead
                    // of reusing the one cached for this id.
                    AlixPay.this.removeDialog(msg.arg1);
                    AlixPay.this.showDialog(msg.arg1);
                }
                break;
                case 2: {
                    LogUtil.info("PAY_APK", "remove dialog.......");
                    AlixPay.this.removeDialog(msg.arg1);
                }
                break;
                case 10: {
                    // msg.obj holds the pay string and arg1 the callback timestamp that must equal
                    // TradeService's for the result to be delivered.
                    String payData = msg.obj.toString();
                    int timestamp = msg.arg1;
                    LogUtil.info("PAY_APK", "timestamp:" + timestamp);
                    callAlixPay(payData, timestamp);
                }
                break;
                case 3: {
                    dismissProgressDialog();
                    LogUtil.info("PAY_APK", "===AlixId.RQF_PAY==" + "获取返回值" + "==>" + msg.obj.toString());
                    try {
                        // The outcome string is reported with arg1 as its timestamp;
                        // notifyObserver drops it when a newer trade has changed the service's
                        // timestamp, and any exception here is only logged.
                        TradeService.notifyObserver(TradeService.tradeId, msg.obj.toString(), msg.arg1);
                    } catch (Exception e) {
                        LogUtil.info("PAY_APK", "----------------------AlixPay result--------------------------", e);
                    }
                }
                break;
                case 5: {
                    dismissProgressDialog();
                    // Dismisses any earlier dialog first so the field only ever tracks one
                    // progress dialog.
                    progressDialog = CommonUtil.showProgressDialog(AlixPay.this, null, "正在支付", //$NON-NLS-1$
                            false, true, null);
                }
                break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Hands payData to AlipayInvoker.pay with this handler and result code 3, so the outcome
     * arrives here as message 3; when pay returns true, message 5 puts up the progress dialog.
     * Nothing happens without a network connection, and any exception only shows a short toast.
     */
    public void callAlixPay(String payData, int timestamp) {
        LogUtil.info("PAY_APK", "CallAlixPay start body:" + payData);
        if (new NetUtil(this).isNetConnected()) {//可用的网络
            try {
                AlipayInvoker payInvoker = new AlipayInvoker();
                LogUtil.info("PAY_APK", "alipay invoke start" + payData);
                if (payInvoker.pay(payData, handler, 3, this, timestamp)) {
                    handler.obtainMessage(5).sendToTarget();
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back always finishes the activity and consumes the key; every other key returns false,
        // meaning not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtil.log("PAY_APK", "onKeyDown back");
            this.finish();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * activity销毁的时候关闭progressDialog
     */
    @Override
    public void onDestroy() {
        LogUtil.verbose("PAY_APK", "AlixPay onDestroy");
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 通过returnFromAlipay判断支付是否完成
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.info("PAY_APK", "onResume:" + returnFromAlipay);
        if (returnFromAlipay) {
            // Cleared first so a later resume does not repeat this branch.
            returnFromAlipay = false;
            PackageInfo pi = null;
            try {
                // getPackageInfo throws when the package is not installed; that case is folded
                // into a null result.
                pi = getPackageManager().getPackageInfo(AlipayInvoker.ALIPAY_PACKAGE, 0);
            } catch (Exception e) {
                pi = null;
            }
            // Without the package nothing is reported; with it, the order is handled again using
            // the service's current timestamp.
            if (pi == null) {
                //支付宝包不存在了
            } else {
                if (payOrder != null) {
                    payer.handleResult(this, handler, 0, payOrder, TradeService.getTimestamp());
                }
            }
            // Finishes in both cases once the flag was set.
            finish();
        }
    }
}
