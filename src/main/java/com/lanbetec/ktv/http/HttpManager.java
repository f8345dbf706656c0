package com.lanbetec.ktv.http;

import com.lanbetec.ktv.basics.AppInfo;
import com.zaltatro.fanxing.allinone.base.net.request.DefaultRequestBuilder;
import com.zaltatro.fanxing.allinone.base.net.request.RequestBuilder;

/**
 * Hands out request builders of the shared net layer for the KTV requests.
 */
public class HttpManager {

    private static HttpManager instance;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public RequestBuilder newRequest(String url) {
        return DefaultRequestBuilder.create(AppInfo.application).setUrl(url);
    }
}
