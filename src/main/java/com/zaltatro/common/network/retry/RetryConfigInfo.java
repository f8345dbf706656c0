package com.zaltatro.common.network.retry;

/**
 * Retry settings of one request key.
 */
public class RetryConfigInfo {
    public final String key;
    public int maxRetries;

    public RetryConfigInfo(String key, int maxRetries) {
        this.key = key;
        this.maxRetries = maxRetries;
    }
}
