package com.zaltatro.common.network.netgate;

/**
 * The key a host's requests are signed with.
 */
public class HostKeyProtocolEntity {
    public final String host;
    public final String hostKey;
    public final boolean aesEnable;

    public HostKeyProtocolEntity(String host, String hostKey, boolean aesEnable) {
        this.host = host;
        this.hostKey = hostKey;
        this.aesEnable = aesEnable;
    }
}
