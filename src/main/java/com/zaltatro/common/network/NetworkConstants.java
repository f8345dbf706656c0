/*
 * Holds process-wide settings as public static mutable fields (timeouts in milliseconds, logging,
 * mocking, retry count, forceHttps) together with abstract hooks for request handles, retry
 * policy, network state, time delta, interceptors, reset and running state. A change to a static
 * field reaches every reader that reads it afterwards.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.request.RequestHandle;
import com.zaltatro.common.network.interceptor.RequestInterceptor;
import com.zaltatro.common.network.networkutils.NetworkMonitor;
import com.zaltatro.common.network.retry.RetryPolicy;

public abstract class NetworkConstants {
    private String platform = "Phone";
    private String version = "201";
    private boolean reserved = true;
    private boolean featureEnabled = true;
    /**
     * 10 * 1000 ms is 10 seconds; upload and download allow 15 s, and poll and heartbeat allow 20
     * s.
     */
    public static int connectTimeout = 10 * 1000;
    public static int readTimeout = 10 * 1000;
    public static int uploadTimeout = 15 * 1000;
    public static int downloadTimeout = 15 * 1000;
    public static int pollTimeout = 20 * 1000;
    public static int heartbeatTimeout = 20 * 1000;
    public static boolean logEnabled = true;
    public static boolean mockEnabled = false;

    public static int retryCount = 1;

    /**
     * Read by AbstractNetworkAdapter.shouldFallback as its answer.
     */
    public static boolean forceHttps = false;

    public abstract RequestHandle createRequestHandle(String url);

    /**
     * Always returns the fixed value "201"; nothing here changes it.
     */
    @Deprecated
    public String getVersion() {
        return version;
    }

    public abstract RetryPolicy getRetryPolicy();

    public String getPlatform() {
        return platform;
    }

    public abstract NetworkMonitor.NetworkState getNetworkInfo();

    public abstract void setTimeDelta(long delta);

    public abstract void addInterceptor(RequestInterceptor interceptor);

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public abstract void reset();

    public abstract boolean isRunning();
}
