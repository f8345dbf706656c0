/*
 * Contract for resolving a host, given an ip argument, into an array of strings.
 */
package com.zaltatro.fanxing.allinone.base.net.service.resolver;

public interface HostResolver {
    String[] resolve(String host, String ip);
}
