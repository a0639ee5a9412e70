/*
 * Tests the trade flow the pay pages start. TradeServiceConnector.startPay, once the main looper
 * runs, starts a TradeProxyActivity, which starts the Alipay or UnionPay pay screen, and the
 * outcome reaches the ITradeObserver. bindTradeService clears the connector's static binding and
 * maps TradeService's action to its binder, so Robolectric's bindService hands it over; it must
 * run before any trade starts. followTrade and unionPayAnswers build each started screen in turn,
 * because Robolectric only records started intents. BridgeJobTest reuses all three static helpers.
 */
package com.lenovo.lsf.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alipay.android.app.AlixPayStandIn;
import com.alipay.android.app.IAlixPay;
import com.unionpay.upomp.UnionPayPluginStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradeJobTest {
    /**
     * requestData is URL-encoded: order%3D42 is order=42, which is the form the plug-in and Alipay
     * are expected to receive.
     */
    private static final String TRADE_DATA = "{\"fetchRequestDataUrl\":\"http://127.0.0.1/fetch\","
            + "\"requestData\":\"order%3D42\",\"queryPayResultUrl\":\"http://127.0.0.1/query\",\"queryFlag\":\"Q1\"}";

    /**
     * Filled by the observer and read by the tests.
     */
    private final List<String> results = new ArrayList<>();
    private final ITradeObserver observer = new ITradeObserver.Stub() {
        @Override
        public void notifyResult(String result, String resultData) {
            synchronized (results) {
                // Each result is kept as result|resultData, e.g. pay|<upomp>... for a UnionPay
                // answer.
                results.add(result + "|" + resultData);
            }
        }
    };
    private Application app;

    @Before
    public void bindTradeService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bindTradeService(app);
    }

    /** The app's binding of TradeService by its action. */
    public static void bindTradeService(Application app) throws Exception {
        // The connector keeps one process-wide binding; each test's host is a new process.
        java.lang.reflect.Field bound = TradeServiceConnector.class.getDeclaredField("tradeService");
        bound.setAccessible(true);
        bound.set(null, null);
        // setPackage makes the intent explicit to this app; the shadow maps exactly this intent to
        // TradeService's binder.
        Intent intent = new Intent("com.lenovo.lsf.trade.tradeservice").setPackage(app.getPackageName());
        TradeService service = Robolectric.buildService(TradeService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, TradeService.class), service.onBind(intent));
    }

    /** Follows the screens a started trade opens; returns the pay screen, the last one. */
    public static Activity followTrade(Application app, int type) {
        // Lets the work startPay queued run, so the proxy screen has been started.
        ShadowLooper.idleMainLooper();
        Activity proxy = Robolectric.buildActivity(TradeProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent payIntent = shadowOf(proxy).getNextStartedActivity();
        // Type 0 gives the Alipay screen; any other type gives the UnionPay one.
        Class<? extends Activity> payClass = type == 0 ? AlixPay.class : PaymentUnionPay.class;
        Activity pay = Robolectric.buildActivity(payClass, payIntent).setup().get();
        // Runs what the pay screen posted while it was being set up.
        ShadowLooper.idleMainLooper();
        return pay;
    }

    /** The UnionPay plug-in answers the pay screen's request, which the screen reads on resume; returns the request. */
    public static Intent unionPayAnswers(Activity pay) {
        // The pay screen's request to the plug-in is its next started intent.
        Intent plugin = shadowOf(pay).getNextStartedActivity();
        Activity standIn = Robolectric.buildActivity(UnionPayPluginStandIn.class, plugin).setup().get();
        // The plug-in's reply starts PaymentUnionPay again; building that screen is how the answer
        // reaches the trade observer.
        Robolectric.buildActivity(PaymentUnionPay.class, shadowOf(standIn).getNextStartedActivity()).setup();
        return plugin;
    }

    /** Starts a trade as the pay pages do and follows the screens it opens; returns the last one. */
    private Activity startTrade(int type, String data) {
        TradeServiceConnector.startPay(app, app.getPackageName(), "app", "pay", type, data, observer, null);
        return followTrade(app, type);
    }

    @Test
    public void unionPayAnswerReachesObserver() {
        Intent plugin = unionPayAnswers(startTrade(1, TRADE_DATA));
        // The plug-in must be started with this action and get the decoded requestData as the xml
        // bytes.
        assertEquals("com.unionpay.upomp.lthj.android.appstock.plugin.test", plugin.getAction());
        assertEquals("order=42", new String(plugin.getByteArrayExtra("xml")));
        assertEquals(1, results.size());
        // Exactly one result arrives, a pay result whose data begins with the plug-in's upomp
        // answer.
        assertTrue(results.get(0), results.get(0).startsWith("pay|<upomp><respCode>9999</respCode>"));
    }

    @Test
    public void alipayAnswersUnpaidOnlyWhenInstalled() throws Exception {
        // Without the Alipay package installed, nothing reaches the observer.
        startTrade(0, TRADE_DATA);
        assertTrue("nothing is paid without the Alipay app", results.isEmpty());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.alipay.android.app";
        // Installs a package with Alipay's name and maps IAlixPay's action to AlixPayStandIn, so
        // the Alipay screen can bind its pay service.
        shadowOf(app.getPackageManager()).installPackage(alipay);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAlixPay.class.getName()).setPackage(alipay.packageName),
                new ComponentName(alipay.packageName, "PayService"), new AlixPayStandIn());
        startTrade(0, TRADE_DATA);
        // The answer arrives later, so the loop polls up to 100 times, 20 ms apart (about two
        // seconds), and runs the main looper each time.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // AlixPayStandIn answers with this unpaid form unless setPaid(true) was called, and echoes
        // the decoded request data.
        assertEquals("pay|resultStatus={6001};memo={unpaid};result={order=42}", results.get(0));
    }

    @Test
    public void tradeDataThatIsNotJsonEndsTheScreen() {
        // Trade data that is not JSON must finish the pay screen before it starts the plug-in or
        // reports anything.
        Activity pay = startTrade(1, "not json");
        assertTrue(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }

    @Test
    public void screensStartedWithoutTradeDataDoNotCrash() {
        // Started with an empty intent, AlixPay must finish; PaymentUnionPay need only get through
        // setup without an exception.
        assertTrue(Robolectric.buildActivity(AlixPay.class, new Intent()).setup().get().isFinishing());
        Robolectric.buildActivity(PaymentUnionPay.class, new Intent()).setup();
    }
}
