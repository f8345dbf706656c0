/*
 * Builds a policy that reads NetworkConstants.retryCount on every call and turns a negative count
 * into zero.
 */
package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.NetworkConstants;

/**
 * The default retry policy: NetworkConstants.retryCount retries.
 */
public class RetryPolicyFactory {
    public static RetryPolicy create() {
        return new RetryPolicy() {
            @Override
            public int getMaxRetries() {
                return Math.max(0, NetworkConstants.retryCount);
            }
        };
    }
}
