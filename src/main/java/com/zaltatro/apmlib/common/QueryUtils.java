/*
 * Joins map entries into key=value pairs separated by &, in the map's iteration order and without
 * URL encoding. The trailing & is removed, so entries a=1 then b=x give a=1&b=x, and an empty map
 * gives an empty string.
 */
package com.zaltatro.apmlib.common;

import android.text.TextUtils;

import java.util.Map;

public class QueryUtils {
    public static String toQueryString(Map<String, Object> params) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : params.keySet()) {
            stringBuilder.append(key + "=" + params.get(key) + "&");
        }
        String url = stringBuilder.toString();
        if (!TextUtils.isEmpty(url)) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
