/*
 * Builds an Apache HTTP client with 20-second connect and read timeouts and the given user agent.
 * Plain HTTP runs on port 80, and HTTPS runs on port 443 through the package's SslSocketFactory
 * set to its DEFAULT_CONFIG.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;

import com.lenovo.lsf.payment.SslSocketFactory;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory {

    public static DefaultHttpClient createHttpClient(Context context,String ua) {
            try {
                    HttpParams hParams = new BasicHttpParams();
                    // Both values are in milliseconds: the first limits connection setup, the
                    // second limits waiting for data on an open socket.
                    HttpConnectionParams.setConnectionTimeout(hParams, 20000);
                    HttpConnectionParams.setSoTimeout(hParams, 20000);
                    HttpProtocolParams.setUserAgent(hParams, ua);

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                
                SslSocketFactory factory = SslSocketFactory.getInstance();
                factory.applyConfig(SslSocketFactory.DEFAULT_CONFIG);
                
                
                schemeRegistry.register(new Scheme("https", factory, 443));

                    // The thread-safe connection manager lets several threads share the returned
                    // client at once.
                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(hParams, schemeRegistry);
                    return new DefaultHttpClient(ccm,  hParams);
            } catch (Exception e) {
            	  // Any failure while building is only printed, and the method then returns null,
            	  // so callers must check the result.
            	  e.printStackTrace();                  
            }
            return null;
    }
}
