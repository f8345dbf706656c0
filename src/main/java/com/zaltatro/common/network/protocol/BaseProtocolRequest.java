package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.util.Hashtable;

/**
 * A GET request without headers or body; subclasses fill in what they have. Params set here are
 * sent as the query string.
 */
public abstract class BaseProtocolRequest implements ProtocolRequest {
    private Hashtable<String, Object> params;

    public void setParams(Hashtable<String, Object> params) {
        this.params = params;
    }

    @Override
    public Hashtable<String, Object> getParams() {
        return params;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public String getClientName() {
        return getClass().getSimpleName();
    }
}
