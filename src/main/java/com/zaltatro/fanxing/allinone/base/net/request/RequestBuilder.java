/*
 * Fluent contract for describing one network request: each setter returns the builder so calls can
 * chain, and execute or executeAsync turn the collected settings into a NetTask that reports to a
 * ResponseCallback.
 */
package com.zaltatro.fanxing.allinone.base.net.request;

import com.zaltatro.fanxing.allinone.base.net.service.NetTask;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;
import com.zaltatro.fanxing.allinone.base.net.service.cache.CacheEntry;
import com.zaltatro.fanxing.allinone.base.net.service.parser.Deserializer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 请求构造器
 */
public interface RequestBuilder {
    RequestBuilder setUrl(String url);

    /**
     * In DefaultRequestBuilder this appends rather than replaces, so adding the same header name
     * twice sends both headers.
     */
    RequestBuilder addHeader(Header header);

    RequestBuilder setBody(HttpEntity body);

    RequestBuilder setMethod(String method);

    RequestBuilder setRetries(int retries);

    RequestBuilder setParser(Deserializer parser);

    RequestBuilder setCache(CacheEntry cache);

    RequestBuilder setConnectTimeout(long connectTimeout);

    RequestBuilder setReadTimeout(long readTimeout);

    /**
     * In DefaultRequestBuilder this overwrites both timeouts, so call it before the individual
     * timeout setters.
     */
    RequestBuilder setTimeouts(long timeout);

    RequestBuilder setDelay(int delay);

    <T> NetTask<T> execute(ResponseCallback<T> handler);

    <T> NetTask<T> executeAsync(ResponseCallback<T> handler);
}
