/*
 * Plain holder pairing a host and port with an ip and a priority.
 */
package com.zaltatro.fanxing.allinone.base.net.service.dns.cache;

/**
 * 解析后的ip
 */
public class ResolvedIp {
    public String host;
    public int port;
    public int priority;
    public String ip;
}
