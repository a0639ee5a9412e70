/*
 * Exposes JavaScript-callable methods that let pages in the payment WebView drive the Payment
 * activity. Many methods only log and post a numbered message to payment.messageHandler. Others
 * write shared fields on Payment, such as urlFilter, currentUrl-based reloads, queryPayResultUrl
 * and the static loadingMessage. The trade method is the longest path. It stores the result-query
 * URL from the trade JSON and starts the external trade service. When the service answers, it
 * appends the encoded result to that URL and fetches it, sending the answer to handlePayResult or
 * to a network-break message.
 */
package com.lenovo.lsf.payment.inner;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.PaymentService;
import com.lenovo.lsf.payment.RechargeActivity;
import com.lenovo.lsf.payment.SubmitInterface;
import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.payment.util.Pay;
import com.lenovo.lsf.trade.ITradeObserver;
import com.lenovo.lsf.trade.TradeServiceConnector;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSubmitInterface extends SubmitInterface {

	private Payment payment;

	/**
	 * Keeps its own typed Payment reference besides the one given to the superclass, because the
	 * methods below use Payment-specific fields and calls.
	 */
	public PaymentSubmitInterface(Handler handler, Payment payment,
			WebView webView) {
		super(handler, payment, webView, "payment");
		this.payment = payment;
	}

	@JavascriptInterface
	public void getLpsust() {
		Logger.debug(logTag, "SubmitInterface.getLpsust()");
		// Once a result has been received, later calls from the page are ignored and message 7 is
		// not posted.
		if (payment.resultReceived)
			return;
		payment.messageHandler.obtainMessage(7)
				.sendToTarget();
	}

	/**
	 * 设置允许在当前WebView中加载的URL过滤规则
	 * 
	 * @param urlFilters
	 *            数组格式：urlFilters[0]、urlFilters[1]…
	 * @return 数组非空时返回true, 否则返回false
	 */
	@JavascriptInterface
	public boolean setURLFilter(String[] urlFilters) {
		Logger.debug(logTag, "SubmitInterface.setURLFilter()");
		boolean result = false;
		// A null or empty array leaves the existing urlFilter unchanged and returns false.
		if (urlFilters != null && urlFilters.length > 0) {
			result = true;
			Logger.debug(logTag, "filters = "
					+ Arrays.asList(urlFilters).toString());
			// Joins the entries with '|' into one regular-expression alternation, which
			// PaymentWebViewClient tests with String.matches. For {"a.*","b.*"} the loop builds
			// "a.*|b.*|", and deleteCharAt drops the trailing bar, giving "a.*|b.*".
			StringBuffer filter = new StringBuffer();
			for (String item : urlFilters) {
				filter.append(item).append("|");
			}
			payment.urlFilter = filter.deleteCharAt(filter.length() - 1)
					.toString();
			Logger.debug(logTag, "urlFilter = " + payment.urlFilter);
		}
		return result;
	}

	/**
	 * 显示正在加载框, 可以指定显示文字
	 * 
	 * @param message
	 *            显示文字
	 */
	@JavascriptInterface
	@Override
	public void showLoading(String message) {
		Logger.debug(logTag, "SubmitInterface.showLoading()");
		Logger.debug(logTag, "message = " + message);
		// The text is stored in the static Payment.loadingMessage. The posted message carries only
		// what 1 and arg1 23, which hideLoading pairs with what 2.
		Payment.loadingMessage = message;
		payment.messageHandler.obtainMessage(1,
				23, 0).sendToTarget();
	}

	/**
	 * 隐藏正在加载框
	 */
	@JavascriptInterface
	@Override
	public void hideLoading() {
		Logger.debug(logTag, "SubmitInterface.hideLoading()");
		payment.messageHandler.obtainMessage(2,
				23, 0).sendToTarget();
	}

	/**
	 * 显示title
	 * 
	 * @param title
	 *            标题
	 */
	@JavascriptInterface
	public void setTitle(String title) {
		Logger.debug(logTag, "SubmitInterface.setTitle()");
		Logger.debug(logTag, "title = " + title);
		// The title travels as the message's obj, with both args 0.
		payment.messageHandler.obtainMessage(11, 0, 0,
				title).sendToTarget();
	}

	@JavascriptInterface
	public void openWebActivity(String url) {
		Logger.debug(logTag, "SubmitInterface.openWebActivity()");
		Logger.debug(logTag, "url = " + url);

	}

	/**
	 * Reloads the current url.
	 * 
	 * @return always true.
	 */
	@JavascriptInterface
	public boolean refresh() {
		Logger.debug(logTag, "SubmitInterface.refresh()");
		Logger.debug(logTag, "refresh url = " + payment.currentUrl);
		// currentUrl is the last URL seen by PaymentWebViewClient.shouldOverrideUrlLoading. If it
		// or the WebView is null, nothing reloads, yet true is still returned.
		if (payment.currentUrl != null && payment.webView != null) {
			payment.webView.loadUrl(payment.currentUrl);
		}
		return true;
	}

	/**
	 * 检测页面显示模式
	 * 
	 * @param windowMode
	 *            参数取值: wap|3g|net wap模式: 当参数为wap时 3g模式: 参数为3g net模式: 当参数为net时
	 * @return 参数为wap或net时返回true, 否则返回false
	 */
	@JavascriptInterface
	public boolean changeWap(String windowMode) {
		Logger.debug(logTag, "SubmitInterface.changeWap()");
		Logger.debug(logTag, "flag = " + windowMode);
		// Only the exact strings "wap" and "net" give true. "3g", any other text and null give
		// false, since equals is called on the literals.
		return "wap".equals(windowMode)
				|| "net".equals(windowMode);
	}

	/**
	 * Hands the query and key over to the payment activity.
	 */
	@JavascriptInterface
	public void submit(String lpsust, String key) {
		Logger.debug(logTag, "SubmitInterface.submit()");
		Logger.debug(logTag, "query = " + lpsust);
		// Only a fixed mask is logged in place of the key.
		Logger.debug(logTag, "passWord = ******");
		payment.submitQuery(lpsust, key);
	}

	/**
	 * 调用交易服务进行支付
	 * 
	 * @param tradeData
	 *            交易信息参数组(json格式)
	 */
	@JavascriptInterface
	@Override
	public void trade(String packageName, String packageType,
			String tradeCode, int partnerCode, String tradeData) {
		Logger.debug(logTag, "payment trade start");
		// Posts what 1 with arg1 7 as the trade starts; the observer below removes dialog 7 when a
		// non-null result arrives.
		payment.messageHandler.obtainMessage(
				1,
				7, 0).sendToTarget();
		// 获取支付结果的url，之后拼接交易服务返回的结果
		try {
			// If tradeData is not JSON or lacks queryPayResultUrl, the exception is only printed,
			// and queryPayResultUrl keeps whatever value it already had.
			JSONObject jsonObject = new JSONObject(tradeData);
			payment.queryPayResultUrl = jsonObject
					.getString("queryPayResultUrl");
			if (payment.queryPayResultUrl != null) {
				// The one-argument URLDecoder.decode uses the platform default charset.
				payment.queryPayResultUrl = URLDecoder
						.decode(payment.queryPayResultUrl);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		TradeServiceConnector.startPay(payment, packageName, packageType,
				tradeCode, partnerCode, tradeData,
				new ITradeObserver.Stub() {

					@Override
					public void notifyResult(final String tradeSuccessful,
							final String resultString) throws RemoteException {
						try {
							// A non-null result is URL-encoded as UTF-8 and appended to the
							// decoded query URL. For example, a base ending in "result=" plus the
							// result "a b" gives "...result=a+b". A null result instead posts
							// message 3 with a Pay("U", ...) holding the network-break text.
							if (resultString != null) {
								Payment.unionRequestData = resultString;
								payment.removeDialog(7);
								Logger.debug(logTag,
										"1------" + payment.queryPayResultUrl);
								payment.queryPayResultUrl += URLEncoder.encode(
										resultString,
										"utf-8");
								Logger.debug(logTag,
										"2------" + payment.queryPayResultUrl);
								Payment.unionRequestData = "";
								Logger.debug(logTag, "unionPayRequestData:"
										+ Payment.unionRequestData);
								// Fetches the built URL with method code 2 and the pay-result
								// progress text; the null argument and the final true go to
								// executeHttpMethod as given. Its PayCallback reports a network
								// break as message 3 with Pay("U", ...), and any other outcome
								// goes to payment.handlePayResult.
								payment.urlLoader.executeHttpMethod(payment,
										payment.queryPayResultUrl,
										2, null, payment
												.getString(ResourceIds
														.getPayResultProgressMsg()),
										new PayCallback() {

											@Override
											public void onNetworkBreak(
													String errorMessage) {
												Logger.debug(logTag,
														"payUnion NETWORK_BREAK");
												payment.messageHandler
														.obtainMessage(
																3,
																new Pay(
																		"U",
																		payment.getString(ResourceIds
																				.getNetworkBreakMsg())))
														.sendToTarget();
											}

											@Override
											public void onPayResult(
													int resultCode,
													String resultString) {
												payment.handlePayResult(
														resultCode,
														resultString);
											}
										}, true);
							} else {
								Logger.debug(logTag, "resultString is null");
								payment.messageHandler
										.obtainMessage(
												3,
												new Pay(
														"U",
														payment.getString(ResourceIds
																.getNetworkBreakMsg())))
										.sendToTarget();
							}
						} catch (UnsupportedEncodingException e) {
							// UTF-8 is a charset every Java platform must support, but the checked
							// exception is still handled by posting the same network-break message
							// as the null case.
							Logger.debug(logTag, "UnsupportedEncodingException---"+e.toString());
							payment.messageHandler
							.obtainMessage(
									3,
									new Pay(
											"U",
											payment.getString(ResourceIds
													.getNetworkBreakMsg())))
							.sendToTarget();
						}
					}

				}, null);

	}

	/**
	 * 设置支付结果并关闭该窗口
	 */
	@JavascriptInterface
	public void setResult(String resultXml) {
		Logger.debug(logTag, "SubmitInterface.setResult()");
		Logger.debug(logTag, "xmlString=" + resultXml);
		// setResult passes mode 1 and then closes the activity, whereas setResult2 passes mode 2
		// and leaves it open.
		payment.setPayResult(resultXml, 1);
		payment.finish();
	}

	/**
	 * 设置支付结果
	 */
	@JavascriptInterface
	public void setResult2(String resultXml) {
		Logger.debug(logTag, "SubmitInterface.setResult2()");
		Logger.debug(logTag, "xmlString=" + resultXml);
		payment.setPayResult(resultXml, 2);
	}

	/**
	 * 关闭该窗口
	 */
	@JavascriptInterface
	public void close() {
		Logger.debug(logTag, "SubmitInterface.close()");
		payment.finish();
	}

	/**
	 * 提示消息
	 */
	@JavascriptInterface
	public void onMessage(String message) {
		Logger.debug(logTag, "SubmitInterface.onMessage()");
		Logger.debug(logTag, "message=" + message);
		Toast.makeText(payment, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 关闭该窗口
	 */
	@JavascriptInterface
	@Override
	public void closeWindow() {
		Logger.debug(logTag, "SubmitInterface.closeWindow()");
		// Any pending pay result is handed to PaymentService before finishing; close() finishes
		// without this step.
		if (payment.pendingPay != null) {
			PaymentService.notifyPayResult(payment.pendingPay);
		}
		payment.finish();
	}

	@JavascriptInterface
	public void beginToRecharge(String jsonStr) {
		// 打开充值页面
		Intent intent = new Intent(payment, RechargeActivity.class);
		// jsonStr is parsed as a Uri and carried as the intent data. setPackage limits resolution
		// to this application's own package.
		intent.setData(Uri.parse(jsonStr));
		intent.setPackage(payment.getApplicationContext().getApplicationInfo().packageName);
		// The request code 100 goes both into the extras and to startActivityForResult.
		intent.putExtra("requestCode", 100);
		payment.startActivityForResult(intent, 100);
		
		// Then posts the same what 2, arg1 9 message that hideTransitionDialog sends.
		payment.messageHandler.obtainMessage(2,
				9, 0).sendToTarget();
	}

	/**
	 * 显示过渡dialog
	 **/
	@JavascriptInterface
	public void showTransitionDialog() {
		// Uses what 1 and 2 with arg1 9, where showLoading and hideLoading use arg1 23.
		payment.messageHandler.obtainMessage(1,
				9, 0).sendToTarget();
	}

	/*
	 * 关闭过渡dialog
	 */
	@JavascriptInterface
	public void hideTransitionDialog() {
		payment.messageHandler.obtainMessage(2,
				9, 0).sendToTarget();
	}

}
