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

    public void requestHotWords(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Each request method passes its arguments unchanged to the shared RingApi. The listener and
        // error listener are handed on and not kept by this group.
        getQueue().requestHotWords(listener, errorListener);
    }

    public void requestLocationList(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The context goes straight to RingApi.requestLocationList and is not stored here.
        getQueue().requestLocationList(context, listener, errorListener);
    }

    public void requestCityList(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCityList(listener, errorListener);
    }

    public void requestDiyRingList(Context context, String url, String id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // url and id keep their order when passed to RingApi.requestDiyRingList. Swapping them
        // at the call site would change the request.
        getQueue().requestDiyRingList(context, url, id, listener, errorListener);
    }

    public void requestDefaultBackgrounds(String ctype, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDefaultBackgrounds(ctype, listener, errorListener);
    }

    public void requestBackgrounds(String ctype, String bgid, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBackgrounds(ctype, bgid, listener, errorListener);
    }

    public void requestDiySquare(String order, String pageSize, String pageIndex, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three keys go to RingApi.requestDiySquare in the order given.
        getQueue().requestDiySquare(order, pageSize, pageIndex, listener, errorListener);
    }

    public void requestVideos(String pageSize, String pageId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestVideos(pageSize, pageId, listener, errorListener);
    }

    public void requestCategoryRings(String ctid, String pageSize, String page, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three keys go to RingApi.requestCategoryRings in the order given, the same as
        // requestDiySquare but to a different RingApi call.
        getQueue().requestCategoryRings(ctid, pageSize, page, listener, errorListener);
    }

    public void requestRingCategoriesByUrl(Context context, String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingCategoriesByUrl(context, nextUrl, listener, errorListener);
    }

    public void requestSearchSuggest(String key, String amount, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSearchSuggest(key, amount, listener, errorListener);
    }

    public void requestRecommendFeed(int pageIndex, int pageSize, String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // pageIndex, pageSize and nextUrl go to RingApi.requestRecommendFeed unchanged. No range
        // check is done here, so zero or negative values reach RingApi as they are.
        getQueue().requestRecommendFeed(pageIndex, pageSize, nextUrl, listener, errorListener);
    }

    public void requestDiyFeed(int pageIndex, int pageSize, String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same arguments as requestRecommendFeed, sent to RingApi.requestDiyFeed instead.
        getQueue().requestDiyFeed(pageIndex, pageSize, nextUrl, listener, errorListener);
    }

    public void requestHotFeed(int pageIndex, int pageSize, String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same arguments as requestRecommendFeed, sent to RingApi.requestHotFeed instead.
        getQueue().requestHotFeed(pageIndex, pageSize, nextUrl, listener, errorListener);
    }

    public void requestCrbtPackage(int type, int businessId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // type and businessId are passed on without any check.
        getQueue().requestCrbtPackage(type, businessId, listener, errorListener);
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
