/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.zhy:okhttputils (not served): POST form builder, members under the callers'
 * names (a(url), a(key, value) param, b(name, value) header, c() build).
 */
public class PostFormBuilder {

    private String url;
    private Object tag;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public PostFormBuilder a(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder a(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostFormBuilder a(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostFormBuilder b(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** The callers' chains go through it; it adds nothing. */
    public PostFormBuilder a() {
        return this;
    }

    /** The callers' chains go through it; it adds nothing. */
    public PostFormBuilder b() {
        return this;
    }

    public RequestCall c() {
        return new RequestCall("POST", url, params, headers, tag);
    }
}
