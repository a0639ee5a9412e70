/*
 * Supplies HttpClient with TLS sockets from one shared instance whose SSLContext comes from
 * applyConfig. Every socket it makes, plain or layered over an existing one, passes through
 * verifyHost, so the handshake checks that the certificate matches the host name. applyConfig must
 * run before any socket is asked for, since the socket factory is unset until then.
 */
package com.lenovo.lsf.payment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Gives HttpClient the platform's TLS sockets, checking that the certificate names the host.
 */
public class SslSocketFactory implements LayeredSocketFactory {
    /** The TLS protocol the factory is set up for. */
    public static final String DEFAULT_CONFIG = "TLS";

    private static final SslSocketFactory INSTANCE = new SslSocketFactory();

    private javax.net.ssl.SSLSocketFactory sockets;

    /**
     * Callers share this single instance, and its configuration, across all connections.
     */
    public static SslSocketFactory getInstance() {
        return INSTANCE;
    }

    public synchronized void applyConfig(String protocol) throws Exception {
        SSLContext context = SSLContext.getInstance(protocol);
        // Null arguments select the platform's default key managers, trust managers and random
        // source.
        context.init(null, null, null);
        sockets = context.getSocketFactory();
    }

    private Socket verifyHost(Socket socket) {
        SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
        // The "HTTPS" algorithm makes the TLS handshake fail when the certificate does not match
        // the host.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(parameters);
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return verifyHost(sockets.createSocket());
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        Socket socket = sock != null ? sock : createSocket();
        // Binds only when a local address or port is given; a negative port becomes 0, letting the
        // system pick one.
        if (localAddress != null || localPort > 0) {
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // Timeouts come from HttpClient's params; under Java socket rules a value of 0 waits
        // without limit.
        socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return socket;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already connected socket, e.g. one through a proxy, in TLS for the given host.
        return verifyHost(sockets.createSocket(socket, host, port, autoClose));
    }
}
