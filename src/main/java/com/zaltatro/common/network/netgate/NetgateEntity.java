/*
 * A plain mutable holder of a protocol name and the host and port of one gateway.
 */
package com.zaltatro.common.network.netgate;

/**
 * One gateway address of a protocol.
 */
public class NetgateEntity {
    public String protocol;
    public String host;
    public int port;

    public NetgateEntity(String protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }
}
