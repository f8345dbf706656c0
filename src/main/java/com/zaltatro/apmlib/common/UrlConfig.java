/*
 * Holds the table that maps base_url_name header values to URLs for ApiClient's interceptor.
 * loadDomains rebuilds the table from the current AppConfig instance and needs that instance to be
 * set. An unknown key returns null.
 */
package com.zaltatro.apmlib.common;

import java.util.HashMap;

public class UrlConfig {
    private static HashMap<String, String> domains = new HashMap<>();

    public static String getDomain(String key) {
        return domains.get(key);
    }

    public static void loadDomains() {
        domains.clear();
        domains.put("domain1", AppConfig.getInstance().getDomainPrimary());
        domains.put("domain2", AppConfig.getInstance().getPathSeparator());
        domains.put("domain3", AppConfig.getInstance().getDomainTertiary());
    }
}
