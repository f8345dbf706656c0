/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for com.zhy:okhttputils (not served): a built request. execute() runs it on the calling
 * thread, getUrlWithParams() gives the GET address with its query, getParams() gives the params.
 */
public class RequestCall {

    private final String method;
    private final String url;
    private final Map<String, Object> params;
    private final Map<String, String> headers;
    private final Object tag;

    public RequestCall(String method, String url, Map<String, Object> params, Map<String, String> headers, Object tag) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.tag = tag;
    }

    public Response execute() throws IOException {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if (tag != null) {
            builder.tag(tag);
        }
        if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            builder.url(url).post(form.build());
        } else {
            builder.url(getUrlWithParams()).get();
        }
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).execute();
    }

    public String getUrlWithParams() {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(e.getKey()).append('=').append(encode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
