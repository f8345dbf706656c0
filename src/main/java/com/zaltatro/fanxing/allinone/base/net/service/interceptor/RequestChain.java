/*
 * Lets a caller resume a task through the chain, and exposes each node's name and interceptor.
 */
package com.zaltatro.fanxing.allinone.base.net.service.interceptor;

import com.zaltatro.fanxing.allinone.base.net.service.NetTask;

/**
 * 请求执行链
 */
public interface RequestChain {
    void proceed(NetTask netTask);

    interface Node {
        String getName();

        Interceptor getInterceptor();
    }
}
