/*
 * Exposes JavaScript-callable methods for the WebView of a RechargeActivity, overriding the trade,
 * loading and close calls of SubmitInterface. trade stores the result-query URL from the trade
 * JSON in the static RechargeActivity.reloadUrl and starts the external trade service. When the
 * service answers, it appends the encoded result to that URL and loads it in the recharge WebView
 * if a network is connected. The loading methods share the static RechargeActivity.pageTitle with
 * the activity and post messages to recharge.handler.
 */
package com.lenovo.lsf.payment.inner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.payment.ApkInstallReceiver;
import com.lenovo.lsf.payment.RechargeActivity;
import com.lenovo.lsf.payment.SubmitInterface;
import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.trade.ITradeObserver;
import com.lenovo.lsf.trade.TradeServiceConnector;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSubmitInterface extends SubmitInterface {
	private RechargeActivity recharge;

	public RechargeSubmitInterface(Handler handler, RechargeActivity recharge,
			WebView webView) {
		super(handler, recharge, webView, "recharge");
		this.recharge = recharge;
	}

	/**
	 * 关闭该窗口
	 */
	@JavascriptInterface
	public void closeRechargeWindow(String industrySuccess,
			String industryRetMsg) {
		// Both arguments are ignored; unlike closeWindow, no result code is set before finishing.
		recharge.finish();
	}

	/**
	 * 关闭该窗口
	 */
	@JavascriptInterface
	@Override
	public void closeWindow() {
		// Result code 100 is set first, so it is in place when the activity finishes.
		recharge.setResultCode(100);
		recharge.finish();
	}

	@JavascriptInterface
	@Override
	public void trade(String packageName, String packageType,
			String tradeCode, int partnerCode, String tradeData) {
		Logger.debug(
				logTag,
				"package_name:" + packageName + ",package_type:" + packageType
						+ ",trade_code:" + tradeCode + ",partner_code:"
						+ partnerCode + ",trade_data:" + tradeData);
		// Clears the static ApkInstallReceiver.newApkInstalled flag at the start of every trade,
		// then posts what 1 with arg1 8; dialog 8 is removed when a non-null result arrives.
		ApkInstallReceiver.newApkInstalled = false;
		recharge.handler.obtainMessage(1,
				8, 0).sendToTarget();

		// 获取支付结果的url，之后拼接交易服务返回的结果
		try {
			// Bad JSON or a missing queryPayResultUrl is only printed and leaves reloadUrl at its
			// previous value; the one-argument decode uses the platform charset.
			JSONObject jsonObject = new JSONObject(tradeData);
			RechargeActivity.reloadUrl = jsonObject.getString("queryPayResultUrl");
			if (RechargeActivity.reloadUrl != null) {
				RechargeActivity.reloadUrl = URLDecoder.decode(RechargeActivity.reloadUrl);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		TradeServiceConnector.startPay(recharge, packageName, packageType,
				tradeCode, partnerCode, tradeData,
				new ITradeObserver.Stub() {
					@Override
					public void notifyResult(final String tradeSuccessful,
							final String resultString) throws RemoteException {
						// A null resultString is ignored: dialog 8 stays, and nothing loads.
						if (resultString != null) {
							recharge.removeDialog(8);
							ConnectivityManager cm = (ConnectivityManager) recharge
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
							// Without a connected network only a toast is shown, and the result is
							// not appended to reloadUrl.
							if (netWorkInfo != null
									&& netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
								// nextTitle is set to the recharge-result progress text before the
								// result page loads.
								recharge.nextTitle = recharge
										.getString(ResourceIds
												.getRechargeResultProgressMsg());
								try {
									// The result is URL-encoded as UTF-8 and appended, so a result
									// "a b" adds "a+b".
									RechargeActivity.reloadUrl += URLEncoder.encode(
											resultString,
											"utf-8");
								} catch (UnsupportedEncodingException e) {
									// encount exception, should not happen
								}
								recharge.webView.loadUrl(RechargeActivity.reloadUrl);
							} else {
								Toast.makeText(
										recharge,
										recharge.getResources()
												.getString(
														ResourceIds
																.getRechargeNetworkBreakMsg()),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, null);
	}

	/**
	 * 显示标题及正在加载框
	 */
	@JavascriptInterface
	@Override
	public void showLoading(String message) {
		Logger.debug(logTag, "SubmitInterface.showLoading()" + "message = "
				+ message);
		// Null or blank messages keep the previous pageTitle; only other text replaces it.
		if (message != null && !message.trim().equals("")) {
			RechargeActivity.pageTitle = message;
		}
		recharge.handler.obtainMessage(1,
				9, 0).sendToTarget();
	}

	/**
	 * 隐藏正在加载框
	 */
	@JavascriptInterface
	@Override
	public void hideLoading() {
		Logger.debug(logTag, "SubmitInterface.hideLoading()");
		recharge.handler.obtainMessage(2,
				9, 0).sendToTarget();
		// After the hide message is posted, pageTitle is reset to the default progress text, so a
		// later showLoading with a blank message shows that default.
		RechargeActivity.pageTitle = recharge.getString(ResourceIds
				.getDefaultProgressMsg());
	}
}
