package com.zaltatro.fanxing.allinone.base.net.core.impl.kg;

import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.retry.RetryCallback;

import java.util.Hashtable;

public class DefaultClientConfig implements ClientConfig {

    @Override
    public long getCacheTimeout() {
        // Cache timeout in milliseconds.
        return 600000; // 10 分钟
    }

    @Override
    public String getAppId() {
        // Empty app id and key by default.
        return "";
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public Hashtable<String, String> getDefaultParams() {
        // A new empty table per call, so callers may mutate it.
        return new Hashtable<>();
    }

    @Override
    public int getRetryLimit(String path) {
        // No retries for any path by default.
        return 0;
    }

    @Override
    public void onRequestFailed(NetworkClient client, RetryCallback retryHandler, ProtocolRequest req, Exception e, int retryCount, boolean validateCallback, int retryCount2, int state) {

    }

}
