/*
 * Result of one send: status, headers, raw body, typed data, success flag and any error.
 */
package com.zaltatro.fanxing.allinone.base.net.core;

import org.apache.http.Header;

public class Response<T> {

    public int statusCode = -1;
    public Header[] headers;
    public byte[] body;
    public T data;
    public Throwable error;
    public boolean success;

    public Response(int statusCode, Header[] headers, byte[] body, T data, boolean success, Throwable error) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.data = data;
        this.error = error;
        this.success = success;
    }

    /**
     * Leaves statusCode at -1, success false and every other field null.
     */
    public Response(Throwable error) {
        this.error = error;
    }
}
