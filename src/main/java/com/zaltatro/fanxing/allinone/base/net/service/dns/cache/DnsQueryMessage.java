/*
 * Carries the DomainInfo posted as message 10 by DnsCacheManager.queryNextHttpDns.
 */
package com.zaltatro.fanxing.allinone.base.net.service.dns.cache;

import com.zaltatro.fanxing.allinone.base.net.service.model.DomainInfo;

public class DnsQueryMessage {
    public DomainInfo domain;
}
