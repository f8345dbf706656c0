/* Stand-in for com.zhy okhttputils (not served by Maven Central): the members the app calls, handing on to OkHttp 3. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.zhy:okhttputils (not served): POST form builder with the library's url,
 * addParams, tag, addHeader and build.
 */
public class PostFormBuilder {

    private String url;
    private Object tag;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostFormBuilder addHeader(String name, String value) {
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

    public RequestCall build() {
        return new RequestCall("POST", url, params, headers, tag);
    }
}
