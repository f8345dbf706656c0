/*
 * Keeps one process-wide map from host name to its latest HostKeyProtocolEntity. Reads are public;
 * writes are package-private and come from NetgateDnsCache.putHostMapping.
 */
package com.zaltatro.common.network.netgate;

import java.util.HashMap;
import java.util.Map;

/**
 * Host keys known so far, by host.
 */
public class HostKeyProvider {
    private static final HostKeyProvider INSTANCE = new HostKeyProvider();
    private final Map<String, HostKeyProtocolEntity> keys = new HashMap<String, HostKeyProtocolEntity>();

    public static HostKeyProvider getInstance() {
        return INSTANCE;
    }

    public synchronized HostKeyProtocolEntity getHostKey(String host) {
        return keys.get(host);
    }

    synchronized void put(HostKeyProtocolEntity entity) {
        // A later entry for the same host replaces the earlier one.
        keys.put(entity.host, entity);
    }
}
