package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the QQ / Sina sign-in page where no browser takes it; when the page goes to the login
 * screen's callback scheme, hands that URL to PsLoginActivity and closes.
 */
public class ThirdLoginWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PsLoginActivity.getIdentifier(this, "layout", "webview"));
        WebView webView = (WebView) findViewById(PsLoginActivity.getIdentifier(this, "id", "webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the callback URL; every other URL
                // loads as usual.
                return openCallback(url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** Hands a callback URL to the login screen; true when the URL was one. */
    boolean openCallback(String url) {
        // Only URLs that start with the package name followed by the fixed suffix count as
        // callbacks.
        if (url == null || !url.startsWith(getPackageName() + ".openapp.lenovoid")) {
            return false;
        }
        Intent intent = new Intent(this, PsLoginActivity.class);
        intent.setData(Uri.parse(url));
        // Reuses the running login screen and clears the screens above it, this one included; then
        // this screen finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        return true;
    }
}
