/*
 * Sends one Request synchronously and turns the outcome into a Response of raw bytes. send uses
 * the request's own NetworkClient if it carries one. Otherwise it builds a KGHttpClient from the
 * request's type, retry count, proxy and timeouts. It then runs a RequestBuilder against the
 * client while a ResultCollector gathers status, headers and body. Any exception during building
 * or execution is logged and returned as an error-only Response instead of being thrown.
 */
package com.zaltatro.fanxing.allinone.base.net.core;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.common.network.networkutils.HeaderUtils;
import com.zaltatro.fanxing.allinone.base.net.core.impl.kg.ClientOptions;
import com.zaltatro.fanxing.allinone.base.net.core.impl.kg.KGHttpClient;

import org.apache.http.Header;

public class NetCore implements NetSender {

    private static class NetCoreHolder {
        private static final NetCore INSTANCE = new NetCore();
    }

    /**
     * Returns the single instance, typed as NetSender and created on first call through the holder
     * class.
     */
    public static NetSender getInstance() {
        return NetCoreHolder.INSTANCE;
    }

    private NetCore() {

    }

    @Override
    public Response<byte[]> send(Context context, Request request) {
        try {
            NetworkClient client = buildClient(context, request);
            KGHttpClient.RequestBuilder requestBuilder = new KGHttpClient.RequestBuilder(request);
            KGHttpClient.ResultCollector resultCollector = new KGHttpClient.ResultCollector();
            client.execute(requestBuilder, resultCollector);
            // Response body is passed as both raw body and data, and success is taken from the
            // result collector.
            return new Response<byte[]>(
                    resultCollector.statusCode,
                    resultCollector.getResponseHeaders(),
                    resultCollector.getResponseBody(),
                    resultCollector.getResponseBody(),
                    resultCollector.isSuccess(),
                    resultCollector.isSuccess() ? null : new KGHttpClient.KGHttpException(resultCollector.getErrorMessage()));
        } catch (Exception e) {
            com.zaltatro.fanxing.allinone.base.common.log.Logger.log("FANetCore", "KGHttpClient send error:"+e.getMessage());
            // The error-only constructor leaves statusCode at -1 and success false, so callers can
            // tell a thrown failure from an HTTP status.
            return new Response<>(e);
        }
    }

    private static NetworkClient buildClient(Context context, Request request2) {
        if (request2.client != null) {
            return request2.client;
        }
        // type > 0 turns on both the retry policy and forceHttps, e.g. type 0 gives neither and
        // type 2 gives both.
        KGHttpClient client = new KGHttpClient(context, new ClientOptions(
                request2.type > 0,
                request2.retryCount,
                request2.proxy));
        client.setConnectTimeout((int)request2.connectTimeout);
        client.setReadTimeout((int)request2.readTimeout);
        return client;
    }

    private static boolean hasCacheHeaders(Header[] headers) {
        return !TextUtils.isEmpty(HeaderUtils.getHeaderValue("If-Modified-Since", headers))
                || !TextUtils.isEmpty(HeaderUtils.getHeaderValue("If-None-Match", headers));
    }

}
