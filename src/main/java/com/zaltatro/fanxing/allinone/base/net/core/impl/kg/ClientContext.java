/*
 * Adapter the network library queries for the Android context, app id and key, default parameters
 * and failure handling. Most answers come from a ClientConfig, with DefaultClientConfig used when
 * null is passed. The ISP-area key, ack prefix and session client are fixed in this class instead.
 * Each call to getNetworkSession builds a fresh KGHttpClient rather than reusing one.
 */
package com.zaltatro.fanxing.allinone.base.net.core.impl.kg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.zaltatro.common.network.AbstractNetworkAdapter;
import com.zaltatro.common.network.NetworkClient;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.retry.RetryCallback;

import java.util.Hashtable;

public class ClientContext extends AbstractNetworkAdapter {

    private ClientConfig config;
    private Context context;

    public ClientContext(@NonNull Context context, ClientConfig config) {
        this.context = context;
        this.config = config == null ? new DefaultClientConfig() : config;
    }

    @Override
    public String getCacheTimeoutKey() {
        // The cache timeout number is turned into text, e.g. 600000 from the default config
        // becomes "600000".
        return String.valueOf(config.getCacheTimeout());
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Hashtable<String, String> getDefaultParams() {
        return config.getDefaultParams();
    }

    @Override
    public NetworkClient getNetworkSession() {
        // These options match what NetCore builds for a request with type above 0, retry count 2
        // and no proxy: retry policy and forceHttps on.
        return new KGHttpClient(context, new ClientOptions(true, 2, null));
    }

    @Override
    public String getIspAreaKey() {
        return "ispArea2";
    }

    @Override
    public String getAckPrefix() {
        return "ack2-";
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    @Override
    public String getAppKey() {
        return config.getAppKey();
    }

    @Override
    public String getAppId() {
        return config.getAppId();
    }

    @Override
    public void onRequestFailed(NetworkClient client, RetryCallback retryHandler, ProtocolRequest req, Exception e, int retryCount, boolean validateCallback, int retryCount2, int state) {
        config.onRequestFailed(client, retryHandler, req, e, retryCount, validateCallback, retryCount2, state);
    }

}
