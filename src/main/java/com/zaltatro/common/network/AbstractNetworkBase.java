/*
 * Declares only abstract hooks that a concrete network base fills in. They cover the Android
 * context and NetworkClient, lifecycle and state callbacks, and failure and retry reporting. They
 * also cover host lists, gateway entities, host keys, retry settings, default params and app
 * identifiers.
 */
package com.zaltatro.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.zaltatro.common.network.interceptor.RequestInterceptor;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.retry.RetryCallback;
import com.zaltatro.common.network.retry.RetryConfigInfo;

import java.util.Hashtable;
import java.util.List;

/**
 * What the gateway router asks of the app: its identity, default params, client and the
 * gateway, host-key and retry stores.
 */
public abstract class AbstractNetworkBase {
    public abstract Context getContext();

    public abstract NetworkClient getNetworkSession();

    public abstract void onTimeChanged(long deltaTime);

    public abstract long getStartTime();

    public abstract void onStateChanged(boolean start, boolean anim, String message);

    public abstract boolean canStart(Context context);

    public abstract int getErrorCode();

    public abstract boolean shouldFallback();

    public abstract boolean isCancelled();

    public abstract boolean isEnabled();

    /**
     * Receives what is needed to resend: the client, a RetryCallback whose retry() sends again,
     * the failed request and exception, the retry count and the last DNS results.
     */
    public abstract void onRequestFailed(NetworkClient session, RetryCallback callback, ProtocolRequest protocolRequest,
                                         Exception e, int retryTimes, boolean fallbackEnabled, int lastHttpDns, int lastSocketDns);

    public abstract void onReset();

    public abstract List<String> getHosts(ProtocolRequest protocolRequest);

    public abstract RequestInterceptor createCacheAdapter();

    public abstract void reportRetry(String host, String error, int connectResult, int writeResult);

    /**
     * Matches NetgateManager.getNetgateEntities, and isHostAllowed matches
     * NetgateManager.isHostAllowed, so an implementation can forward both to that singleton.
     */
    public abstract List<NetgateEntity> getNetgateEntities(String protocolName);

    public abstract boolean isHostAllowed(String host, boolean isFTAccount);

    public abstract void updateNetgateTimeout(long timeout);

    /**
     * getHostsFromCache, getHostKey and putHostMapping match NetgateDnsCache.getHosts,
     * HostKeyProvider.getHostKey and NetgateDnsCache.putHostMapping, so an implementation can
     * forward to them.
     */
    public abstract List<String> getHostsFromCache(String host);

    public abstract HostKeyProtocolEntity getHostKey(String host);

    public abstract boolean putHostMapping(String host, String hostKey, boolean aesEnable);

    public abstract RetryConfigInfo getRetryConfig(String key);

    public abstract String getCacheTimeoutKey();

    /**
     * Returned as a Hashtable, so neither keys nor values may be null.
     */
    public abstract Hashtable<String, String> getDefaultParams();

    public abstract String getIspAreaKey();

    public abstract String getAckPrefix();

    public abstract void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    public abstract String getAppKey();

    public abstract String getAppId();
}
