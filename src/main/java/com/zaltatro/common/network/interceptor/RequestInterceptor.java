package com.zaltatro.common.network.interceptor;

import android.content.Context;

import com.zaltatro.common.network.protocol.ProtocolRequest;

/**
 * Sees each request before it is sent; the default lets everything through.
 */
public class RequestInterceptor {
    protected final Context context;

    public RequestInterceptor(Context context) {
        this.context = context;
    }

    public boolean intercept(ProtocolRequest request) {
        return false;
    }
}
