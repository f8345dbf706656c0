/*
 * Keeps one process-wide map from protocol name to its gateway list. NetgateRouter.dispatch writes
 * it through update, and readers get copies.
 */
package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gateway addresses by protocol, as the router last received them.
 */
public class NetgateManager {
    private static final NetgateManager INSTANCE = new NetgateManager();
    private final Map<String, List<NetgateEntity>> entities = new HashMap<String, List<NetgateEntity>>();

    public static NetgateManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<NetgateEntity> getNetgateEntities(String protocolName) {
        List<NetgateEntity> list = entities.get(protocolName);
        // An unknown protocol gives an empty list rather than null.
        return list == null ? new ArrayList<NetgateEntity>() : new ArrayList<NetgateEntity>(list);
    }

    /**
     * A host may go through the gateway only when the gateway knows it.
     */
    public synchronized boolean isHostAllowed(String host, boolean isFTAccount) {
        // Scans every protocol's list for an exact, case-sensitive host match.
        for (List<NetgateEntity> list : entities.values()) {
            for (NetgateEntity entity : list) {
                if (entity.host != null && entity.host.equals(host)) {
                    return true;
                }
            }
        }
        return false;
    }

    synchronized void update(NetgateResult result) {
        // A null result or protocol is ignored. Otherwise the protocol's whole list is replaced by
        // a copy, so later changes to the result do not reach the stored list.
        if (result != null && result.protocol != null) {
            entities.put(result.protocol, new ArrayList<NetgateEntity>(result.entities));
        }
    }
}
