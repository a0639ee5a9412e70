/*
 * Base for the payment tests. Before each test it points the SDK at a new StandInServer and binds
 * PaymentService; after each test it stops that server. The shared observer puts any pay or query
 * result into result, and tests reset result to null before each call they wait on. callPage,
 * loadPage and order let the tests act as the page and as the paying app.
 */
package com.lenovo.lsf.payment;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.lenovo.lsf.pay.AuthenCallback;
import com.lenovo.lsf.pay.PayObserver;
import com.lenovo.lsf.pay.PayService;
import com.lenovo.lsf.pay.model.payment.OrderInfo;
import com.lenovo.lsf.pay.model.payment.PayResult;
import com.lenovo.lsf.pay.model.payment.QueryResult;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/** The app that embeds the SDK: it binds PaymentService by its action, against the stand-in pay server. */
abstract class PayHost {
    StandInServer server;
    Application app;
    PayService service;
    /**
     * Shared between binder callbacks and the test that polls it.
     */
    final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * Both PayResult and QueryResult land in the one result slot, so a test casts to the type it
     * asked for.
     */
    final PayObserver observer = new PayObserver.Stub() {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public void onPayResult(PayResult payResult) {
            result.set(payResult);
        }

        @Override
        public void onQueryResult(QueryResult queryResult) {
            result.set(queryResult);
        }
    };

    /** The app's own ticket source. */
    final AuthenCallback authCB = new AuthenCallback.Stub() {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public String authenticate(String value, boolean flag) {
            // Every authenticate call gets this fixed ticket, whatever its arguments.
            return "ST-of-the-app";
        }
    };

    @Before
    public void bindPaymentService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer();
        // Puts the server address under "lds" in ldsCache. It uses commit, not apply, so the value
        // is written before the service is built.
        app.getSharedPreferences("ldsCache", 0).edit().putString("lds", server.address()).commit();
        Intent intent = new Intent("com.lenovo.lsf.payment.PaymentService");
        PaymentService bound = Robolectric.buildService(PaymentService.class, intent).create().get();
        // The binder from onBind is local, so queryLocalInterface returns the PayService object
        // itself and calls run in-process.
        service = (PayService) bound.onBind(intent).queryLocalInterface("com.lenovo.lsf.pay.IPayService");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Calls the page's bridge as a WebView lets page script: only a method marked @JavascriptInterface. */
    static Object callPage(Object bridge, String name, Object... args) throws Exception {
        // Takes the first public method, inherited ones included, that matches the name and
        // argument count; overloads with the same count are not told apart.
        for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                assertTrue(name + " is not open to page script", method.isAnnotationPresent(JavascriptInterface.class));
                // Arguments go in as given; a boxed 1 is unboxed by invoke for an int parameter.
                return method.invoke(bridge, args);
            }
        }
        throw new AssertionError("the bridge has no " + name);
    }

    /** Loads a page as the payment screen's WebView would; its text. */
    static String loadPage(String url) throws Exception {
        // Reads the whole response as UTF-8; an unreachable server throws an IOException, which
        // fails the test.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Every order is for partner P100 and app APP1 at 1.00. Only the partner order varies, and
     * that is the key markPaid and queries use.
     */
    static OrderInfo order(String partnerOrder) {
        OrderInfo order = new OrderInfo();
        order.setV("2.0");
        order.setService("lepay.std.pay");
        order.setPartner_code("P100");
        order.setApp_id("APP1");
        order.setPartner_order(partnerOrder);
        order.setAmount("1.00");
        order.setSubject("gems");
        return order;
    }
}
