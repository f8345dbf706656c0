package com.zaltatro.common.network.netgate;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway config of one protocol.
 */
public class NetgateResult {
    public String protocol;
    public List<NetgateEntity> entities = new ArrayList<NetgateEntity>();
}
