/*
 * Sends GET or POST requests on a background thread with device info in a Cookie header, then
 * reports the status and body, or a network error, to a PayCallback. Before each request, a
 * loading message is stored in Payment or RechargeActivity static fields chosen by payType. A 401
 * stores a no-account message, sends handler message 10 and skips the callback. refreshCookies
 * copies the same device-info entries into the WebView CookieManager under the base URL chosen by
 * payType.
 */
package com.lenovo.lsf.payment;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;

import com.lenovo.lsf.payment.inner.PayCallback;
import com.lenovo.lsf.payment.res.ResourceIds;
import com.lenovo.lsf.payment.util.HttpClientFactory;
import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.payment.util.MobileInfoCollector;
import com.lenovo.lsf.payment.util.PayMiscUtil;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebClient {
	Handler handler;
    private String TAG = "PAY_APK";
	String payType;
	Context context;

	public WebClient(Context context, Handler handler, String paytype) {
		this.handler = handler;
		this.payType = paytype;
		this.context = context;
        Logger.log(TAG,"mpaytype=========:" + payType);
	}

	/**
	 * A null msg falls back to the default progress string. When isPostData is set, message 1/9 is
	 * sent before the thread starts and 2/9 from the finally block. Those two stay paired on
	 * success, failure and the 401 return.
	 */
	public void executeHttpMethod(final Context context, final String url,
			final int method, final HttpEntity entity, final String msg,
			final PayCallback callback, final boolean isPostData) {

        Logger.log(TAG,"WebClientMethod executeHttpMethod mpaytype:"+payType);
		if (msg != null){
			if (payType.equals("payment")) {
				Payment.loadingMessage = msg;
			} else {
				RechargeActivity.pageTitle = msg;
			}
		
		} else {
			if (payType.equals("payment")) {
				Payment.loadingMessage = this.context.getString(ResourceIds.getDefaultProgressMsg());
			} else {
				RechargeActivity.pageTitle = this.context.getString(ResourceIds.getDefaultProgressMsg());
			}
		}

		if (isPostData)
			handler.obtainMessage(1, 9, 0).sendToTarget();

        Logger.log(TAG,"uri:" + url);
		new Thread() {

			public void run() {
				String errMsg = null;
				boolean isNetworkBreak = false;
				int code = -1;
				String body = null;
                Logger.log(TAG,"uri:" + url);
				HttpUriRequest req = null;
				// Only method 2 selects GET; any other value builds a POST. The entity is attached
				// only to a POST.
				switch (method) {
				case 2:
					req = new HttpGet(url);
					break;
				default:
					req = new HttpPost(url);
					break;
				}
				if (entity != null && req instanceof HttpPost) {
					((HttpPost) req).setEntity(entity);
				}

				DefaultHttpClient client = HttpClientFactory.createHttpClient(context, null);

				try {
					req.addHeader(
							"Cookie",
							new MobileInfoCollector(context)
									.joinMobileInfo("; "));

					Uri info = Uri.parse(url);
                    Logger.log(TAG,"executeHttpMethod.url=" + url);
					int port = info.getPort() > 0 ? info.getPort() : 80;
					if (info.getPort() <= 0 && "https".equalsIgnoreCase(info.getScheme())) {
						port = 443;
					}
					HttpHost host = new HttpHost(info.getHost(), port,
							info.getScheme());

                    Logger.log(TAG,"~~~~~~~~~~~~~"+"host: " + info.getHost());
                    Logger.log(TAG,"~~~~~~~~~~~"+"scheme: " + info.getScheme());
				
					HttpResponse resp = client.execute(host, req);
					Logger.log(TAG,"====================================");
					code = resp.getStatusLine().getStatusCode();
					body = EntityUtils.toString(resp.getEntity());
                    Logger.log(TAG,"executeHttpMethod.resCode=" + code);
                    Logger.log(TAG,"executeHttpMethod.resBody=" + body);
					if (code == 401) {
						String noAccountMsg  = WebClient.this.context.getResources().getString(ResourceIds.getNoAccountInfoMsg());
						if (payType.equals("payment")) {
							Payment.unauthorizedMessage = noAccountMsg;
							handler.obtainMessage(10)
									.sendToTarget();
						} else {
							RechargeActivity.lastUrl = noAccountMsg;
							handler.obtainMessage(10)
									.sendToTarget();
						}
						// Returning here still runs the finally block, so the connection shutdown
						// and message 2/9 still happen, but no callback is made.
						return;
					}

				} catch (Exception e) {
					// Any exception in the try block counts as a network break, including one
					// thrown while building the Cookie header. A timeout gets a localized message,
					// and any other exception gets its toString().
					isNetworkBreak = true;
					if (e instanceof SocketTimeoutException) {
						errMsg = context
								.getString(ResourceIds.getConnectionTimeoutMsg());
					} else {
						errMsg = e.toString();
					}
				} finally {
					if (isPostData)
						handler.obtainMessage(2, 9, 0).sendToTarget();
					if (null != client) {
						// Shutting down the connection manager on every path means each request
						// uses its own client.
						client.getConnectionManager().shutdown();
					}
				}

				// report the result to the callback
				if (isNetworkBreak) {
					if (null != callback) {
						callback.onNetworkBreak(errMsg);
					}
				} else {
					if (null != callback) {
						callback.onPayResult(code, body);
					}
				}
			}

		}.start();
	}

    public void refreshCookies(MobileInfoCollector mic) {
        Logger
            .log(TAG,
                "Javascript invoke rechargeActivity"
                        + " freshCookie mpaytype:" + payType);
        String lpsust = PaymentService.getStToken(context);
        Logger.log(TAG,"lpsust=========:"+PayMiscUtil.maskString(lpsust));
        Logger.log(TAG,"mpaytype=========:" + payType);
        String baseUrl = "";
        // "payment".equals lets a null payType fall through to the recharge base URL.
        if("payment".equals(payType)){
              baseUrl = Payment.baseUrl;
        }else{
              baseUrl = RechargeActivity.lepayBaseUrl;
        }
        // Set Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        Logger.log(TAG,"BASE_URL:"+baseUrl);
        List<String> cookies = mic.getMobileInfoList();
        // Each entry is set with its own setCookie call under the same base URL.
        for (String cookie : cookies) {
        	cookieManager.setCookie(baseUrl, cookie);
        }
	}
}
