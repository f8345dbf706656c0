/*
 * Keeps one router per process, created by init with an adapter or lazily without one, plus
 * per-protocol listener lists. dispatch stores a received gateway config in NetgateManager and
 * then notifies that protocol's listeners in the order they were added.
 */
package com.zaltatro.common.network.netgate;

import com.zaltatro.common.network.AbstractNetworkAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the network adapter and hands gateway configs to the listeners of each protocol.
 */
public class NetgateRouter {
    private static NetgateRouter instance;
    private final AbstractNetworkAdapter adapter;
    private final Map<String, List<ConfigListener>> listeners = new HashMap<String, List<ConfigListener>>();
    private final Map<String, int[]> ispAreas = new HashMap<String, int[]>();
    private long timeout;
    private boolean started;

    public interface ConfigListener {
        void onResult(NetgateResult result);

        void onAckHostConfigs(List<AckHostConfigEntity> ackHostConfigList);
    }

    private NetgateRouter(AbstractNetworkAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Replaces any earlier instance, so listeners added to it before init are no longer notified.
     */
    public static synchronized void init(AbstractNetworkAdapter adapter) {
        instance = new NetgateRouter(adapter);
    }

    /**
     * Before init the router has no adapter and knows no gateways.
     */
    public static synchronized NetgateRouter getInstance() {
        if (instance == null) {
            instance = new NetgateRouter(null);
        }
        return instance;
    }

    public synchronized void start() {
        // Stays false without an adapter or when the adapter's canStart refuses the context.
        started = adapter != null && adapter.canStart(adapter.getContext());
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void updateTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Adding the same listener twice makes it be notified twice.
     */
    public synchronized void addConfigListener(String protocol, ConfigListener listener) {
        List<ConfigListener> list = listeners.get(protocol);
        if (list == null) {
            list = new ArrayList<ConfigListener>();
            listeners.put(protocol, list);
        }
        list.add(listener);
    }

    /**
     * Stores a gateway config and tells the protocol's listeners.
     */
    public void dispatch(NetgateResult result, List<AckHostConfigEntity> ackHosts) {
        // The store is updated before any listener runs, so listeners reading NetgateManager see
        // the new config.
        NetgateManager.getInstance().update(result);
        List<ConfigListener> list;
        synchronized (this) {
            list = listeners.get(result.protocol);
            // Listeners are copied under the lock and called outside it, so a listener may add
            // listeners without changing the list being walked.
            list = list == null ? new ArrayList<ConfigListener>() : new ArrayList<ConfigListener>(list);
        }
        for (ConfigListener listener : list) {
            listener.onResult(result);
            if (ackHosts != null) {
                listener.onAckHostConfigs(ackHosts);
            }
        }
    }

    /**
     * {isp, area} codes of a network; {0, 0} when unknown.
     */
    public synchronized int[] getIspAndArea(String network) {
        int[] codes = ispAreas.get(network);
        // Returns a copy so callers cannot change the stored codes.
        return codes == null ? new int[]{0, 0} : codes.clone();
    }
}
