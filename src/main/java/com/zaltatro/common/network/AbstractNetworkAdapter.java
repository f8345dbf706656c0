/*
 * Gives the abstract network base default behaviour, so a subclass only has to supply a Context
 * and a NetworkClient. Most hooks are no-ops or fixed answers: it may always start, the error code
 * is 0, it is never cancelled, it is always enabled and the host list is empty. Netgate,
 * DNS-cache, host-key and retry queries are forwarded to process-wide singletons, so every adapter
 * instance sees the same shared state. shouldFallback is the only default here with a side effect.
 */
package com.zaltatro.common.network;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.zaltatro.common.network.interceptor.RequestInterceptor;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.HostKeyProvider;
import com.zaltatro.common.network.netgate.NetgateDnsCache;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.netgate.NetgateManager;
import com.zaltatro.common.network.netgate.NetgateRouter;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.retry.RetryCallback;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AbstractNetworkAdapter extends AbstractNetworkBase {

    /**
     * Captured once when the instance is built; elapsedRealtime counts from boot and is not moved
     * by wall-clock changes, so getStartTime stays stable.
     */
    public long startTime = SystemClock.elapsedRealtime();

    private Executor executor = Executors.newCachedThreadPool();

    @Override
    public abstract Context getContext();

    @Override
    public abstract NetworkClient getNetworkSession();

    @Override
    public void onTimeChanged(long deltaTime) {
        // do nothing
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void onStateChanged(boolean start, boolean anim, String message) {
        // do nothing
    }

    @Override
    public boolean canStart(Context context) {
        return true;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public boolean shouldFallback() {
        // The session is refreshed on every call, but the answer comes only from the static
        // forceHttps switch, so every adapter gets the same result.
        getNetworkSession().refresh();
        return NetworkConstants.forceHttps;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onRequestFailed(NetworkClient session, RetryCallback callback, ProtocolRequest protocolRequest, Exception e, int retryTimes, boolean fallbackEnabled, int lastHttpDns, int lastSocketDns) {
        // do nothing
    }

    @Override
    public void onReset() {
        // do nothing
    }

    @Override
    public List<String> getHosts(ProtocolRequest protocolRequest) {
        // A new empty list on each call, so callers that add hosts share nothing.
        return new ArrayList<>();
    }

    @Override
    public RequestInterceptor createCacheAdapter() {
        // Builds a fresh interceptor on every call, bound to whatever getContext returns at that
        // moment.
        return new RequestInterceptor(getContext());
    }

    /**
     * This and the methods below only delegate to singletons; results and updates are shared
     * across all adapters.
     */
    @Override
    public void reportRetry(String host, String error, int connectResult, int writeResult) {
        RetryManager.getInstance().reportRetry(host, error, connectResult, writeResult);
    }

    @Override
    public List<NetgateEntity> getNetgateEntities(String protocolName) {
        return NetgateManager.getInstance().getNetgateEntities(protocolName);
    }

    @Override
    public boolean isHostAllowed(String host, boolean isFTAccount) {
        return NetgateManager.getInstance().isHostAllowed(host, isFTAccount);
    }

    @Override
    public void updateNetgateTimeout(long timeout) {
        NetgateRouter.getInstance().updateTimeout(timeout);
    }

    @Override
    public List<String> getHostsFromCache(String host) {
        return NetgateDnsCache.getInstance().getHosts(host);
    }

    @Override
    public HostKeyProtocolEntity getHostKey(String host) {
        return HostKeyProvider.getInstance().getHostKey(host);
    }

    @Override
    public boolean putHostMapping(String host, String hostKey, boolean aesEnable) {
        return NetgateDnsCache.getInstance().putHostMapping(host, hostKey, aesEnable);
    }

    @Override
    public RetryConfigInfo getRetryConfig(@NonNull String key) {
        return RetryManager.getInstance().getRetryConfig(key);
    }
}
