/*
 * Passes each request and response straight to the next link, so subclasses override only the
 * direction they act on.
 */
package com.zaltatro.fanxing.allinone.base.net.service.interceptor;

import com.zaltatro.fanxing.allinone.base.net.service.NetTask;

/**
 * 默认拦截器
 */
public class DefaultInterceptor implements Interceptor {
    @Override
    public void interceptRequest(Next next, NetTask netTask) {
        next.proceedRequest(netTask);
    }

    @Override
    public void interceptResponse(Next next, NetTask netTask) {
        next.proceedResponse(netTask);
    }
}
