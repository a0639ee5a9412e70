/*
 * Invisible relay that launches the payment activity named by the PAY_CLASS extra, copying
 * PAY_DATA and CALLBACK_STAMP across, and then finishes itself.
 */
package com.lenovo.lsf.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 代理activity
 */
public class TradeProxyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LogUtil.info("PAY_APK", "TradeProxyActivity oncreate:" + intent.getStringExtra(PayExtraKeys.PAY_CLASS));
        try {
            // Class.forName loads the class by its full name; an unknown name is only logged, and
            // the proxy still finishes below.
            Intent payIntent = new Intent(this, Class.forName(intent.getStringExtra(PayExtraKeys.PAY_CLASS)));
            Bundle b = new Bundle();
            b.putString(PayExtraKeys.PAY_DATA, intent.getStringExtra(PayExtraKeys.PAY_DATA));
            b.putInt(PayExtraKeys.CALLBACK_STAMP, intent.getIntExtra(PayExtraKeys.CALLBACK_STAMP, TradeService.getTimestamp()));
            payIntent.putExtras(b);
            payIntent.setPackage(getPackageName());
            // CLEAR_TOP closes any activities above an existing instance of the target in the
            // task.
            payIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(payIntent);
        } catch (ClassNotFoundException e) {
            LogUtil.info("PAY_APK", "finish:", e);
        }
        finish();
    }
}
