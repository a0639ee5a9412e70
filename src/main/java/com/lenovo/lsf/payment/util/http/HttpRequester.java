/*
 * Performs a blocking HTTP GET and packs the status code and body text into an HttpResult, holding
 * a partial wake lock so the CPU stays awake for the whole exchange. Each call builds a fresh
 * client with connect and read timeouts and redirect following, and shuts down its connection
 * manager on both the success path and the failure path. Any exception yields a result with the
 * default status of -1, an empty body and a reader over that empty string, so the body and reader
 * are never null afterwards.
 */
package com.lenovo.lsf.payment.util.http;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * http请求类
 */
public class HttpRequester {
    public HttpRequester(boolean https) {
    }

    public HttpResult fetch(Context context, String url) {
        HttpResult result = new HttpResult();
        Log.i("PAY_APK", "URL: " + url.replace("https://", "http://"));

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "PushSetting");
        // Acquired before any network work and released only after the try block, so both the
        // success path and the caught-exception path reach the release.
        wl.acquire();
        DefaultHttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Both timeouts are in milliseconds: 10000 allows ten seconds to connect and ten
            // seconds without data between reads.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            HttpClientParams.setRedirecting(httpParameters, true);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);

            int statusCode = response.getStatusLine().getStatusCode();
            String responsebody = null;

            Log.i("PAY_APK", "ResponseCode: " + String.valueOf(statusCode));

            HttpEntity entity = response.getEntity();
            responsebody = EntityUtils.toString(entity);
            Log.i("PAY_APK", "Responsebody: " + responsebody);
            httpclient.getConnectionManager().shutdown();

            result.statusCode = statusCode;
            result.body = responsebody;
            // The reader is built over the same text stored in body, so either form can be read.
            result.reader = new StringReader(responsebody);

        } catch (Exception e) {
            Log.i("PAY_APK", "PsPushHttpRequest.executeHttpGet() Exception");
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
            result.body = "";
            result.reader = new StringReader("");
        }
        wl.release();
        return result;
    }
}
