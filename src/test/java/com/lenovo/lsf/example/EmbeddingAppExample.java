package com.lenovo.lsf.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lenovo.lsf.trade.ITradeObserver;
import com.lenovo.lsf.trade.PaymentUnionPay;
import com.lenovo.lsf.trade.TradeProxyActivity;
import com.lenovo.lsf.trade.TradeService;
import com.lenovo.lsf.trade.TradeServiceConnector;
import com.unionpay.upomp.UnionPayPluginStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Plays the app that embeds the SDK: binds its services, opens its screens, prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddingAppExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // Trade: bind TradeService by its action and pay through the UnionPay plug-in.
        Intent trade = new Intent("com.lenovo.lsf.trade.tradeservice").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(trade, new ComponentName(app, TradeService.class),
                Robolectric.buildService(TradeService.class, trade).create().get().onBind(trade));
        TradeServiceConnector.startPay(app, app.getPackageName(), "app", "pay", 1,
                "{\"fetchRequestDataUrl\":\"\",\"requestData\":\"order%3D1\",\"queryPayResultUrl\":\"\",\"queryFlag\":\"Q\"}",
                new ITradeObserver.Stub() {
                    @Override
                    public void notifyResult(String result, String resultData) {
                        System.out.println("trade result: " + result + " " + resultData);
                    }
                }, null);
        ShadowLooper.idleMainLooper();
        Activity proxy = Robolectric.buildActivity(TradeProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Activity union = Robolectric.buildActivity(PaymentUnionPay.class, shadowOf(proxy).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Activity plugin = Robolectric.buildActivity(UnionPayPluginStandIn.class, shadowOf(union).getNextStartedActivity()).setup().get();
        Robolectric.buildActivity(PaymentUnionPay.class, shadowOf(plugin).getNextStartedActivity()).setup();
    }
}
