/*
 * Plain holder for one HTTP response: statusCode stays -1 when no response was read, and body and
 * reader carry the same text.
 */
package com.lenovo.lsf.payment.util.http;

import java.io.InputStream;
import java.io.Reader;

/**
 * http请求返回的结果
 */
public class HttpResult {
    public HttpResult() {
    }

    /**
     * 请求返回码
     */
    public int statusCode = -1;
    /**
     * 返回数据
     */
    public String body = null;
    /**
     * body的reader
     */
    public Reader reader = null;
    /**
     * body的stream
     */
    public InputStream stream = null;
}
