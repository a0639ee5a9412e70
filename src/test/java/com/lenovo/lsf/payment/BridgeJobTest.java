/*
 * Drives the payment screen's JavaScript bridge the way the gateway page's script would, using the
 * service binding and StandInServer that PayHost sets up. Each test calls openPaymentScreen first.
 * It pays order O-9, builds the Payment screen that starts, waits for its WebView's first URL and
 * keeps the object registered for page script under the name "payment". The fields payment and
 * page then hold these for the rest of the test. Each bridge call goes through callPage, so a
 * method without @JavascriptInterface fails the test. Answers come back as the last script loaded
 * into the WebView, as dialogs and toasts, or as started intents.
 */
package com.lenovo.lsf.payment;

import static com.lenovo.lsf.account.StandInHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.download.util.PrefsHelper;
import com.lenovo.lsf.pay.model.payment.PayResult;
import com.lenovo.lsf.payment.inner.PaymentSubmitInterface;
import com.lenovo.lsf.trade.TradeJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/** The pay pages' JS bridge, the test playing the page's script on the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobTest extends PayHost {
    /**
     * Set by openPaymentScreen; null until it runs.
     */
    Payment payment;
    /**
     * The bridge object that page script sees as "payment"; checkVersion and the tests call it
     * through callPage.
     */
    Object page;
    /**
     * Last path segment of the update_url that checkVersion sends; a test may change it before
     * checkVersion to serve the plug-in under another file name.
     */
    String pluginFile = "payplugin.apk";

    void openPaymentScreen() throws Exception {
        service.pay(order("O-9"), observer);
        // Robolectric only records the intent that pay starts, so the test builds the Payment
        // activity from that intent itself.
        payment = Robolectric.buildActivity(Payment.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // await polls until the screen has given its WebView a URL.
        await(() -> shadowOf(payment.webView).getLastLoadedUrl() != null);
        // Robolectric's WebView only records URLs, so the page is fetched over HTTP here; its text
        // is not used.
        loadPage(lastScript()); // the WebView loads the gateway page
        page = shadowOf(payment.webView).getJavascriptInterface("payment");
    }

    /**
     * After the page is open the bridge answers by loading javascript: URLs, so the last loaded
     * URL is the latest callback script, e.g. javascript:onUpdate('Y').
     */
    String lastScript() {
        return shadowOf(payment.webView).getLastLoadedUrl();
    }

    void checkVersion(String needUpdate) throws Exception {
        // The JSON carries the given need_update flag and an update_url on StandInServer; with
        // pluginFile "payplugin" the URL ends in lepay/plugin/payplugin. The last argument names
        // the callback for the answer.
        callPage(page, "checkVersion", "{\"need_update\":\"" + needUpdate + "\",\"update_url\":\"" + server.address()
                + "lepay/plugin/" + pluginFile + "\",\"update_msg\":\"update the plug-in\"}", "onUpdate");
        // Runs what the bridge posted to the main looper, such as a dialog or callback script,
        // before the test looks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bridgeAnswersDeviceFactsAndSignsThePageIn() throws Exception {
        openPaymentScreen();
        // Under Robolectric's default locale the language is expected as en-US, and
        // getDeviceidType must give one of the three labels listed.
        assertEquals(Build.MODEL, callPage(page, "getDeviceModel"));
        assertEquals("en-US", callPage(page, "getLanguage"));
        assertNotNull(callPage(page, "getDeviceId"));
        assertTrue(Arrays.asList("imei", "sn", "mac").contains(callPage(page, "getDeviceidType")));

        // Creates the account that the login screen will submit below.
        server.addAccount("13800000000", "secret123");
        // Arguments: the rid string, a false flag, a null, and the name of the callback to call
        // with the outcome.
        callPage(page, "login", "pay.rid", false, null, "onLogin");
        Intent intent = shadowOf(payment).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is built from the intent the bridge started, and its fields are found
        // through their resource ids and filled in as a user would.
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(PsLoginActivity.getIdentifier(login, "id", "login_edit_account"))).setText("13800000000");
        ((EditText) login.findViewById(PsLoginActivity.getIdentifier(login, "id", "login_edit_password"))).setText("secret123");
        login.findViewById(PsLoginActivity.getIdentifier(login, "id", "login_button_login")).performClick();
        // Success is reported by loading javascript:onLogin(true,'ST-...'), and that comes later,
        // so await polls for it.
        await(() -> lastScript().startsWith("javascript:onLogin(true,'ST-"));
        // Keeps the text between the last pair of quotes, e.g. javascript:onLogin(true,'ST-abc')
        // gives ST-abc.
        String ticket = lastScript().replaceAll(".*'(.*)'\\)", "$1");
        // The same ticket must also be stored as the lpsust cookie under Payment.baseUrl.
        assertTrue(CookieManager.getInstance().getCookie(Payment.baseUrl).contains("lpsust=" + ticket));

        // Signed in now, the ticket comes on a worker thread; the page's WebView takes scripts on the UI thread only.
        final String[] loaded = new String[1];
        // loadUrl here only records the URL, prefixed ui: or worker: by the calling thread, so the
        // test can see whether the script reached the main looper.
        WebView recording = new WebView(payment) {
            @Override
            public void loadUrl(String url) {
                loaded[0] = (Looper.myLooper() == Looper.getMainLooper() ? "ui:" : "worker:") + url;
            }
        };
        // A second bridge over the same handler and screen, but with the recording view; no login
        // screen is driven this time.
        callPage(new PaymentSubmitInterface(payment.messageHandler, payment, recording), "login", "pay.rid", false, null, "onLogin");
        await(() -> loaded[0] != null);
        // The recorded string is the failure message, so a failing run shows which thread loaded
        // the script.
        assertTrue(loaded[0], loaded[0].startsWith("ui:javascript:onLogin(true,'ST-"));
    }

    /** The page starts a UnionPay trade; when it ends, the SDK asks the page's result address for the order. */
    PayResult tradeFromThePage() throws Exception {
        // The observer only sets result, and the await below waits for it to become non-null, so a
        // stale value must be cleared first.
        result.set(null);
        openPaymentScreen();
        // Trade type 1 selects the UnionPay screen in TradeJobTest.followTrade. The result URL
        // carries partner_order O-9, so the order's status can be looked up on StandInServer.
        callPage(page, "trade", app.getPackageName(), "app", "pay", 1, "{\"fetchRequestDataUrl\":\"" + server.address()
                + "lepay/fetch\",\"requestData\":\"order%3D9\",\"queryPayResultUrl\":\"" + server.address()
                + "lepay/payresult?partner_order=O-9&result=\",\"queryFlag\":\"Q9\"}");
        // Plays through the screens the trade opens and the plug-in's answer, which ends the
        // trade.
        TradeJobTest.unionPayAnswers(TradeJobTest.followTrade(app, 1));
        await(() -> result.get() != null);
        return (PayResult) result.get();
    }

    @Test
    public void tradeFromThePageEndsWithTheOrdersStatus() throws Exception {
        // The trade screens need TradeService bound for this app, and PayHost does not bind it.
        TradeJobTest.bindTradeService(app);
        // The same order runs twice with the same plug-in answer. It reports N while unpaid on the
        // server and Y after markPaid, so the status follows the server's order.
        assertEquals("N", tradeFromThePage().getStatus());
        server.markPaid("O-9");
        assertEquals("Y", tradeFromThePage().getStatus());
    }

    @Test
    public void pluginUpdateDownloadsResumesAndInstalls() throws Exception {
        PrefsHelper.context = null; // a new process
        // Registers 100,000 total, free and available blocks for the data directory's StatFs, so
        // the download can read free space under Robolectric.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        openPaymentScreen();
        checkVersion("N");
        // With need_update N the bridge answers onUpdate('Y') at once.
        assertEquals("javascript:onUpdate('Y')", lastScript());

        checkVersion("Y");
        // The neutral button must close the update dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // StandInServer cuts the next plug-in download after 50,000 bytes, so the download started
        // by the positive button stops partway and the download-stop toast is expected.
        server.cutNextDownloadAfter(50_000);
        checkVersion("Y");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> app.getString(com.lenovo.lsf.payment.res.ResourceIds.getDownloadStopMsg()).equals(ShadowToast.getTextOfLatestToast()));

        // The retry must resume rather than restart. Its Range header must begin at a nonzero byte
        // and end at 199999, the last byte of a 200,000-byte file.
        checkVersion("Y");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(payment).peekNextStartedActivity() != null);
        assertTrue(server.lastPluginRange(), server.lastPluginRange().matches("bytes=[1-9]\\d*-199999"));
        // On completion an install intent with the APK MIME type is started. The file it points to
        // must equal the plug-in's bytes, which shows the resumed parts were joined in order.
        Intent install = shadowOf(payment).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Uri.parse(install.getDataString()).getPath());
        assertArrayEquals(StandInServer.plugin("payplugin.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void pluginFileNamedWithoutExtensionDownloads() throws Exception {
        PrefsHelper.context = null;
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        // Set before openPaymentScreen and checkVersion, so the update URL ends in a file name
        // with no .apk.
        pluginFile = "payplugin";
        openPaymentScreen();
        checkVersion("Y");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(payment).peekNextStartedActivity() != null);
        // The downloaded file must still hold exactly the plug-in's bytes.
        File apk = new File(Uri.parse(shadowOf(payment).getNextStartedActivity().getDataString()).getPath());
        assertArrayEquals(StandInServer.plugin("payplugin"), Files.readAllBytes(apk.toPath()));
    }

    /** The shown dialog whose view is the network tip, or null. */
    static AlertDialog networkTip() {
        // Searches every shown dialog rather than only the latest one, and matches an AlertDialog
        // whose set view is a TextView.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getView() instanceof TextView) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void pluginDownloadWithoutNetworkShowsTheNetworkTip() throws Exception {
        openPaymentScreen();
        // Null active network info makes the device look offline to ConnectivityManager.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        checkVersion("Y");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> networkTip() != null);
        assertEquals(app.getString(com.lenovo.lsf.payment.res.ResourceIds.getNetworkBreakFailureMsg()),
                ((TextView) shadowOf(networkTip()).getView()).getText().toString());
        // Waits and runs the looper once more so that any toast a download would post has had time
        // to appear; none may.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("the download stops there", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void installReceiverMarksOnlyThePendingPackage() throws Exception {
        openPaymentScreen();
        // The flag is static and outlives a test in the same JVM, so it is reset first.
        ApkInstallReceiver.newApkInstalled = false;
        // Asking for the version code of com.example.payplugin makes it the package the receiver
        // waits for.
        callPage(page, "getPaymentVersionCode", "onVersion", "com.example.payplugin");
        Intent other = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"));
        // Exactly one registered receiver must match a package-added intent, even one for another
        // package.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(other, 0).size());
        // Delivering the platform's broadcast is the host's part.
        new ApkInstallReceiver().onReceive(app, other);
        // Another package's install must leave the flag false.
        assertFalse(ApkInstallReceiver.isNewApkInstalled());
        new ApkInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.payplugin")));
        assertTrue(ApkInstallReceiver.isNewApkInstalled());
    }

    @Test
    public void loadUrlPostsTheQueryPart() throws Exception {
        openPaymentScreen();
        final String[] posted = new String[2];
        // postUrl here only records its target and body.
        WebView recording = new WebView(payment) {
            @Override
            public void postUrl(String url, byte[] data) {
                posted[0] = url;
                posted[1] = new String(data);
            }
        };
        // With method post the bridge must split the URL at '?'. For example, gateway?a=1&b=2
        // posts the body a=1&b=2 to gateway.
        callPage(new PaymentSubmitInterface(payment.messageHandler, payment, recording), "loadUrl",
                server.address() + "lepay/gateway?a=1&b=2", "post");
        assertEquals(server.address() + "lepay/gateway", posted[0]);
        assertEquals("a=1&b=2", posted[1]);
    }

    /** A page's link stays on the screen, with the bridge, only on the pay server; others go to the browser. */
    @Test
    public void linksOffThePayServerOpenInTheBrowser() throws Exception {
        openPaymentScreen();
        // login with the app's ticket source opens the recharge screen, which must follow the same
        // link rules as the payment screen.
        service.login("sid2", "gsid=G1", null, authCB);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        for (Activity screen : new Activity[] {payment, recharge}) {
            // With checkActivities false, Robolectric records a started activity even when nothing
            // resolves its intent.
            shadowOf(app).checkActivities(false);
            WebView view = screen == payment ? payment.webView : recharge.webView;
            String inside = server.address() + "lepay/payment?o=1";
            // A link on the pay server is handled in place: the client returns true and loads the
            // link into the same WebView.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, inside));
            assertEquals(inside, shadowOf(view).getLastLoadedUrl());
            // An outside http link leaves the WebView's URL unchanged and goes out as an intent
            // carrying the link.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://shop.example/payment?o=1");
            assertEquals(inside, shadowOf(view).getLastLoadedUrl());
            assertEquals("http://shop.example/payment?o=1", shadowOf(screen).getNextStartedActivity().getDataString());
            shadowOf(app).checkActivities(true); // no app takes this link: the screen stays
            // With checkActivities true, starting an intent that nothing resolves throws. The
            // client must not let that end the screen or the test.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "shopapp://order/1");
            assertFalse(screen.isFinishing());
        }
    }
}
