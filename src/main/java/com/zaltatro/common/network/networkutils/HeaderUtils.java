package com.zaltatro.common.network.networkutils;

import org.apache.http.Header;

/**
 * Header lookups.
 */
public class HeaderUtils {
    /**
     * The value of the first header with this name (case-insensitive), or null.
     */
    public static String getHeaderValue(String name, Header[] headers) {
        if (name == null || headers == null) {
            return null;
        }
        for (Header header : headers) {
            if (header != null && name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
