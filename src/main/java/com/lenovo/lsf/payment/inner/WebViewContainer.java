/*
 * Builds a vertical LinearLayout holding one WebView, created with the same Context and sized to
 * fill the container; the WebView is a public field so callers reach it directly.
 */
package com.lenovo.lsf.payment.inner;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class WebViewContainer extends LinearLayout {
	public WebView webView;
	public WebViewContainer(Context context) {
		super(context);
		this.webView=new WebView(context);
		LinearLayout.LayoutParams paymentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(webView, paymentParams);
	}
	
}
