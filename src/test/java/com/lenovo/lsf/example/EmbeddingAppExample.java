/*
 * Uses the SDK the way an embedding app would, against a StandInServer, printing each outcome
 * instead of asserting it. It signs in through the login screen, then pays and queries an order
 * through PaymentService's PayService interface. After that it starts a trade through
 * TradeServiceConnector and steps through the chain of screens that follows, building each from
 * the intent the one before it started. Waiting is done by polling the main looper, since the
 * replies arrive asynchronously.
 */
package com.lenovo.lsf.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.pay.PayObserver;
import com.lenovo.lsf.pay.PayService;
import com.lenovo.lsf.pay.model.payment.OrderInfo;
import com.lenovo.lsf.pay.model.payment.PayResult;
import com.lenovo.lsf.pay.model.payment.QueryParam;
import com.lenovo.lsf.pay.model.payment.QueryResult;
import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.PaymentService;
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

import standin.StandInServer;

/** Plays the app that embeds the SDK: binds its services, opens its screens, prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddingAppExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer();
        server.addAccount("13800000000", "secret123");
        // The SDK finds its server through the lds address cached in these preferences.
        app.getSharedPreferences("ldsCache", 0).edit().putString("lds", server.address()).commit();

        // Sign-in: ask for a service ticket; signed out, the SDK opens its login screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda store the callback's text, since a lambda may not
        // assign to a local variable.
        final String[] ticket = new String[1];
        PsAuthenServiceL.getStData(host, "demo.rid", (success, st) -> ticket[0] = success + " " + st);
        Activity login = Robolectric.buildActivity(PsLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) login.findViewById(PsLoginActivity.getIdentifier(login, "id", "login_edit_account"))).setText("13800000000");
        ((android.widget.EditText) login.findViewById(PsLoginActivity.getIdentifier(login, "id", "login_edit_password"))).setText("secret123");
        login.findViewById(PsLoginActivity.getIdentifier(login, "id", "login_button_login")).performClick();
        // Polls up to 300 times, about 3 s, idling the looper each time so any callback posted to
        // it can run.
        for (int i = 0; i < 300 && ticket[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("sign-in: " + ticket[0] + ", status " + PsAuthenServiceL.getStatus(app)
                + ", user " + PsAuthenServiceL.getUserName(app));

        // Payment: bind PaymentService by its action, pay an order, then ask the server about it.
        Intent payIntent = new Intent("com.lenovo.lsf.payment.PaymentService");
        // The service runs in the same process, so queryLocalInterface hands back the PayService
        // object itself rather than a proxy.
        PayService pay = (PayService) Robolectric.buildService(PaymentService.class, payIntent).create().get()
                .onBind(payIntent).queryLocalInterface("com.lenovo.lsf.pay.IPayService");
        PayObserver observer = new PayObserver.Stub() {
            // The stub is itself the binder, so asBinder returns this.
            public android.os.IBinder asBinder() {
                return this;
            }

            public void onPayResult(PayResult result) {
                System.out.println("pay result: " + result.getStatus());
            }

            public void onQueryResult(QueryResult result) {
                System.out.println("query result: " + result.getPartner_order() + " status " + result.getStatus());
            }
        };
        // Only the service, partner code, partner order and amount are set, and the query below
        // looks up the same partner order.
        OrderInfo order = new OrderInfo();
        order.setService("lepay.std.pay");
        order.setPartner_code("P100");
        order.setPartner_order("demo-1");
        order.setAmount("1.00");
        pay.pay(order, observer);
        // pay starts the Payment screen from the application context, so the intent is taken from
        // the application's shadow.
        Payment payment = Robolectric.buildActivity(Payment.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 300 && shadowOf(payment.webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        String page = shadowOf(payment.webView).getLastLoadedUrl();
        System.out.println("payment screen opened on " + page);
        new java.net.URL(page).openStream().close(); // the page's load registers the order
        QueryParam query = new QueryParam();
        query.setService("lepay.std.query");
        query.setPartner_order("demo-1");
        pay.queryPayment(query, observer);
        // The query answers through the observer asynchronously, and this fixed sleep gives it
        // time to print.
        Thread.sleep(500);

        // Trade: bind TradeService by its action and pay through the UnionPay plug-in.
        Intent trade = new Intent("com.lenovo.lsf.trade.tradeservice").setPackage(app.getPackageName());
        // Registers the built service's binder for this intent, so the connector's bindService
        // connects to it directly.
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
        // Idles the looper so the work posted by startPay runs and TradeProxyActivity gets
        // started.
        ShadowLooper.idleMainLooper();
        Activity proxy = Robolectric.buildActivity(TradeProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Activity union = Robolectric.buildActivity(PaymentUnionPay.class, shadowOf(proxy).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // The plugin screen finishes by starting PaymentUnionPay again; building that activity
        // runs the screen's handling of the return.
        Activity plugin = Robolectric.buildActivity(UnionPayPluginStandIn.class, shadowOf(union).getNextStartedActivity()).setup().get();
        Robolectric.buildActivity(PaymentUnionPay.class, shadowOf(plugin).getNextStartedActivity()).setup();
        server.stop();
    }
}
