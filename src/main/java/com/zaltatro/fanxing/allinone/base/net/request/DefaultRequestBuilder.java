/*
 * Builds and sends network requests. init sets up process-wide gateway routing and HTTP DNS, and
 * each instance from create collects the URL, method, headers, body, timeouts, retries, cache and
 * parser through chained setters. execute or executeAsync copy these settings into a Request
 * wrapped in a NetTask. dispatch then serializes the body, sets the traffic value from the static
 * config and hands the task to NetRequestExecutor. Because builders read the static state at build
 * and dispatch time, init must run first for requests to get routing or DNS filtering.
 */
package com.zaltatro.fanxing.allinone.base.net.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.common.network.netgate.NetgateRouter;
import com.zaltatro.fanxing.allinone.base.net.common.executor.CachedExecutor;
import com.zaltatro.fanxing.allinone.base.net.common.executor.TaskExecutor;
import com.zaltatro.fanxing.allinone.base.net.common.info.NetInfo;
import com.zaltatro.fanxing.allinone.base.net.core.ProxyConfig;
import com.zaltatro.fanxing.allinone.base.net.core.Request;
import com.zaltatro.fanxing.allinone.base.net.core.impl.kg.ClientConfig;
import com.zaltatro.fanxing.allinone.base.net.core.impl.kg.ClientContext;
import com.zaltatro.fanxing.allinone.base.net.service.HttpDnsService;
import com.zaltatro.fanxing.allinone.base.net.service.NetRequestExecutor;
import com.zaltatro.fanxing.allinone.base.net.service.interceptor.RequestChain;
import com.zaltatro.fanxing.allinone.base.net.service.NetTask;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;
import com.zaltatro.fanxing.allinone.base.net.service.cache.CacheEntry;
import com.zaltatro.fanxing.allinone.base.net.service.dns.cache.WeightResult;
import com.zaltatro.fanxing.allinone.base.net.service.parser.Deserializer;
import com.zaltatro.fanxing.allinone.base.net.service.resolver.HostResolver;
import com.zaltatro.fanxing.allinone.base.net.service.serializer.Serializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 请求构造器
 */
public class DefaultRequestBuilder implements RequestBuilder {
    private Context context;
    private Serializer serializer;
    private HostResolver interceptor;
    private TaskExecutor executor;

    /**
     * Passed by reference as request.params, so every Request built by this instance shares this
     * one map.
     */
    private Map<String, Object> headers = new ConcurrentHashMap<>();
    private List<RequestChain.Node> listeners = new LinkedList<>();
    private Object requestBody;
    private String url;
    private String method = "GET";
    /**
     * delay affects only executeAsync, where it goes to the executor; retries becomes
     * request.retryCount.
     */
    private int delay = 3;
    private int retries = 2;
    private int cacheMode = 0;
    /**
     * Copied into each Request at build time; setTimeouts overwrites both this and readTimeout.
     */
    private long connectTimeout = 10000;
    private long readTimeout = 10000;
    private ProxyConfig options;
    private Header[] extraHeaders;
    private HttpEntity entity;
    private CacheEntry cache;
    private Deserializer parser;
    private String cacheKey;
    private boolean useCache = true;

    /**
     * Process-wide state that init sets and every builder reads: serviceConfigured decides whether
     * requests get the resolver as their filter, and initialized together with config decides the
     * traffic value.
     */
    private static boolean serviceConfigured = false;
    private static ClientConfig config = null;
    private static boolean initialized = false;

    private NetworkClient networkConfig;


    /**
     * Runs two independent steps, so either can succeed without the other: gateway setup needs a
     * config with a non-empty app id, and HTTP DNS setup needs netInfo with both a signature and a
     * label. Each call that carries DNS info registers another listener.
     */
    public static void init(Context context, ClientConfig new_config, NetInfo netInfo) {
        if (new_config != null && !TextUtils.isEmpty(new_config.getAppId())) {

            initialized = true;
            config = new_config;
            NetgateRouter.init(new ClientContext(context, config));
            NetgateRouter.getInstance().start();
        }

        if (netInfo != null && netInfo.getSignature() != null && netInfo.getLabel() != null) {
            HttpDnsService.getInstance().configure(netInfo.getSignature(), netInfo.getLabel());
            serviceConfigured = true;

            final String[] hosts = netInfo.getKeys();
            if (hosts != null && hosts.length > 0) {
                HttpDnsService.getInstance().preloadDomains(hosts);

                applyRects(netInfo, hosts);
            }

            // Only network changes are handled, and each one pushes the weights to the same hosts
            // again; resolve events are ignored.
            HttpDnsService.getInstance().addListener(new HttpDnsService.ResolveListener() {
                @Override
                public void onDomainResolved(String domain, WeightResult oldResult, WeightResult newResult) {

                }

                @Override
                public void onNetworkChanged() {
                    applyRects(netInfo, hosts);
                }
            });
        }
    }

    /**
     * Needs at least six weights and applies the first six to every host, e.g. a length-5 array
     * changes nothing and a length-8 array ignores its last two.
     */
    private static void applyRects(NetInfo netInfo, String[] hosts) {
        if (netInfo == null || hosts == null || hosts.length <= 0) {
            return;
        }

        float[] weights = netInfo.getWeights();
        if (weights == null || weights.length < 6) {
            return;
        }

        for (String host : hosts) {
            HttpDnsService.getInstance().setDomainConfig(host, weights[0], weights[1], weights[2], weights[3], weights[4], weights[5]);
        }
    }


    /**
     * Private, so instances come only from create.
     */
    private DefaultRequestBuilder(@NonNull Context context) {
        this.context = context;
    }

    public static RequestBuilder create(@NonNull Context context) {
        return new DefaultRequestBuilder(context);
    }

    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setBody(HttpEntity body) {
        this.entity = body;
        return this;
    }

    @Override
    public RequestBuilder addHeader(Header header) {
        // Each call copies into a new array instead of changing the old one, so a Request already
        // built keeps the header array it was given.
        List<Header> headers = extraHeaders != null ? new ArrayList<Header>(Arrays.asList(extraHeaders))
                : new ArrayList<Header>();
        headers.add(header);
        extraHeaders = headers.toArray(new Header[headers.size()]);
        return this;
    }

    @Override
    public RequestBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public RequestBuilder setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    @Override
    public RequestBuilder setParser(Deserializer parser) {
        this.parser = parser;
        return this;
    }

    @Override
    public RequestBuilder setCache(CacheEntry cache) {
        this.cache = cache;
        return this;
    }

    @Override
    public RequestBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    @Override
    public RequestBuilder setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    @Override
    public RequestBuilder setTimeouts(long timeout) {
        this.connectTimeout = timeout;
        this.readTimeout = timeout;
        return this;
    }

    @Override
    public RequestBuilder setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    @Override
    public <T> NetTask<T> execute(ResponseCallback<T> handler) {
        // Builds and dispatches on the caller's thread; the delay setting is not used here.
        final NetTask<T> task = buildTask(handler, false);
        dispatch(task);
        return task;
    }

    @Override
    public <T> NetTask<T> executeAsync(ResponseCallback<T> handler) {
        final NetTask<T> task = buildTask(handler, true);
        // The task is built now, so it holds the settings as of this call, but serialization, the
        // traffic value and sending run later on the executor after the delay.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                dispatch(task);
            }
        }, delay);
        return task;
    }

    /**
     * The body is serialized and the traffic value set on the Request before NetRequestExecutor
     * receives the task.
     */
    private <T> void dispatch(NetTask<T> task) {
        //字符串类型的参数放入到url中
        serializeBody(task.getRequest());
        applyTraffic(task.getRequest());
        NetRequestExecutor.getInstance().execute(task);
    }

    private void applyTraffic(Request request) {

        // Stays zero unless init accepted a config; otherwise the config derives it from the final
        // url, which is why this runs after serializeBody.
        request.type = initialized && config != null ? config.getRetryLimit(request.url) : 0;
    }

    private <T> void serializeBody(Request request) {
        // Acts only when a body object and a serializer are both present; an empty serialization
        // leaves the url untouched.
        if (request != null && requestBody != null && serializer != null) {
            final String dataStr = serializer.serialize(requestBody);
            if (!TextUtils.isEmpty(dataStr)) {
                request.url = dataStr;
            }
        }
    }

    private <T> NetTask<T> buildTask(ResponseCallback<T> handler, boolean sync) {
        final Request request = buildRequest();
        // The task gets the builder's own listeners list and parser; the last argument is false
        // for execute and true for executeAsync.
        return new NetTask<>(context, request, handler, parser, listeners, sync);
    }

    /**
     * Copies the current field values into a fresh Request; later setter calls do not change it,
     * though the params map is still the builder's own instance.
     */
    private Request buildRequest() {
        Request request = new Request();
        request.url = url;
        request.method = method;
        request.headers = extraHeaders;
        request.params = headers;
        request.body = entity;
        // The resolver is attached as the filter only after init has configured HTTP DNS.
        request.filter = serviceConfigured ? interceptor : null;
        request.proxy = options;
        request.connectTimeout = connectTimeout;
        request.readTimeout = readTimeout;
        request.cache = cache;
        request.priority = cacheMode;
        request.tag = cacheKey;
        request.retryable = useCache;
        request.retryCount = retries;
        request.client = networkConfig;

        return request;
    }

    private TaskExecutor getExecutor() {
        // Falls back to the shared CachedExecutor when no executor is set.
        return executor != null ? executor : CachedExecutor.getInstance();
    }
}
