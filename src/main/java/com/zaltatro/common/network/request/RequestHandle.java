/*
 * Describes the route a request takes and can apply headers or react to a response; NetworkClient
 * only reads isDirect and getHost.
 */
package com.zaltatro.common.network.request;

import com.zaltatro.common.network.protocol.ProtocolRequest;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.HeaderGroup;

/**
 * How a request reaches its host: directly or through a proxy.
 */
public interface RequestHandle {
    /**
     * When false and getHost is non-null, NetworkClient opens the connection through an HTTP proxy
     * at that host and port.
     */
    boolean isDirect();

    HttpHost getHost();

    HeaderGroup getHeaderGroup();

    boolean isKeepAlive();

    boolean applyHeaders(HttpUriRequest httpUriRequest);

    boolean isRetryable();

    RequestHandle handleResponse(ProtocolRequest protocolRequest, HttpResponse httpResponse, HttpClient httpClient) throws Exception;
}
