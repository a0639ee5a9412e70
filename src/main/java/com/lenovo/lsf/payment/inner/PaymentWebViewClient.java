/*
 * Controls navigation and error handling for the WebView of a Payment activity. Link navigation
 * goes through shouldOverrideUrlLoading, which always returns true and loads accepted URLs itself.
 * It keeps a URL in the WebView or sends it to the system browser, using either the regex set by
 * PaymentSubmitInterface.setURLFilter or, when none is set, a built-in list of page names on
 * Payment.baseUrl plus the configured pay-mode URL. Load errors, HTTP authentication requests and
 * SSL errors become handler messages, toasts or a cancelled load.
 */
package com.lenovo.lsf.payment.inner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.SubmitInterface;
import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.payment.util.Pay;
import com.lenovo.lsf.payment.util.PayMiscUtil;

public class PaymentWebViewClient extends WebViewClient {

	private Payment payment;

	public PaymentWebViewClient(Payment payment) {
		this.payment = payment;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
		Logger.error("PAY_APK", "receive server reponse 401 !!!");
		Logger.debug("PAY_APK",
				"401:" + PayMiscUtil.maskUrlParam(payment.webView.getUrl()));

		// Stores the no-account text in the static Payment.errorMessage and posts what 10; the
		// message itself carries no text.
		Payment.errorMessage = payment.getResources().getString(
				ResourceIds.getNoAccountInfoMsg());
		payment.messageHandler.obtainMessage(
				10).sendToTarget();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Each finished page resets the title to the app-name resource.
		payment.setTitle(ResourceIds.getPaymentAppNameRes());// 设置起始标题
		 // SubmitInterface.cleanHistory is a one-shot flag: the first page that finishes after it
		 // is set clears the back history, and then the flag is reset.
		 if (SubmitInterface.cleanHistory){
		 view.clearHistory();
		 SubmitInterface.cleanHistory=false;
		 }
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		ConnectivityManager cm = (ConnectivityManager) payment
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
		// The toast appears only when there is no active network; the error message below is
		// posted in either case.
		if (netWorkInfo != null) {
			Logger.debug("\u7f51\u7d61\u72b6\u592a:", netWorkInfo.toString());
		} else {
			Toast.makeText(
					payment,
					payment.getResources().getString(
							ResourceIds.getNetworkBreakFailureMsg()),
					Toast.LENGTH_LONG).show();
			Logger.debug("\u7f51\u7d61\u72b6\u592a:", "NetWorkInfo is null");
		}
		Logger.debug("PAY_APK",
				"WebView.onReceivedError()====errorCode===>" + errorCode
						+ "====description=====" + description + "=====failingUrl====" + failingUrl);
		// Posts what 3 with arg1 and arg2 both 1 and a Pay("U", ...) holding the network-break
		// text, so every load error takes the same path as a broken network.
		payment.messageHandler
				.obtainMessage(
						3,
						1,
						1,
						new Pay("U", payment
								.getString(ResourceIds.getNetworkBreakMsg())))
				.sendToTarget();

	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Every SSL error cancels the load; this client never proceeds past a certificate error.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		ConnectivityManager cm = (ConnectivityManager) payment
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
		// Without a connected network only a toast is shown. Because true is still returned, the
		// WebView does not load the URL either.
		if (netWorkInfo != null
				&& netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
			Logger.debug("PAY_APK",
					"shouldOverrideUrlLoading---url:"
							+ PayMiscUtil.maskUrlParam(url));
			// Records the URL for PaymentSubmitInterface.refresh before any branch runs, mailto
			// links included.
			payment.currentUrl = url;
			if (url.startsWith("mailto:")) {

				Intent mailIntent = new Intent();
				mailIntent.setAction(Intent.ACTION_SENDTO);
				mailIntent.setData(Uri.parse(url));
				try {
					payment.startActivity(mailIntent);
				} catch (ActivityNotFoundException ex) {
					Logger.error("PAY_APK", "mail to exception", ex);
				}
				// The activity finishes after a mailto link whether or not an email app was found.
				payment.finish();
			} else {
				int urlEndIndex = url.indexOf("?");
				String pageName = null;
				if (urlEndIndex > 0) {
					pageName = url.substring(0, urlEndIndex);
					int startIndex = pageName.lastIndexOf("/") + 1;
					if (startIndex > 0) {
						pageName = pageName.substring(startIndex);
					}
				}
				Logger.debug("PAY_APK", "temp = " + pageName);
				Logger.debug("PAY_APK", "urlFilter = " + payment.urlFilter);
				// With no filter from setURLFilter, a URL stays in the WebView if it starts with
				// Payment.baseUrl and its page name is on the built-in list, or if it starts with
				// the pay-mode URL; anything else opens in the system browser. Once a filter is
				// set, it replaces this test entirely: the whole URL must match the joined regex,
				// or the browser opens it.
				if (payment.urlFilter == null) {
					// 支付服务器上路径最后一段是否为支付相关页面
					boolean lpsEnvironment = false;
					// String.matches requires the whole page name to equal one alternative, and
					// each '.' in the list matches any character.
					if (null == pageName || !url.startsWith(Payment.baseUrl))
						lpsEnvironment = false;
					else
						lpsEnvironment = pageName
								.matches("wm_trustpay_manage.cgi|stdSignAgreement.htm|payMode.do|gateway.do|acceptOrder.do|exterfaceAssign.htm|returnUrl.htm"
										+ "|receiveBindNotify.do|mobilegateway|payment|accountmanager|alipaySignManage|tenpaySignManage|gateway.do|lepayorder"
										+ "|wm_static_page.cgi|wm_trustpay_modify.cgi");

					// check if there is a payMode url
					if (Payment.payModeUrl == null) {
						Logger.debug("PAY_APK", "shouldOverrideUrlLoading");
						// The pay-mode URL is read from config key URL_PAY_MODE on first need and
						// cached in a static field for later calls.
						Payment.payModeUrl = payment
								.getConfigValue("URL_PAY_MODE");
					}
					// The single '|' evaluates both tests, so startsWith runs even when
					// lpsEnvironment is already true.
					if (lpsEnvironment|url.startsWith(Payment.payModeUrl)) {
						Logger.debug("PAY_APK", "loadUrl****="+PayMiscUtil.maskUrlParam(url));
						if (payment.webView != null) {
							payment.webView.loadUrl(url);
						} 
					} else {
						// 跳转到系统的默认浏览器访问第三方地址
						PayMiscUtil.openInBrowser(payment, url);
					}
				} else if (url.matches(payment.urlFilter) && payment.webView != null) {
					Logger.debug("PAY_APK",
							"~!loadUrl="+PayMiscUtil.maskUrlParam(url));
					payment.webView.loadUrl(url);

				} else {
					PayMiscUtil.openInBrowser(payment, url);
				}
			}
		} else {
			Toast.makeText(
					payment,
					payment.getResources().getString(
							ResourceIds.getNetworkBreakFailureMsg()),
					Toast.LENGTH_LONG).show();
		}
		return true;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		Logger.debug("PAY_APK", "onLoadResource url:" + url);
		super.onLoadResource(view, url);

	}
}
