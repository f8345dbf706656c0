package com.zaltatro.common.network.retry;

/**
 * How often a failed request is sent again.
 */
public interface RetryPolicy {
    int getMaxRetries();
}
