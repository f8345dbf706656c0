package com.zaltatro.fanxing.allinone.base.net.core;

import android.content.Context;

/**
 * Sends one request and returns its raw response.
 */
public interface NetSender {
    Response<byte[]> send(Context context, Request request);
}
