/*
 * Settings and a failure callback that ClientContext forwards to the network library;
 * DefaultClientConfig supplies them when none is given.
 */
package com.zaltatro.fanxing.allinone.base.net.core.impl.kg;

import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.retry.RetryCallback;

import java.util.Hashtable;

public interface ClientConfig {

    long getCacheTimeout();

    String getAppId();

    String getAppKey();

    Hashtable<String, String> getDefaultParams();

    int getRetryLimit(String path);

    /**
     * ClientContext passes every argument through unchanged.
     */
    void onRequestFailed(NetworkClient client, RetryCallback retryHandler, ProtocolRequest req, Exception e, int retryCount, boolean validateCallback, int retryCount2, int state);
}
