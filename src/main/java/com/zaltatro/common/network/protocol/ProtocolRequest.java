package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.util.Hashtable;

/**
 * One HTTP request as the network client sends it.
 */
public interface ProtocolRequest {
    String getUrl();

    String getMethod();

    Header[] getHeaders();

    HttpEntity getEntity();

    Hashtable<String, Object> getParams();

    String getClientName();
}
