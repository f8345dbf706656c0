/*
 * Plain holder for an uploaded file's record: its content MD5 text, uri and url. Each is a string
 * set and read through its own accessor, with no checks or conversion.
 */
package com.zaltatro.android.ringtone.model;

/**
 * An uploaded file in the cloud store.
 */
public class CloudUriData {

    private String content_MD5;
    private String uri;
    private String url;

    public String getContent_MD5() {
        return content_MD5;
    }

    public void setContent_MD5(String content_MD5) {
        this.content_MD5 = content_MD5;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
