/*
 * Proxy host and port, headers for the proxy, and a hook that rewrites each request's headers.
 */
package com.zaltatro.fanxing.allinone.base.net.core;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.message.HeaderGroup;

public interface ProxyConfig {

    String getHost();

    int getPort();

    HeaderGroup getHeaderGroup();

    Header[] filterHeaders(URI requestUri, Header[] requestHeaders);
}
