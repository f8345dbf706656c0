/*
 * Keeps, per host, the list of host keys added so far and mirrors each added key into
 * HostKeyProvider.
 */
package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host to host-key mappings learnt from the gateway.
 */
public class NetgateDnsCache {
    private static final NetgateDnsCache INSTANCE = new NetgateDnsCache();
    private final Map<String, List<String>> hosts = new HashMap<String, List<String>>();

    public static NetgateDnsCache getInstance() {
        return INSTANCE;
    }

    public synchronized List<String> getHosts(String host) {
        List<String> list = hosts.get(host);
        // Returns a copy, empty for an unknown host, so callers cannot change the cache.
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public synchronized boolean putHostMapping(String host, String hostKey, boolean aesEnable) {
        if (host == null || hostKey == null) {
            return false;
        }
        List<String> list = hosts.get(host);
        if (list == null) {
            list = new ArrayList<String>();
            hosts.put(host, list);
        }
        // A repeated key is not listed twice, but the provider entry below is still replaced. For
        // example, adding k1 then k2 for one host lists [k1, k2] while HostKeyProvider holds k2.
        if (!list.contains(hostKey)) {
            list.add(hostKey);
        }
        HostKeyProvider.getInstance().put(new HostKeyProtocolEntity(host, hostKey, aesEnable));
        return true;
    }
}
