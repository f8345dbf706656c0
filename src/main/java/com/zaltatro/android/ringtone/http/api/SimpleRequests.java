package com.zaltatro.android.ringtone.http.api;

import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;

/**
 * 简单请求分组
 */
public class SimpleRequests extends RequestGroup {

    // region 构造方法
    /**
     * 构造函数
     *
     * @param tag 分组标签
     */
    public SimpleRequests(String tag) {
        // This group has a single request method, and it is passed through to RingApi.uploadImage.
        super(tag);
    }
    // endregion

    // region 请求方法

    public void uploadImage(String path, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // path goes unchanged to uploadImage, and the listeners are handed on without being kept.
        getQueue().uploadImage(path, listener, errorListener);
    }
    // endregion
}
