/*
 * Sends HTTP and HTTPS GET and POST requests and packs each outcome into a PsPushHttpReturn for
 * the caller to read. The plain methods and the byte-stream method build a DefaultHttpClient with
 * fixed timeouts and shut its connection manager down after the body is read. The two HTTPS
 * methods use AndroidHttpClient and close it in a finally block. They hand the request to
 * executeHttpPost or executeHttpGet instead when the active network looks like a WAP mobile link
 * or when isSSL is false. Exceptions raised while requesting are caught inside each method and
 * come back as a negative or default code with an empty body, or as a one-byte stream.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class PsPushHttpRequest {
	static final String TAG = "RK_PUSHSDK";
    /**
     * 10000 ms, used as both the connect timeout and the socket read timeout on the
     * DefaultHttpClient paths. The AndroidHttpClient paths do not apply it.
     */
    private static final int DEFAULTTIMEOUT = 10*1000;
    
    /**
     * Read by both HTTPS methods. While it is false they route through the DefaultHttpClient
     * methods with the same URL.
     */
    private static boolean isSSL = true;

	public PsPushHttpRequest(boolean isPost) {
	}

	/**
	 * Posts params as a string entity under the given Content-Type header and follows redirects.
	 * On success code holds the HTTP status, body holds the response text and reader wraps the
	 * same text. On an exception code keeps its default of -1 and body is empty.
	 */
	public PsPushHttpReturn executeHttpPost(Context context,String url, String params, String contentType) {
        DefaultHttpClient httpclient = null;
        PsPushHttpReturn pphr = new PsPushHttpReturn();
        if (DebugLog.getDebugLevel(context) > 0) {
        Log.i(TAG, "URL: "+url);
        // Parameters are logged only at a debug level above zero, and only when they contain
        // neither "password=" nor "onekpass=", so credential fields stay out of the log.
        if ((params != null) && (!params.contains("password=")) && (!params.contains("onekpass=")))
        Log.i(TAG, "POST: "+params);
        }
        try {
			// Spaces become %20 in both URL and params before sending, so "a b" is sent as
			// "a%20b". Other characters are left as given.
			url = url.replaceAll(" ", "%20");
			params = params.replaceAll(" ", "%20");
			HttpParams httpparam = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpparam, DEFAULTTIMEOUT);
            HttpConnectionParams.setSoTimeout(httpparam, DEFAULTTIMEOUT);
            HttpClientParams.setRedirecting(httpparam, true);
            httpclient = new DefaultHttpClient(httpparam);
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Content-Type", contentType);
            httppost.setEntity(new StringEntity(params));
    		HttpResponse res = httpclient.execute(httppost);
    		int iCode = res.getStatusLine().getStatusCode();
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "ResponseCode: "+String.valueOf(iCode));
    		}
    		// The entity is read fully into a String before the connection manager is shut down,
    		// because shutting down first would close the connection the body is still read from.
    		String body = EntityUtils.toString(res.getEntity());
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "Responsebody: "+body);
    		}
    		httpclient.getConnectionManager().shutdown();
    		
    		pphr.code = iCode;
    		pphr.body = body;
            pphr.reader = new StringReader(body);		
        } catch (Exception e) {
            Log.i(TAG, "PsPushHttpRequest.executeHttpPost() Exception : "+e.getMessage());
            // httpclient is still null when the failure happens before it is built, hence the
            // check. Body and reader are set to empty values so callers can read them without a
            // null check.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
            pphr.body = "";
            pphr.reader = new StringReader("");
        }
        return pphr;
	}
    
    /**
     * Same flow as executeHttpPost but without a request body. A failure leaves code at -1 and
     * body empty.
     */
    public PsPushHttpReturn executeHttpGet(Context context, String url) {
        DefaultHttpClient httpclient = null;
        PsPushHttpReturn pphr = new PsPushHttpReturn();
        if (DebugLog.getDebugLevel(context) > 0) {
        Log.i(TAG, "URL: "+url);
        }
        try {
			url = url.replaceAll(" ", "%20");
			HttpParams httpparam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpparam, DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpparam, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpparam, true);
			httpclient = new DefaultHttpClient(httpparam);
            HttpGet httpget = new HttpGet(url);	
    		HttpResponse res = httpclient.execute(httpget);
    		int iCode = res.getStatusLine().getStatusCode();
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "ResponseCode: "+String.valueOf(iCode));
    		}
    		String body = EntityUtils.toString(res.getEntity());
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "Responsebody: "+body);
    		}
    		httpclient.getConnectionManager().shutdown();
    		
    		pphr.code = iCode;
    		pphr.body = body;
            pphr.reader = new StringReader(body);		
        } catch (Exception e) {
            Log.i(TAG, "PsPushHttpRequest.executeHttpGet() Exception : "+e.getMessage());
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
            pphr.body = "";
            pphr.reader = new StringReader("");
        }
        return pphr;
	}
    
    public PsPushHttpReturn executeHttpGetInputStream(Context context, String url) {
        DefaultHttpClient httpclient = null;
        PsPushHttpReturn pphr = new PsPushHttpReturn();
        // Code starts at -1 here and changes only once a response arrives. On success it holds the
        // HTTP status and stream wraps the raw response bytes.
        pphr.code = -1;
        if (DebugLog.getDebugLevel(context) > 0) {
        Log.i(TAG, "URL: "+url);
        }
        try {
			url = url.replaceAll(" ", "%20");
			HttpParams httpparam = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpparam, DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpparam, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpparam, true);
			httpclient = new DefaultHttpClient(httpparam);
            HttpGet httpget = new HttpGet(url);	
    		HttpResponse res = httpclient.execute(httpget);
    		int iCode = res.getStatusLine().getStatusCode();
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "ResponseCode: "+String.valueOf(iCode));
    		}
    		byte[] bytes = EntityUtils.toByteArray(res.getEntity());
    		httpclient.getConnectionManager().shutdown();
    		
    		pphr.code = iCode;
            pphr.stream = new ByteArrayInputStream(bytes);		
        } catch (Exception e) {
            Log.i(TAG, "PsPushHttpRequest.executeHttpGetInputStream() Exception :"+e.getMessage());
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
            // On failure the stream holds a single zero byte rather than nothing, while code stays
            // at -1, so callers must check code to tell this apart from real content.
            byte[] bytes = new byte[1];
            bytes[0] = 0x00;
            pphr.stream = new ByteArrayInputStream(bytes);
        }
        return pphr;
    }
	
	/**
	 * Posts through AndroidHttpClient unless the WAP or isSSL check sends the call to
	 * executeHttpPost. In that case that method's result is returned unchanged, and the URL and
	 * params are logged a second time by it.
	 */
	public PsPushHttpReturn executeHttpsPost(Context context,String url, String params, String contentType) {
		PsPushHttpReturn pphr = new PsPushHttpReturn();
        if (DebugLog.getDebugLevel(context) > 0) {
		Log.i(TAG, "URL: "+url);
		if ((params != null) && (!params.contains("password=")) && (!params.contains("onekpass=")))
		Log.i(TAG, "POST: "+params);
        }
        boolean isWap = isWap(context);
		if (isWap) {
		Log.i(TAG, "Connect is WAP");
	    pphr = executeHttpPost(context,url,params,contentType);
		} else if (!isSSL) {
		Log.i(TAG, "Can not SSL");
	    pphr = executeHttpPost(context,url,params,contentType);
		} else {
	    AndroidHttpClient httpclient = null;
        try {
			url = url.replaceAll(" ", "%20");
			params = params.replaceAll(" ", "%20");

			// The client gets a fixed user agent and none of the DEFAULTTIMEOUT settings, so its
			// own defaults apply. It is released in the finally block whether the request succeeds
			// or fails.
			httpclient = AndroidHttpClient.newInstance("Android-Push/0.1");
            HttpPost httppost =new HttpPost(url);
            httppost.addHeader("Content-Type", contentType);
            httppost.setEntity(new StringEntity(params));
    		HttpResponse res = httpclient.execute(httppost);
    		int iCode = res.getStatusLine().getStatusCode();
    		String body = EntityUtils.toString(res.getEntity());
    		
    		pphr.code = iCode;
    		pphr.body = body;
            pphr.reader = new StringReader(body);		
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "ResponseCode: "+String.valueOf(iCode));
    		}
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "Responsebody: "+body);
    		}
        } catch (Exception e) {
            Log.i(TAG, "PsPushHttpRequest.executeHttpsPost() Exception : "+e.getMessage());
            // A failed TLS handshake is reported as -2 and every other exception as -1, so callers
            // can tell a handshake failure apart from other errors.
            if (e instanceof SSLHandshakeException) {
            pphr.code = -2;
            } else {
            pphr.code = -1;
            }
            pphr.body = "";
            pphr.reader = new StringReader("");
        } finally {
            if (httpclient != null) {
            httpclient.close();
            }
        }
		}
		return pphr;
	}

	/**
	 * GET counterpart of executeHttpsPost, with the same WAP and isSSL fallback to executeHttpGet
	 * and the same -2 and -1 failure codes.
	 */
	public PsPushHttpReturn executeHttpsGet(Context context,String url) {
		PsPushHttpReturn pphr = new PsPushHttpReturn();
        if (DebugLog.getDebugLevel(context) > 0) {
		Log.i(TAG, "URL: "+url);
        }
        boolean isWap = isWap(context);
		if (isWap) {
		Log.i(TAG, "Connect is WAP");
	    pphr = executeHttpGet(context,url);
		} else if (!isSSL) {
		Log.i(TAG, "Can not SSL");
	    pphr = executeHttpGet(context,url);
		} else {
	    AndroidHttpClient httpclient = null;
        try {
			url = url.replaceAll(" ", "%20");

			httpclient = AndroidHttpClient.newInstance("Android-Push/0.1");
            HttpGet httpget = new HttpGet(url);	
    		HttpResponse res = httpclient.execute(httpget);
    		int iCode = res.getStatusLine().getStatusCode();
    		String body = EntityUtils.toString(res.getEntity());

    		pphr.code = iCode;
    		pphr.body = body;
            pphr.reader = new StringReader(body);		
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "ResponseCode: "+String.valueOf(iCode));
    		}
    		if (DebugLog.getDebugLevel(context) > 0) {
    		Log.i(TAG, "Responsebody: "+body);
    		}
        } catch (Exception e) {
            Log.i(TAG, "PsPushHttpRequest.executeHttpsGet() Exception : "+e.getMessage());
            if (e instanceof SSLHandshakeException) {
            pphr.code = -2;
            } else {
            pphr.code = -1;
            }
            pphr.body = "";
            pphr.reader = new StringReader("");
        } finally {
            if (httpclient != null) {
            httpclient.close();
            }
        }
		}
		return pphr;
	}
	
	/**
	 * A connection counts as WAP only when the active network's type name is "mobile" in any
	 * letter case and its extra info contains "wap" in any case. A missing connectivity service,
	 * no active network, or any exception such as a null extra info gives false, which keeps the
	 * HTTPS path.
	 */
	private boolean isWap(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null) {
				return false;
			}
			if ("mobile".equals(ni.getTypeName().toLowerCase()) &&
					(ni.getExtraInfo().toLowerCase().indexOf("wap") >= 0)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
}
