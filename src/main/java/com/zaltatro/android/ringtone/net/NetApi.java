package com.zaltatro.android.ringtone.net;

import com.zaltatro.android.ringtone.http.HttpHeaders;
import com.zaltatro.android.ringtone.model.ComCallback;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Builds the app's API requests (with the app's common headers); NetInit sends them.
 */
public class NetApi {

    public static NetRequest get(String url, ComCallback callback) {
        return newRequest("GET", url, callback);
    }

    /** GET with the params appended as a query string. */
    public static NetRequest get(String url, Map<String, String> params, ComCallback callback) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            sb.append(url.contains("?") ? '&' : '?');
            boolean first = true;
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                sb.append(e.getKey()).append('=').append(encode(e.getValue()));
            }
        }
        return newRequest("GET", sb.toString(), callback);
    }

    /** GET with a ready query string ("a=1&b=2"). */
    public static NetRequest getWithParams(String url, String params, ComCallback callback) {
        if (params == null || params.length() == 0) {
            return get(url, callback);
        }
        return newRequest("GET", url + (url.contains("?") ? "&" : "?") + params, callback);
    }

    /** POST of the map as a JSON object. */
    public static NetRequest postJson(String url, Map<String, ?> params, ComCallback callback) {
        Map<String, Object> copy = new HashMap<>();
        if (params != null) {
            copy.putAll(params);
        }
        return postString(url, new JSONObject(copy).toString(), callback);
    }

    /** POST of a ready JSON text. */
    public static NetRequest postJson(String url, String json, ComCallback callback) {
        return postString(url, json, callback);
    }

    /** POST of a JSON text. */
    public static NetRequest postString(String url, String json, ComCallback callback) {
        NetRequest request = newRequest("POST", url, callback);
        request.setBody(json == null ? new byte[0] : json.getBytes());
        return request;
    }

    /** POST of a JSON text to a partner host. */
    public static NetRequest request(String url, String json, ComCallback callback) {
        return postString(url, json, callback);
    }

    private static NetRequest newRequest(String method, String url, ComCallback callback) {
        NetRequest request = withAppHeaders(new NetRequest(method, url, callback));
        if ("POST".equals(method)) {
            request.setContentType(MediaType.parse("application/json; charset=utf-8"));
        }
        return request;
    }

    /** Adds the app's common headers (version, signed-in user and session, device). */
    static NetRequest withAppHeaders(NetRequest request) {
        try {
            Map<String, String> headers = HttpHeaders.getHeaders();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                request.addHeader(new SimpleHeader(e.getKey(), e.getValue()));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return request;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
