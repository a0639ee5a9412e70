/*
 * Shows the pay gateway page for an order in a WebView and drives it through messageHandler, which
 * runs each step on the main thread. onCreate builds currentUrl from the BASE_URL and pay extras
 * and registers the page's "payment" script interface, then posts message 17. Message 17 refreshes
 * cookies on a worker thread and then posts 15, which loads the page. Results from the page or
 * from a result query become a Pay sent as message 3, which hands it to PaymentService and closes
 * the screen. Plug-in download and install go through dialogs 10, 11 and 13 and messages 18 to 22.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.download.util.DeviceHelper;
import com.lenovo.lsf.payment.inner.PaymentSubmitInterface;
import com.lenovo.lsf.payment.inner.PaymentWebViewClient;
import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.payment.util.MobileInfoCollector;
import com.lenovo.lsf.payment.util.Pay;
import com.lenovo.lsf.payment.util.PayMiscUtil;

import java.io.InputStream;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

/**
 * The payment screen: the pay server's gateway page for an order, whose script reports the result
 * through the "payment" interface; the result goes to the app through PaymentService.
 */
public class Payment extends Activity {
    /**
     * These statics are shared by every Payment instance, and baseUrl is overwritten by each
     * onCreate.
     */
    public static String baseUrl;
    public static String loadingMessage;
    public static String unauthorizedMessage;
    public static String errorMessage;
    public static String payModeUrl;
    public static String unionRequestData;
    public static String downloadedApkPath;

    public WebView webView;
    public WebClient urlLoader;
    public String urlFilter;
    public String currentUrl;
    public String queryPayResultUrl;
    public Pay pendingPay;
    /**
     * Set once a result has gone to PaymentService, by message 3 or by setPayResult type 1.
     */
    public boolean resultReceived = false;
    private MobileInfoCollector cookieSession;
    private DialogFactory dialogFactory;
    private UpdateManager updateManager;

    /**
     * Messages: 1 show dialog arg1, 2 remove it, 3 a result (a Pay), 7 fetch a ticket for the page,
     * 10 unauthorized, 11 title, 15 reload, 16 refresh cookies, 17 load a URL, 18 to 22 plug-in
     * download and install, -1 toast.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("PAY_APK", "mHandler:" + msg.what);
            switch (msg.what) {
                // Dropping the cached dialog first makes onCreateDialog build a new one with
                // current text.
                case 1:
                    removeDialog(msg.arg1);
                    showDialog(msg.arg1);
                    break;
                case 2:
                    removeDialog(msg.arg1);
                    break;
                // The result is handed on before finish(), so the caller hears of it even as the
                // screen closes.
                case 3:
                    resultReceived = true;
                    PaymentService.notifyPayResult((Pay) msg.obj);
                    finish();
                    break;
                case 7:
                    new Thread() {
                        @Override
                        public void run() {
                            // Fetched on a worker thread. With no ticket the cookie is skipped,
                            // but message 15 still reloads the page.
                            String lpsust = PaymentService.getStToken(Payment.this);
                            if (lpsust != null) {
                                CookieManager.getInstance().setCookie(baseUrl, "lpsust=" + lpsust);
                            }
                            messageHandler.obtainMessage(15).sendToTarget();
                        }
                    }.start();
                    break;
                case 10:
                    // Falls back to errorMessage, then routes through message 3 so an unauthorized
                    // order ends like any result.
                    String message = unauthorizedMessage != null ? unauthorizedMessage : errorMessage;
                    messageHandler.obtainMessage(3, new Pay("U", message)).sendToTarget();
                    break;
                case 11:
                    setTitle((String) msg.obj);
                    break;
                case 15:
                    webView.loadUrl(currentUrl);
                    break;
                // Both refresh cookies on a worker thread; only a non-null obj triggers a reload,
                // and that reload loads currentUrl, not obj.
                case 16:
                case 17:
                    final String url = (String) msg.obj;
                    new Thread() {
                        @Override
                        public void run() {
                            urlLoader.refreshCookies(cookieSession);
                            if (url != null) {
                                messageHandler.obtainMessage(15).sendToTarget();
                            }
                        }
                    }.start();
                    break;
                // Closes download progress dialog 11 and goes on to install the downloaded file
                // through message 20.
                case 18:
                    removeDialog(11);
                    messageHandler.obtainMessage(20).sendToTarget();
                    break;
                case 19:
                    removeDialog(11);
                    // "DWN_001" shows the network dialog; any other outcome goes to updateManager
                    // with the page's callback name.
                    if ("DWN_001".equals(msg.obj)) {
                        new DeviceHelper(Payment.this).showNetworkDialog();
                    } else {
                        updateManager.handleDownloadResult(msg.obj, SubmitInterface.mCallbackMethod,
                                SubmitInterface.mNeedUpdate, webView);
                    }
                    break;
                case 20:
                    updateManager.installApk(downloadedApkPath, "payment", null);
                    break;
                case 21:
                // Tells the page's callback "Y"; 22 comes from onResume after the plug-in is
                // installed.
                case 22:
                    webView.loadUrl("javascript:" + SubmitInterface.mCallbackMethod + "('Y')");
                    break;
                case -1:
                    // String.valueOf makes a null obj show as "null" instead of throwing.
                    Toast.makeText(Payment.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.getRechargeLayout());
        baseUrl = getIntent().getStringExtra("BASE_URL");
        // For example, a pay extra of "a=1" gives baseUrl + "lepay/gateway?a=1".
        currentUrl = baseUrl + "lepay/gateway?" + getIntent().getStringExtra("pay");
        loadingMessage = getString(ResourceIds.getDefaultProgressMsg());
        dialogFactory = new DialogFactory(this);
        updateManager = new UpdateManager(this, "payment");
        urlLoader = new WebClient(this, messageHandler, "payment");
        cookieSession = new MobileInfoCollector(this);
        webView = (WebView) findViewById(ResourceIds.getWebViewId());
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before the first load, which only happens later through messages 17 and 15.
        webView.addJavascriptInterface(new PaymentSubmitInterface(messageHandler, this, webView), "payment");
        webView.setWebViewClient(new PaymentWebViewClient(this));
        findViewById(ResourceIds.getCancelImageId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first load goes through 17, so cookies are refreshed before the page is fetched.
        messageHandler.obtainMessage(17, currentUrl).sendToTarget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ApkInstallReceiver.isNewApkInstalled() && "payment".equals(ApkInstallReceiver.installMessage)) {
            // The flag is cleared so the "Y" callback fires once per install.
            ApkInstallReceiver.newApkInstalled = false;
            messageHandler.obtainMessage(22).sendToTarget();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Dialogs 7, 9 and 23 are the same loading dialog.
            case 7:
            case 9:
            case 23:
                return dialogFactory.createLoadingDialog(loadingMessage);
            case 10:
            case 13:
                // SubmitInterface.mUpdateMsg wins over the built-in text for a plug-in download
                // (10) or upgrade (13).
                String msg = SubmitInterface.mUpdateMsg != null ? SubmitInterface.mUpdateMsg
                        : getString(id == 10 ? ResourceIds.getDownloadPluginMsg() : ResourceIds.getDownloadPluginUpMsg());
                return dialogFactory.createConfirmDialog(msg, getString(ResourceIds.getDownloadOkLabel()),
                        getString(ResourceIds.getDownloadCancelLabel()), new ResultCallback() {
                            @Override
                            public void onResult(String detail, boolean success) {
                                removeDialog(id);
                                if (success) {
                                    // The download reports back through messageHandler. Declining
                                    // dialog 13 sends "N" to the page; declining dialog 10 only
                                    // closes it.
                                    updateManager.downloadUpdate(messageHandler);
                                } else if (id == 13) {
                                    webView.loadUrl("javascript:" + SubmitInterface.mCallbackMethod + "('N')");
                                }
                            }
                        });
            case 11:
                // Non-cancelable; messages 18 and 19 remove it.
                return dialogFactory.createProgressDialog(getString(ResourceIds.getDownloadProgressMsg()), null, false);
            default:
                return super.onCreateDialog(id);
        }
    }

    /** Posts the page's query and key to the gateway. */
    public void submitQuery(String lpsust, String key) {
        // The body is lpsust + "&key=" + key, e.g. "a=1" and "k" give "a=1&key=k".
        webView.postUrl(baseUrl + "lepay/gateway", EncodingUtils.getBytes(lpsust + "&key=" + key, "utf-8"));
    }

    /** The pay server's answer to a trade's result query: its Pay, or status "U". */
    public void handlePayResult(int code, String body) {
        // Only a 200 body is parsed. A non-200 code, e.g. 500, gives status "U" with the
        // network-break message; a 200 that parses to null gives the pay-failed message.
        Pay pay = code == 200 ? PayMiscUtil.parseXmlObject(Pay.class, body) : null;
        if (pay == null) {
            pay = new Pay("U", getString(code == 200 ? ResourceIds.getPayFailedMsg() : ResourceIds.getNetworkBreakMsg()));
        }
        messageHandler.obtainMessage(3, pay).sendToTarget();
    }

    /** The page's result: 1 delivers it now, 2 keeps it until the page closes the window. */
    public void setPayResult(String xml, int type) {
        Pay pay = PayMiscUtil.parseXmlObject(Pay.class, xml);
        // Type 1 delivers without closing the screen; any type other than 1 is only held in
        // pendingPay.
        if (type == 1) {
            resultReceived = true;
            PaymentService.notifyPayResult(pay);
        } else {
            pendingPay = pay;
        }
    }

    /** A value of the SDK's payment settings (payment.properties); "" when not set. */
    public String getConfigValue(String key) {
        Properties config = new Properties();
        // Read again on every call, resolved next to the Payment class. A missing file makes load
        // throw, which is logged, and every key then gives "".
        try (InputStream in = Payment.class.getResourceAsStream("payment.properties")) {
            config.load(in);
        } catch (Exception e) {
            Logger.error("PAY_APK", "payment.properties", e);
        }
        return config.getProperty(key, "");
    }
}
