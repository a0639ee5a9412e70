/*
 * Activity that runs one payment through an external plugin activity and relays its reply. On
 * creation it parses the PAY_DATA extra and passes the order to TradeDataHandler.handleResult with
 * channel 1 and this handler. Message 11 then carries the pay body and callback timestamp; the
 * timestamp is kept in a static field before callUnionPay launches the plugin with the body as
 * UTF-8 bytes under "xml". When the activity resumes with extras holding "xml" bytes and no
 * merchantPackageName, onResume decodes them and passes them to TradeService.notifyObserver with
 * the stored timestamp, then finishes.
 */
package com.lenovo.lsf.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.lsf.account.res.R;

import java.io.UnsupportedEncodingException;

public class PaymentUnionPay extends Activity {

    // 回调时间戳
    private static int timestamp;
    private TradeDataHandler payer;

    private TradeData payOrder;
    /**
     * Points at the most recently created instance; onDestroy clears it only while it still points
     * at this one, so an older instance's destroy cannot clear a newer one.
     */
    public static PaymentUnionPay instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i("PAY_APK", "PaymentProxy CLASS onCreate!!");
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without PAY_DATA no order is started; the activity can still deliver a reply in onResume
        // when its intent carries one.
        if (intent.getStringExtra(PayExtraKeys.PAY_DATA) != null) {
            String payData = intent.getStringExtra(PayExtraKeys.PAY_DATA);
            payer = new TradeDataHandler();
            payOrder = payer.parseTradeData(payData);
            if (payOrder == null) {
                finish();
                return;
            }
            // Falls back to the service's current timestamp when the extra is missing, which
            // matches the check in notifyObserver for the current trade.
            int callbackStamp = intent.getIntExtra(PayExtraKeys.CALLBACK_STAMP, TradeService.getTimestamp());
            Log.i("PAY_APK", "PaymentUnionPay oncreate timeStamp:" + callbackStamp);
            payer.handleResult(this, handler, 1, payOrder, callbackStamp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("PAY_APK", "PaymentProxy onResume");
        // Intents carrying merchantPackageName are left alone; only extras with "xml" bytes and no
        // merchantPackageName are treated as a reply.
        if (getIntent().getExtras() != null && null != getIntent().getExtras()
                .getString("merchantPackageName")) {

        } else {
            Bundle b = getIntent().getExtras();
            if (b != null && b.getByteArray("xml") != null) {
                try {
                    byte[] xml = b.getByteArray("xml");
                    String str = null;
                    if (xml != null)
                        str = new String(xml, "utf-8");
                    Log.i("PAY_APK", "resultString =" + str);
                    Log.i("PAY_APK", "onresume timestamp:" + timestamp);
                    // Uses the static timestamp saved from message 11, so notifyObserver drops the
                    // reply if another trade has started since.
                    TradeService.notifyObserver(TradeService.tradeId, str, timestamp);
                } catch (Exception e) {
                    Log.i("PAY_APK", "------------------------------------------------" + e.toString());
                } finally {
                    // Finishes whether or not delivery succeeded, so each reply is handled once.
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("PAY_APK", "mHandler:" + msg.what);
            switch (msg.what) {
                case 1: {
                    Log.i("PAY_APK", "show dialog.......");
                    PaymentUnionPay.this.removeDialog(msg.arg1);
                    PaymentUnionPay.this.showDialog(msg.arg1);
                }
                break;
                case 2: {
                    Log.i("PAY_APK", "remove dialog.......");
                    PaymentUnionPay.this.removeDialog(msg.arg1);
                }
                break;
                case 11: {
                    // Stored statically so the value survives until onResume reads it, even across
                    // instances.
                    timestamp = msg.arg1;
                    Log.i("PAY_APK", "mHandler timestamp:" + timestamp);
                    String paybody = msg.obj.toString();
                    callUnionPay(paybody);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * New -> unionpay.
     *
     * @param body
     */
    public void callUnionPay(String body) {
        Log.i("PAY_APK", "body====>" + body);
        // The plugin is reached by action name, limited to this app's own package, with action_cmd
        // naming the plugin command.
        Intent i = new Intent(
                "com.unionpay.upomp.lthj.android.appstock.plugin.test");
        i.putExtra("action_cmd", "cmd_pay_plugin");
        Log.i("packagename", "packagename===unionPayCall=>" + getPackageName());
        i.setPackage(getPackageName());
        // 使用Intent传递订单信息给银联
        Bundle b = new Bundle();
        try {
            // Every Java platform supports UTF-8, so this exception does not occur.
            b.putByteArray("xml", body.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        // The package and activity names passed here tell the plugin which package and activity
        // made the request.
        b.putString("merchantPackageName", getPackageName());
        b.putString("merchantActivityName",
                "com.lenovo.lsf.trade.PaymentUnionPay");
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = new Dialog(this, R.style.lepay_TransitionDialog);
        dialog.setContentView(R.layout.lepay_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.lepay_text);
        text.setText(this.getString(R.string.lepay_dlg_progress_default));
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the parsed order; the static timestamp is kept for any reply still to come.
        payOrder = null;
        if (instance == this) instance = null;
        Log.i("PAY_APK", "PaymentProxy onDestroy");
    }

}
