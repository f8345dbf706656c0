package com.zaltatro.common.network.netgate;

/**
 * A host and the addresses the gateway config gives for it.
 */
public class AckHostConfigEntity {
    public String host;
    public String[] ips;
}
