package com.zaltatro.common.network.retry;

/**
 * Sends a failed request again.
 */
public interface RetryCallback {
    void retry();
}
