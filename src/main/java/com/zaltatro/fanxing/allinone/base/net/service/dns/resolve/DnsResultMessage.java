/*
 * Carries the DomainInfo back to the Handler as message 11 from onRequestSuccess or 12 from
 * onRequestFail.
 */
package com.zaltatro.fanxing.allinone.base.net.service.dns.resolve;

import com.zaltatro.fanxing.allinone.base.net.service.model.DomainInfo;

public class DnsResultMessage {
    public DomainInfo domain;
}
