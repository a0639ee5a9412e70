/*
 * Hosts a payment web page in a WebView that fills most of the screen and exposes a JavaScript
 * bridge named "payment" to it. The page URL comes from the launching intent and is loaded only
 * after cookies are refreshed on a background thread. All UI work goes through one Handler: its
 * message codes show or remove managed dialogs (dialog id in arg1), load URLs, refresh cookies,
 * report download and install results, and end the activity with a result code. The plugin dialogs
 * are built in onCreateDialog, and their callbacks post further messages. This chains ask (10 or
 * 13), progress (11) and cancel confirmation (12), then download failure (19) or completion (18),
 * which leads on to install (20).
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.lsf.download.FileDownloader;
import com.lenovo.lsf.download.util.DeviceHelper;
import com.lenovo.lsf.payment.inner.RechargeSubmitInterface;
import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.ContextHelperDelegate;
import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.payment.util.MobileInfoCollector;
import com.lenovo.lsf.payment.util.PayMiscUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Activity hosting the recharge web page.
 */
public class RechargeActivity extends Activity {

    /**
     * Intent data string. initWebView URL-decodes it in place, and message 24 reads it again after
     * the cookie refresh.
     */
    private String url;
    /**
     * Passed to refreshCookies on the worker threads started by messages 16 and 24.
     */
    MobileInfoCollector cookieSession;
    /**
     * Set in onCreate after initWebView has already queued message 24. This works because that
     * message is handled only after onCreate returns to the main looper.
     */
    WebClient cookieRefresher;
    /**
     * Rebuilt on every onResume, so install and download handling always uses the latest instance.
     */
    UpdateManager updateManager;
    DialogFactory dialogFactory;
    Context context;
    /**
     * Built in onCreate as the helper's "pay" value plus "lepay/". shouldOverrideUrlLoading keeps
     * only URLs with this prefix in the WebView, and dialog 8 builds its static help page from it.
     */
    public static String lepayBaseUrl;
    public static String lastUrl = null;
    /**
     * Text of loading dialog 9. It is read when that dialog is built and reassigned on every
     * progress callback.
     */
    public static String pageTitle = "";
    public static String reloadUrl; // URL loaded again once the union pay recharge is reported finished.
    /**
     * One-shot title, consumed and cleared by the next connected progress callback.
     */
    public String nextTitle = null;
    public static String pendingOrderId = null; // Passed to the pending apk installation.
    /**
     * Passed with pendingOrderId to installApk when message 20 is handled.
     */
    public static String pendingExtra = null;

    /**
     * Set to null in onDestroy; message 17 checks for this before loading.
     */
    public WebView webView;
    private ImageView closeButton;


    /**
     * message processor specially for this activity.
     */
    public Handler handler = new Handler() {
        // Runs on the main thread, because the handler is created while the activity is
        // constructed. Dialog messages 1 and 2 carry the dialog id in arg1.
        public void handleMessage(Message msg) {

            Logger.log("PAY_APK", "mHandler:" + msg.what);
            switch (msg.what) {
                case 18: // installation file downloaded
                    // Both download dialogs are dismissed before the toast. Install message 20 is
                    // queued after those dismissals, so it runs once they are done.
                    handler.obtainMessage(2, 11, 0).sendToTarget();
                    handler.obtainMessage(2, 12, 0).sendToTarget();
                    Toast.makeText(RechargeActivity.this, "示例安全支付服务安装文件下载完成", Toast.LENGTH_SHORT).show();
                    handler.obtainMessage(20).sendToTarget();
                    break;
                case 19: // download result
                    // pendingDownload is false only after the user cancelled from progress dialog
                    // 11, which then opened confirmation 12. In that case dialog 12 stays open and
                    // the flag is reset to true; otherwise dialog 12 is removed.
                    if (pendingDownload){
                        handler.obtainMessage(2, 12, 0).sendToTarget();
                    }else{
                        pendingDownload=true;
                    }
                    handler.obtainMessage(2, 11, 0).sendToTarget();
                    Logger.log("Payment is goon==", "Payment is goon===========" + paymentContinue);
                    if (msg.obj != null) {
                        String errorMsg = (String) msg.obj;
                        // Codes DWN_001 and DWN_006 are handled here with a network dialog or the
                        // app settings screen. Any other code goes to updateManager together with
                        // the page's callback name.
                        if (errorMsg.equals("DWN_001")) {
                            DeviceHelper deviceHelper = new DeviceHelper(RechargeActivity.this);
                            deviceHelper.showNetworkDialog();
                        } else if (errorMsg.equals("DWN_006")) {
                            DeviceHelper deviceHelper = new DeviceHelper(RechargeActivity.this);
                            deviceHelper.openAppSettings();
                        } else if (paymentContinue) {
                            msg.obj = "DWN_0041";
                            updateManager.handleDownloadResult(msg.obj, SubmitInterface.mCallbackMethod,
                                    SubmitInterface.mNeedUpdate, webView);
                            paymentContinue = false;
                            Logger.log("Payment is goon==", "Payment is goon===========" + paymentContinue);
                        } else {
                            updateManager.handleDownloadResult(msg.obj, SubmitInterface.mCallbackMethod,
                                    SubmitInterface.mNeedUpdate, webView);
                        }
                    }
                    break;
                case 20: // install the downloaded apk
                    Logger.log("PAY_APK", pendingOrderId);
                    updateManager.installApk(pendingOrderId, "recharge", pendingExtra);
                    break;
                case 21:
                    // Calls the page's JavaScript callback with 'Y' only when the bridge stored a
                    // callback name.
                    if (SubmitInterface.mCallbackMethod != null) {
                        webView.loadUrl("javascript:" + SubmitInterface.mCallbackMethod + "('Y')");
                    } else {
                        Logger.log("PAY_APK", "mCallbackMethod===============IS NULL");
                    }
                    break;
                case 1: // show dialog arg1
                    // The cached dialog is removed first, so showDialog makes onCreateDialog build
                    // it again with the current pageTitle or update message.
                    removeDialog(msg.arg1);
                    showDialog(msg.arg1);
                    break;
                case 2: // dismiss dialog arg1
                    removeDialog(msg.arg1);
                    break;
                case 17: // load url
                    Logger.log("PAY_APK", "set cookie url:" + msg.obj);
                    if (webView != null) {
                        webView.loadUrl((String) msg.obj);
                    }
                    break;
                case 24: // refresh cookies, then load the page
                    // refreshCookies runs off the main thread. The URL is then posted back as
                    // message 17, so the page loads on the main thread only after the cookies are
                    // refreshed. The field url is loaded here, not msg.obj.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            cookieRefresher.refreshCookies(cookieSession);
                            handler.obtainMessage(17, url).sendToTarget();
                        }
                    }).start();
                    break;
                case 16: // refresh cookies
                    Logger.log("PAY_APK", "fresh cookie");
                    // Same cookie refresh as message 24, without loading a page. onResume sends it
                    // each time.
                    new Thread(new Runnable() {
                        public void run() {
                            cookieRefresher.refreshCookies(cookieSession);
                        }
                    }).start();
                    break;
                case 22:
                    // Sent from onResume after a newly installed service app is detected, telling
                    // the page 'Y'.
                    Logger.log("PAY_APK", "========onResume install url");
                    webView.loadUrl("javascript:" + SubmitInterface.mCallbackMethod + "('Y')");
                    Logger.log("PAY_APK", "========onResume install url");
                    break;
                case 3: // recharge error
                    String errCode = (String) msg.obj;
                    // NETWORK_BREAK only shows a toast and keeps the page open. ILLEGAL_ARGUMENT
                    // also sets result 100 and closes. Any other code is ignored.
                    if ("NETWORK_BREAK".equals(errCode)) {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(ResourceIds.getRechargeNetworkBreakMsg()), Toast.LENGTH_LONG).show();
                    } else if ("ILLEGAL_ARGUMENT".equals(errCode)) {
                        Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(ResourceIds.getRechargeIllegalArgumentMsg()), Toast.LENGTH_LONG).show();
                        setResultCode(100);
                        finish();
                    }
                    break;
                case 10: // server answered 401
                    // Posted by onReceivedHttpAuthRequest. The activity closes with result 401
                    // when it was started with requestCode 100.
                    setResultCode(401);
                    finish();
                    break;
                case -1:
                    // msg.obj must be non-null, because its text becomes the toast.
                    Toast.makeText(RechargeActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        // requestWindowFeature must come before setContentView, so the order of the following
        // steps matters.
        super.onCreate(bundle);

        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
        // finish() only schedules the close, so the rest of onCreate still runs when there is no
        // active network.
        if (null == activeNetworkInfo) {
            Toast.makeText(RechargeActivity.this, this.getString(ResourceIds.getRechargeNetworkBreakMsg()), Toast.LENGTH_SHORT).show();
            finish();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window is 99.5% of the display width and 88% of its height, anchored to the bottom.
        // For example, 1080x1920 gives (int)1074.6 = 1074 by (int)1689.6 = 1689.
        layoutParams.width = (int) (display.getWidth() * 0.995);
        layoutParams.height = (int) (display.getHeight() * 0.88);
        layoutParams.gravity = Gravity.BOTTOM;


        url = getIntent().getDataString();
        Logger.log("PAY_APK", "mUrl:::" + PayMiscUtil.maskUrlParam(url));
        // Must precede initWebView, which looks up the close button and WebView in this layout.
        setContentView(ResourceIds.getRechargeLayout());

        String pay = ContextHelperDelegate.resolveViaHelper(this, "pay");
        lepayBaseUrl = pay + "lepay/";


        // Queues the first page load through message 24. The objects created below exist before
        // that message is handled.
        initWebView();

        dialogFactory = new DialogFactory(this);

        updateManager = new UpdateManager(this, "recharge");

        apkDownloader = new FileDownloader(this);
        cookieRefresher = new WebClient(this, handler, "recharge");
        context = this;
        cookieSession = new MobileInfoCollector(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the instance made in onCreate each time the activity comes to the foreground.
        updateManager = new UpdateManager(this, "recharge");
        WebView.enablePlatformNotifications();
        Logger.log("PAY_APK", "onResume");
        // notify the page if a newer payment service app was installed.
        Logger.log("PAY_APK", "ISINSTALLNEWAPK==>" + ApkInstallReceiver.isNewApkInstalled());
        // Only an install tagged "recharge" counts. The flag is cleared at once, so the page is
        // notified a single time. Cancel-confirmation dialog 12 is closed before message 22 calls
        // the page's callback.
        if (ApkInstallReceiver.isNewApkInstalled()
                && "recharge".equals(ApkInstallReceiver.installMessage)) {
            ApkInstallReceiver.newApkInstalled = false;
            Logger.log("PAY_APK", "LOAD TO OTHRE==================");
            handler.obtainMessage(2, 12, 0).sendToTarget();
            handler.obtainMessage(22).sendToTarget();
        }

        Logger.log("PAY_APK", "onResume");
        // Cookies are refreshed on every resume, whether or not an install was detected.
        handler.obtainMessage(16).sendToTarget();

    }


    /**
     * Sets up the WebView and its clients, the close button and the "payment" bridge. It then
     * decodes url and queues message 24, so the bridge is registered before the first page load.
     */
    private void initWebView() {

        closeButton = (ImageView) findViewById(ResourceIds.getCancelImageId());

        pageTitle = getString(ResourceIds.getDefaultProgressMsg());

        webView = (WebView) findViewById(ResourceIds.getWebViewId());
        // Created before any page load, which only starts once message 24 is handled.
        CookieSyncManager.createInstance(webView.getContext());
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings.setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The base WebViewClient cancels the auth request. Message 10 then closes the
                // activity instead of prompting for credentials.
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
                Logger.logWarn("PAY_APK", "receive server reponse 401 !!!");
                Logger.log("PAY_APK", "401:" + webView.getUrl());
                RechargeActivity.this.handler.obtainMessage(10).sendToTarget();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
                // A page that starts without an active network is stopped at once and a
                // network-break toast is shown.
                if (null != activeNetworkInfo) {
                    Logger.log("PAY_APK", activeNetworkInfo.toString());
                } else {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(ResourceIds.getRechargeNetworkBreakMsg()), Toast.LENGTH_LONG).show();
                    view.stopLoading();
                    Logger.log("PAY_APK", "NetWorkInfo is null");
                }
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is never
                // shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // SubmitInterface.cleanHistory acts as a one-shot flag. After the next finished
                // page, history is cleared and the flag reset, so the back key cannot return to
                // earlier pages.
                if (SubmitInterface.cleanHistory) {
                    view.clearHistory();
                    SubmitInterface.cleanHistory = false;
                }
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
                // Only a missing network gets a toast and a stop. Other load errors are just
                // logged.
                if (null == activeNetworkInfo) {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(ResourceIds.getRechargeNetworkBreakMsg()), Toast.LENGTH_LONG).show();
                    view.stopLoading();
                }
                Logger.log("PAY_APK", "WebView.onReceivedError()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("PAY_APK", "shouldOverrideUrlLoading---url:" + url);
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
                if (null != activeNetworkInfo && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    if (url.startsWith(lepayBaseUrl)) {
                        webView.loadUrl(url);
                    } else {
                        // pages off the pay server open in the browser, away from the page bridge
                        PayMiscUtil.openInBrowser(RechargeActivity.this, url);
                    }
                    return true;
                } else {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(ResourceIds.getNetworkBreakFailureMsg()), Toast.LENGTH_LONG).show();
                    view.stopLoading();
                    return false;
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
                if (null != activeNetworkInfo && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // pageTitle is set before showProgress posts message 1. The dialog takes
                    // whatever pageTitle holds when that message is handled.
                    if (nextTitle != null) {
                        pageTitle = nextTitle;
                        nextTitle = null;
                    } else {
                        pageTitle = getString(ResourceIds.getDefaultProgressMsg());
                    }
                    if (newProgress == 100) {
                        Logger.log("PAY_APK", "finish load url:" + view.getOriginalUrl());
                        if (loading) {
                            hideProgress();
                            loading = false;
                        }
                    } else {
                        if (!loading) {
                            showProgress();
                            loading = true;
                        }
                    }
                } else {
                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(ResourceIds.getRechargeNetworkBreakMsg()), Toast.LENGTH_LONG).show();
                    view.stopLoading();
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.log("PAY_APK", "onJsConfirm jsonData = " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    PayMiscUtil.showConfirmDialog(RechargeActivity.this, result, jsonObject);
                } catch (Exception e) {
                    new AlertDialog.Builder(RechargeActivity.this).setMessage(message).show();
                    result.confirm();
                }
                return true;
            }

        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result 100 is recorded only when the launching intent carried requestCode 100.
                setResultCode(100);
                finish();
            }
        });

        RechargeSubmitInterface submitInterface = new RechargeSubmitInterface(handler, this, webView);
        // Page scripts reach the bridge as the global object "payment".
        webView.addJavascriptInterface(submitInterface, "payment");
        try {
            // If decoding fails, url stays in its encoded form and is still queued for loading.
            url = URLDecoder.decode(url, "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        handler.obtainMessage(24, url).sendToTarget();
    }

    /**
     * Sets a result only when the intent extra "requestCode" is 100. A missing extra defaults to
     * 0, so no result is set.
     */
    public void setResultCode(int resultCode) {
        if (100==getIntent().getIntExtra("requestCode", 0)){
            Logger.log("PAY_APK", "set recharge result 100");
            setResult(resultCode);
        }
    }

    private FileDownloader apkDownloader;
    /**
     * Set by onProgressChanged while a page is below 100 percent, and checked by stopPageLoad.
     */
    private boolean loading; // true if web page is being loaded.
    /**
     * Set by dialog 12's second button and cleared by message 19 after it rewrites one result.
     */
    private boolean paymentContinue = false;
    /**
     * Cleared when the user cancels from progress dialog 11, and restored by message 19.
     */
    private boolean pendingDownload = true;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 9: // loading progress
                dialog = dialogFactory.createLoadingDialog(pageTitle);
                break;
            case 10: // ask to download the plugin
                // A message set on SubmitInterface overrides the default download prompt.
                String msg = (SubmitInterface.mUpdateMsg != null) ? SubmitInterface.mUpdateMsg
                        : context.getString(ResourceIds.getDownloadPluginMsg());
                dialog = dialogFactory.createConfirmDialog(msg, context.getString(ResourceIds.getDownloadOkLabel()),
                        context.getString(ResourceIds.getDownloadCancelLabel()),
                        new ResultCallback() {
                            @Override
                            public void onResult(String detail, boolean success) {
                                // Both answers close dialog 10. Only acceptance hands this handler
                                // to downloadUpdate.
                                if (success) {
                                    handler.obtainMessage(2,
                                            10,
                                            0)
                                            .sendToTarget();
                                    updateManager.downloadUpdate(handler);
                                } else {
                                    handler.obtainMessage(2,
                                            10,
                                            0)
                                            .sendToTarget();
                                }
                            }
                        });
                break;
            case 11: // download progress
                dialog = dialogFactory.createProgressDialog(context.getString(ResourceIds.getDownloadProgressMsg()),
                        new ResultCallback() {
                            @Override
                            public void onResult(String detail, boolean success) {
                                // A success callback cancels apkDownloader, marks the download as
                                // user-cancelled and opens confirmation 12.
                                if (success) {
                                    pendingDownload = false;
                                    apkDownloader.cancel();
                                    handler.obtainMessage(1, 12, 0).sendToTarget();
                                }
                            }
                        }, true);
                break;
            case 12: // confirm cancelling the download
                dialog = dialogFactory.createConfirmDialog(
                        context.getString(ResourceIds.getDownloadPluginCancelMsg()),
                        context.getString(ResourceIds.getDownloadOkLabel()),
                        context.getString(ResourceIds.getDownloadPluginCancelCancelMsg()),
                        new ResultCallback() {
                            @Override
                            public void onResult(String detail, boolean success) {
                                // Both answers close dialogs 12 and 11. The second answer also
                                // sets paymentContinue and restarts the download through
                                // downloadUpdate.
                                if (success) {
                                    handler.obtainMessage(2,
                                            12,
                                            0)
                                            .sendToTarget();
                                    handler.obtainMessage(2,
                                            11,
                                            0)
                                            .sendToTarget();
                                } else {
                                    handler.obtainMessage(2,
                                            12,
                                            0)
                                            .sendToTarget();
                                    handler.obtainMessage(2,
                                            11,
                                            0)
                                            .sendToTarget();
                                    paymentContinue = true;
                                    updateManager.downloadUpdate(handler);
                                }
                            }
                        });
                break;
            case 13: // ask to update the plugin
                String updatemsg = (SubmitInterface.mUpdateMsg != null) ?
                        SubmitInterface.mUpdateMsg : context.getString(ResourceIds.getDownloadPluginUpMsg());
                dialog = dialogFactory.createConfirmDialog(
                        updatemsg,
                        context.getString(ResourceIds.getDownloadGoOnOkLabel()),
                        context.getString(ResourceIds.getDownloadGoOnCancelLabel()),
                        new ResultCallback() {
                            @Override
                            public void onResult(String detail, boolean success) {
                                // Accepting restarts the download. Declining calls the page's
                                // callback with 'N' so the page can go on without the update.
                                if (success) {
                                    handler.obtainMessage(2,
                                            13,
                                            0)
                                            .sendToTarget();
                                    updateManager.downloadUpdate(handler);
                                } else {
                                    handler.obtainMessage(2,
                                            13,
                                            0)
                                            .sendToTarget();
                                    webView.loadUrl("javascript:" + SubmitInterface.mCallbackMethod + "('N')");
                                }
                            }
                        });
                break;
            case 8: // union pay recharge prompt
                dialog = new AlertDialog
                        .Builder(this)
                        .setTitle(ResourceIds.getUnionPayTitle())
                        .setMessage(ResourceIds.getUnionRechargeBody())
                        .setPositiveButton(ResourceIds.getUnionRechargeFinish(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetworkInfo = conMan.getActiveNetworkInfo();
                                // Reloads reloadUrl only while connected. nextTitle makes the next
                                // progress callback show the recharge-result text, and dialog 8
                                // stays open on a network break.
                                if (null != activeNetworkInfo && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                    nextTitle = getString(ResourceIds.getRechargeResultProgressMsg());
                                    removeDialog(8);
                                    webView.loadUrl(reloadUrl);
                                } else {
                                    Toast.makeText(RechargeActivity.this, RechargeActivity.this.getResources().getString(ResourceIds.getNetworkBreakFailureMsg()), Toast.LENGTH_LONG).show();
                                }

                            }
                        }).setNeutralButton(ResourceIds.getUnionRechargeCancel(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(8);
                                // Opens the static help page under lepayBaseUrl in an outside
                                // viewer, not in this WebView.
                                String path = lepayBaseUrl + "static/page/unionpay.html";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                                startActivity(intent);
                            }
                        }).create();
                break;
            default:
                // Ids not listed above fall back to Activity's handling.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back steps through the WebView's history first. Only when there is none does the key
        // reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    protected void showProgress() {
        // Dialog 9 is shown through the handler, so it is built with pageTitle as it is when the
        // message runs.
        setProgressBarIndeterminateVisibility(true);
        handler.obtainMessage(1, 9, 0).sendToTarget();
    }

    protected void hideProgress() {
        setProgressBarIndeterminateVisibility(false);
        handler.obtainMessage(2, 9, 0).sendToTarget();
    }

    protected void stopPageLoad() {
        // Stops only a load that onProgressChanged marked as running, and clears the flag first.
        if (loading) {
            loading = false;
            webView.stopLoading();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.log("PAY_APK", "Recharge activity onDestroy !!!");
        // Stops and destroys the WebView, then clears the field so message 17 does nothing
        // afterwards.
        if (webView != null) {
            stopPageLoad();
            webView.destroy();
            webView = null;
        }
        // Dialog 8 is removed, any download is cancelled and PaymentService is told the recharge
        // has finished before the activity ends.
        removeDialog(8);
        apkDownloader.cancel();
        PaymentService.notifyRechargeFinished();
        super.onDestroy();
    }

}
