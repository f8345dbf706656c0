/*
 * Holds a single process-wide instance that hands out one retry config per key and counts the
 * retries reported per host. A key's config is created on its first request and reused afterwards.
 * Every method that touches the two maps is synchronized on the instance, so both maps share its
 * lock.
 */
package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.NetworkConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps retry settings per key and counts the retries reported per host.
 */
public class RetryManager {
    private static final RetryManager INSTANCE = new RetryManager();
    private final Map<String, RetryConfigInfo> configs = new HashMap<String, RetryConfigInfo>();
    private final Map<String, Integer> retriesByHost = new HashMap<String, Integer>();

    public static RetryManager getInstance() {
        return INSTANCE;
    }

    public synchronized RetryConfigInfo getRetryConfig(String key) {
        RetryConfigInfo info = configs.get(key);
        if (info == null) {
            // NetworkConstants.retryCount is read only when a key is first seen; later calls for
            // that key return the same stored object.
            info = new RetryConfigInfo(key, NetworkConstants.retryCount);
            configs.put(key, info);
        }
        return info;
    }

    public synchronized void reportRetry(String host, String error, int connectResult, int writeResult) {
        Integer count = retriesByHost.get(host);
        // A host's first report stores 1; getRetryCount answers 0 for a host that was never
        // reported.
        retriesByHost.put(host, count == null ? 1 : count + 1);
    }

    public synchronized int getRetryCount(String host) {
        Integer count = retriesByHost.get(host);
        return count == null ? 0 : count;
    }
}
