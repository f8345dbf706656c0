package com.zaltatro.android.ringtone.http.api;

import android.content.Context;

import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;

/**
 * 基础请求分组
 */
public class BasicRequests extends RequestGroup {

    // region 构造方法
    /**
     * 构造函数
     *
     * @param tag 分组标签
     */
    public BasicRequests(String tag) {
        // The tag passed here is only the base tag. RequestGroup adds this object's identity in
        // front of it.
        super(tag);
    }
    // endregion

    // region 请求方法

    public void fetch(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Each fetch method passes its arguments unchanged to the shared RingApi. The listener and
        // error listener are handed on and not kept by this group.
        getQueue().requestHotWords(listener, errorListener);
    }

    public void fetchWithContext(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The context goes straight to RingApi.requestCityList and is not stored here.
        getQueue().requestLocationList(context, listener, errorListener);
    }

    public void fetchAlt(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCityList(listener, errorListener);
    }

    public void fetchWithContextAndTwoKeys(Context context, String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // param1 and param2 keep their order when passed to requestDiyRingDetail. Swapping them at
        // the call site would change the request.
        getQueue().requestDiyRingList(context, param1, param2, listener, errorListener);
    }

    public void fetchByKey(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDefaultBackgrounds(key, listener, errorListener);
    }

    public void fetchByTwoKeys(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBackgrounds(param1, param2, listener, errorListener);
    }

    public void fetchByThreeKeys(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three keys go to requestDiyFeed in the order given.
        getQueue().requestDiySquare(param1, param2, param3, listener, errorListener);
    }

    public void fetchByKeysAlt(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestVideos(param1, param2, listener, errorListener);
    }

    public void fetchByThreeKeysAlt(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three keys go to requestCategoryList in the order given, the same as
        // fetchByThreeKeys but to a different RingApi call.
        getQueue().requestCategoryRings(param1, param2, param3, listener, errorListener);
    }

    public void fetchByContextKey(Context context, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingCategoriesByUrl(context, key, listener, errorListener);
    }

    public void fetchByKeysLast(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSearchSuggest(param1, param2, listener, errorListener);
    }

    public void fetchPaged(int page, int size, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // page, size and key go to requestPageFeed unchanged. No range check is done here, so zero
        // or negative values reach RingApi as they are.
        getQueue().requestRecommendFeed(page, size, key, listener, errorListener);
    }

    public void fetchPagedAlt(int page, int size, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same arguments as fetchPaged, sent to requestPageFeedAlt instead.
        getQueue().requestDiyFeed(page, size, key, listener, errorListener);
    }

    public void fetchPagedLast(int page, int size, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same arguments as fetchPaged, sent to requestHotPage instead.
        getQueue().requestHotFeed(page, size, key, listener, errorListener);
    }

    public void fetchPageNumbers(int start, int end, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // start and end are passed on without checking that start is not greater than end.
        getQueue().requestCrbtPackage(start, end, listener, errorListener);
    }
    // endregion

    /**
     * 首页推荐：nextUrl为空时请求第一页，否则按服务器给的下一页地址请求
     */
    public void requestRecommend(Context context, String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRecommendFeed(1, 20, nextUrl, listener, errorListener);
    }

    public void requestRefreshList(int type, int firstRingId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRefreshList(type, firstRingId, listener, errorListener);
    }
}
