/*
 * Per-client network options handed to KGHttpClient: whether a retry policy is used, whether HTTPS
 * is forced, how many retries to make, and how to route through a proxy. When a ProxyConfig with a
 * non-empty host exists, createRequestHandle returns a handle that sends via that host and port
 * and lets the ProxyConfig rewrite headers. Otherwise createRequestHandle returns null. Logging
 * goes to Android's log only while NetworkFlags.ENABLED is true.
 */
package com.zaltatro.fanxing.allinone.base.net.core.impl.kg;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.network.NetworkConstants;
import com.zaltatro.common.network.NetworkFlags;
import com.zaltatro.common.network.interceptor.RequestInterceptor;
import com.zaltatro.common.network.request.RequestHandle;
import com.zaltatro.common.network.networkutils.NetworkMonitor;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retry.RetryPolicyFactory;
import com.zaltatro.fanxing.allinone.base.net.core.ProxyConfig;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.HeaderGroup;

public class ClientOptions extends NetworkConstants {
    private boolean retryEnabled;
    private ProxyConfig proxyConfig;

    /**
     * Routes library log calls to Log.d; most calls use the fixed tag KGHttpVariables, and only
     * the two-argument debug uses the caller's origin as the tag.
     */
    private NetworkMonitor.NetworkState logger = new NetworkMonitor.NetworkState() {
        @Override
        public void logThrowable(Throwable e) {

        }

        @Override
        public void info(String origin, String errMsg) {
            if (NetworkFlags.ENABLED) {
                Log.d("KGHttpVariables", errMsg);
            }
        }

        @Override
        public void debug(String origin, String errMsg) {
            if (NetworkFlags.ENABLED) {
                Log.d(origin, errMsg);
            }
        }

        @Override
        public void debug(String origin, String message, Throwable e) {
            if (NetworkFlags.ENABLED) {
                Log.d("KGHttpVariables", message);
            }
        }

        @Override
        public void verbose(String origin, String errMsg) {
            if (NetworkFlags.ENABLED) {
                Log.d("KGHttpVariables", errMsg);
            }
        }

        @Override
        public void debug(String message) {
            if (NetworkFlags.ENABLED) {
                Log.d("KGHttpVariables", message);
            }
        }

        @Override
        public boolean isEnabled() {
            return NetworkFlags.ENABLED;
        }
    };

    /**
     * The one flag sets both retryEnabled and forceHttps, so a client cannot ask for retries
     * without also forcing HTTPS.
     */
    public ClientOptions(boolean retryEnabled, int retryCount, ProxyConfig proxyConfig) {
        this.retryEnabled = retryEnabled;
        this.forceHttps = retryEnabled;
        ClientOptions.retryCount = retryCount;
        this.proxyConfig = proxyConfig;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Returns a fresh policy from RetryPolicyFactory on each call when retries are on, and
        // null otherwise.
        return retryEnabled ? RetryPolicyFactory.create() : null;
    }

    @Override
    public RequestHandle createRequestHandle(String url) {
        // A blank host counts as no proxy, so null is returned, just as when there is no
        // ProxyConfig.
        if (proxyConfig != null && !TextUtils.isEmpty(proxyConfig.getHost())) {
            return new RequestHandle(){

                @Override
                public boolean isDirect() {
                    return false;
                }

                @Override
                public HttpHost getHost() {
                    // A new HttpHost is built on each call from the ProxyConfig's current host and
                    // port, so changes to them show on the next call.
                    return new HttpHost(proxyConfig.getHost(), proxyConfig.getPort());
                }

                @Override
                public HeaderGroup getHeaderGroup() {
                    // proxyConfig cannot be null here, because it is set only in the constructor
                    // and the handle is built only when it is non-null.
                    return proxyConfig!=null ? proxyConfig.getHeaderGroup() : null;
                }

                @Override
                public boolean isKeepAlive() {
                    return true;
                }

                @Override
                public boolean applyHeaders(HttpUriRequest httpUriRequest) {
                    if (proxyConfig != null) {
                        // The filtered array replaces every header on the request, so headers the
                        // ProxyConfig leaves out are removed; returning true reports that the
                        // rewrite was done.
                        Header[] newHeaders = proxyConfig.filterHeaders(httpUriRequest.getURI(), httpUriRequest.getAllHeaders());
                        httpUriRequest.setHeaders(newHeaders);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean isRetryable() {
                    return false;
                }

                @Override
                public RequestHandle handleResponse(ProtocolRequest protocolRequest, HttpResponse httpResponse, HttpClient httpClient) throws Exception {
                    return null;
                }
            };
        }
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public NetworkMonitor.NetworkState getNetworkInfo() {
        return logger;
    }

    @Override
    public boolean isFeatureEnabled() {
        return true;
    }

    @Override
    public void addInterceptor(RequestInterceptor interceptor) {

    }

    @Override
    public void setTimeDelta(long timeDelta) {

    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
