package com.lenovo.lsf.download.util;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One remote file: its name and size, and its bytes from a given offset on, with a range request,
 * so that a broken download resumes where it stopped.
 */
public class HttpDownloader {
    private static final int TIMEOUT = 20000;
    private final String url;
    private HttpURLConnection connection;

    public HttpDownloader(String url) {
        this.url = url;
    }

    /** The last segment of the URL's path. */
    public String getFileName() {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private HttpURLConnection open(String range) throws Exception {
        // Only one connection is kept; opening a new one drops the previous one.
        disconnect();
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    /** True when the server answers for the file. */
    public boolean isAvailable() {
        try {
            // Reuses any open connection, so only the first call sends a request.
            if (connection == null) {
                open(null);
            }
            int code = connection.getResponseCode();
            return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL;
        } catch (Exception e) {
            Log.i("PAY_APK", "HttpDownloader.isAvailable: " + e);
            return false;
        }
    }

    /** The file's size in bytes, or -1 when unknown. */
    public int getContentLength() {
        return isAvailable() ? connection.getContentLength() : -1;
    }

    /** The file's bytes from start on (up to end, exclusive, when end > start); null on failure. */
    public InputStream openStream(int start, int end) {
        try {
            // start 100 and end 200 ask for "bytes=100-199"; end <= start leaves the range open to
            // the end of the file.
            HttpURLConnection range = open("bytes=" + start + "-" + (end > start ? String.valueOf(end - 1) : ""));
            int code = range.getResponseCode();
            // A 200 means the server ignored the range and is sending the whole file, which fits
            // only when start is 0.
            if (code == HttpURLConnection.HTTP_PARTIAL || (code == HttpURLConnection.HTTP_OK && start == 0)) {
                return range.getInputStream();
            }
        } catch (Exception e) {
            Log.i("PAY_APK", "HttpDownloader.openStream: " + e);
        }
        return null;
    }

    public void closeStream(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
