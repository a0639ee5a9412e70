/*
 * Exposes methods that script in a WebView page can call. Some answer directly: device
 * identifiers, installed package names and package version data. The rest are passed as numbered
 * messages to the supplied Handler, which acts on them on its own thread. The static fields keep
 * the result of the last checkVersion call, meaning the update URL, message and script callback
 * name, where other code can read them after the handler message arrives. login asks
 * PsAuthenServiceL for a token, stores it as a cookie for the base URL chosen by source, and
 * reports back by running a script callback on the UI thread. Subclasses supply closeWindow,
 * trade, showLoading and hideLoading.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.payment.util.DeviceInfo;
import com.lenovo.lsf.payment.util.Logger;

import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubmitInterface {

    // 下载APK的URL
    public static String mUpdateUrl = null;
    //是否需要下载APK
    public static String mNeedUpdate = null;
    // 回调方法名
    public static String mCallbackMethod = null;
    //下载提示
    public static String mUpdateMsg = null;
    // 是否清空浏览器浏览痕迹
    public static boolean cleanHistory = false;
    //log标志
    protected String logTag = "PAY_APK";

    /**
     * Receives every request that must touch the screen; the message what codes sent to it form
     * the contract with that handler's code.
     */
    Handler handler;
    Activity activity;
    WebView webView;
    /**
     * Chooses the branch in login and loadUrl: exactly "payment" takes the payment branch, and any
     * other value, null included, takes the other one.
     */
    String source;

    /**
     * JS调用方法的定义，构造方法
     *
     * @param handler
     * @param activity
     * @param webView
     * @param source
     */
    public SubmitInterface(Handler handler, Activity activity, WebView webView, String source) {
        super();
        this.handler = handler;
        this.activity = activity;
        this.webView = webView;
        this.source = source;
    }

    /**
     * 显示Toast
     *
     * @param message
     * @param duration
     */
    @JavascriptInterface
    public void showToast(String message, int duration) {
        Logger.debug(logTag, "SubmitInterface.showToast()");
        Logger.debug(logTag, "message = " + message);
        Logger.debug(logTag, "duration = " + duration);
        // A toast is sent as what -1, with the duration unchanged in arg1 and the text in obj, so
        // the handler must read them from those slots.
        handler.obtainMessage(-1, duration, 0, message).sendToTarget();
    }

    //更新cookie
    @JavascriptInterface
    public void freshCookie() {
        // Only what code 16 is sent; no data travels with it.
        handler.obtainMessage(16).sendToTarget();
    }

    /**
     * 获得支付控件VersionName
     *
     * @param versionNameCallback
     * @param packageName
     */
    @JavascriptInterface
    public String getPaymentVersionName(String versionNameCallback, String packageName) {

        PackageInfo packageInfo = null;
        String versionName = "";
        // If the package is not installed, getPackageInfo throws NameNotFoundException, which is
        // caught and logged, so the page receives an empty string instead of an error.
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }
        return versionName;
    }

    /**
     * 获得支付控件VersionCode
     */
    @JavascriptInterface
    public int getPaymentVersionCode(String versionCodeCallback, String packageName) {
        PackageInfo packageInfo = null;
        int versionCode = 0;
        try {
            // Set before the lookup, so the static on ApkInstallReceiver holds the queried name
            // even when the package is missing and 0 is returned.
            ApkInstallReceiver.pendingPackage = packageName;
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Logger.error(logTag, "", e);
        }
        return versionCode;
    }

    /**
     * PAYAPK下载提示框
     *
     * @param checkUpdateResult
     * @param updateCallback
     */
    @JavascriptInterface
    public void checkVersion(String checkUpdateResult, String updateCallback) {
        Logger.debug(logTag, "checkUpdateResult:" + checkUpdateResult);
        try {
            // A malformed string or a missing key throws JSONException, which is only printed and
            // no handler message is sent. Fields assigned before the failing key keep their new
            // values, while mCallbackMethod keeps its old one.
            JSONObject jsonObject = new JSONObject(checkUpdateResult);
            //是否需要下载
            mNeedUpdate = jsonObject.getString("need_update");
            //下载apk的url
            mUpdateUrl = jsonObject.getString("update_url");
            //下载提示消息
            mUpdateMsg = jsonObject.getString("update_msg");
            //回调方法
            mCallbackMethod = updateCallback;

            // need_update "Y" sends what 1 with arg1 10, "S" sends what 1 with arg1 13, and any
            // other value, for example "N", sends what 22. The comparison is case-sensitive, so
            // "y" falls to the last branch.
            if ("Y".equals(mNeedUpdate)) {
                //更新提示页面
                if (mUpdateMsg != null) {
                    handler.obtainMessage(1, 10, 0).sendToTarget();
                }
            } else if ("S".equals(mNeedUpdate)) {
                //手机系统不支持支付控件页面
                if (mUpdateMsg != null) {
                    handler.obtainMessage(1, 13, 0).sendToTarget();
                }
            } else {
                //若不需要更新，直接启动WEBVIEW
                handler.obtainMessage(22).sendToTarget();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设备ID类型
     *
     * @return idType
     */
    @JavascriptInterface
    public String getDeviceidType() {
        // This getter and each one through getLeosVersion return whatever DeviceInfo yields for
        // the activity, with no caching or change made here.
        return DeviceInfo.getIdType(activity);
    }

    /**
     * 获得IMEI
     *
     * @return imei
     */
    @JavascriptInterface
    public String getDeviceId() {
        return DeviceInfo.getDeviceId(activity);
    }

    /**
     * 获得IMSI
     *
     * @return imsi
     */
    @JavascriptInterface
    public String getSubscriberId() {
        return DeviceInfo.getImsi(activity);
    }

    /**
     * 获得手机型号
     *
     * @return mobileMode
     */
    @JavascriptInterface
    public String getDeviceModel() {
        return DeviceInfo.getModel(activity);
    }

    /**
     * 手机架构信息
     *
     * @return platFrom
     */
    @JavascriptInterface
    public String getLeosApiLevel() {
        return DeviceInfo.getBuildDisplay(activity);
    }

    /**
     * 获得手机语言
     *
     * @return mobileLanguage
     */
    @JavascriptInterface
    public String getLanguage() {
        return DeviceInfo.getLocale(activity);
    }

    /**
     * 设备类型
     *
     * @return deviceCategory
     */
    @JavascriptInterface
    public String getDeviceCategory() {
        return DeviceInfo.getSecondaryId(activity);
    }


    @JavascriptInterface
    public String getDeviceFamily() {
        return DeviceInfo.getTertiaryId(activity);
    }

    /**
     * 取得版本信息
     */
    @JavascriptInterface
    public String getLeosVersion() {
        return DeviceInfo.getOperatingVersion(activity);
    }

    /**
     * 获取包信息
     */
    @JavascriptInterface
    public String getPackageList() {
        StringBuffer packageList = new StringBuffer();
        // Flags 0 asks for no extra package details, only the basic PackageInfo with its
        // packageName.
        List<PackageInfo> packageInfo = activity.getPackageManager().getInstalledPackages(0);

        int applistSize = packageInfo.size();
        for (int i = 0; i < applistSize; i++) {
            PackageInfo tmpPackage = packageInfo.get(i);
            // A comma goes only between names, so packages a, b and c give "a,b,c", and an empty
            // list gives "".
            if (i > 0) {
                packageList.append(",");
            }
            packageList.append(tmpPackage.packageName);
        }
        return packageList.toString();
    }

    /**
     * 根据传入的源作为参数获得token数据
     *
     * @param refer
     * @param refresh
     * @param email
     * @param callbackName
     */
    @JavascriptInterface
    public void login(String refer, boolean refresh, String email, final String callbackName) {
        PsAuthenServiceL.OnAuthenListener listener = new PsAuthenServiceL.OnAuthenListener() {
            @Override
            public void onFinished(boolean success, String wsst) {
                Logger.debug(logTag, "login onFinished");
                // set wsst to cookie and notify webview
                CookieManager cookie = CookieManager.getInstance();
                // A null token leaves the cookies untouched, but the callback still runs;
                // concatenation turns a null wsst into the text 'null' in the script.
                if (null != wsst) {
                    // "payment" sets the cookie on Payment.baseUrl, and any other source sets it
                    // on RechargeActivity.lepayBaseUrl.
                    String url = "payment".equals(source) ? Payment.baseUrl : RechargeActivity.lepayBaseUrl;
                    cookie.setCookie(url, "lpsust=" + wsst);
                }
                Logger.debug(logTag, "load javascript:" + callbackName);
                // WebView must be driven from the UI thread, and nothing here fixes which thread
                // onFinished runs on, so the script call is posted through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // For callbackName "cb", success true and wsst "abc", this loads
                        // javascript:cb(true,'abc').
                        webView.loadUrl("javascript:" + callbackName + "(" + success + ",'" + wsst + "')");
                    }
                });
            }
        };
        // A null, empty or all-blank email uses the plain request; otherwise the email travels in
        // a Bundle under "username".
        if (null == email || email.trim().equals("")) {
            PsAuthenServiceL.getStData(activity, refer, listener, refresh);
        } else {
            Bundle data = new Bundle();
            data.putString("username", email);
            PsAuthenServiceL.getStData(activity, refer, listener, refresh, data);
        }
    }

    /**
     * 设置是否清空浏览器浏览痕迹
     *
     * @param clearHistory
     */
    @JavascriptInterface
    public void isClearHistory(boolean clearHistory) {
        // The flag is static, so the last call from any instance wins; nothing in this class reads
        // it.
        cleanHistory = clearHistory;
    }


    @JavascriptInterface
    public void loadUrl(String webUrl, String method) {
        // A null URL is a signal rather than a page: it sends what 15 when source is "payment" and
        // 24 otherwise.
        if (webUrl == null) {
            if ("payment".equals(source)) {
                handler.obtainMessage(15).sendToTarget();
            } else {
                handler.obtainMessage(24).sendToTarget();
            }
        } else {
            // Only "post" and "POST" choose POST; "Post", null or anything else loads the URL as a
            // GET.
            if ("post".equals(method) || "POST".equals(method)) {
                // 以"?"分隔地址与POST数据
                if (webUrl.indexOf("?") < 0) webUrl += "?";
                String url = webUrl.substring(0, webUrl.indexOf("?"));
                int length = webUrl.length();
                String data = webUrl.substring(webUrl.indexOf("?") + 1, length);
                webView.postUrl(url, EncodingUtils.getBytes(data, "utf-8"));
            } else {
                webView.loadUrl(webUrl);
            }
        }
    }

    /**
     * Each subclass decides what closing the window means for its own screen.
     */
    @JavascriptInterface
    public abstract void closeWindow();

    @JavascriptInterface
    public abstract void trade(String packageName, String packageType, String tradeCode, int partnerCode, String tradeData);

    @JavascriptInterface
    public abstract void showLoading(String message);

    @JavascriptInterface
    public abstract void hideLoading();
}
