/*
 * Mutable settings for one HTTP call; NetCore and KGHttpClient read these fields directly.
 */
package com.zaltatro.fanxing.allinone.base.net.core;

import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.fanxing.allinone.base.net.service.cache.CacheEntry;
import com.zaltatro.fanxing.allinone.base.net.service.resolver.HostResolver;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class Request {
    public String url;
    public String method = "GET";
    public HttpEntity body;
    public Map<String, Object> params;
    public Header[] headers;
    /**
     * When set, NetCore sends through this client and ignores type, retryCount, proxy and both
     * timeouts.
     */
    public NetworkClient client;
    public CacheEntry cache;
    public String tag;

    public int retryCount = 2;
    /**
     * Above 0 turns on the retry policy and forceHttps; only 2 lets shouldRetry return true.
     */
    public int type = 0;
    public boolean retryable = true;
    public HostResolver filter;
    public long connectTimeout;
    public long readTimeout;
    public int priority = 0;
    public ProxyConfig proxy;
}
