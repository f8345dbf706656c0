/*
 * Sends phone, ring, token, code and CRBT requests to the single RingApi instance that
 * RequestGroup fetches in its constructor, and hands each response listener and error listener on
 * with the call. The class keeps no state beyond what RequestGroup holds, and no method here
 * checks or changes its arguments. Methods up to requestDiyList take an Android Context as their
 * first argument and pass it on. From updateUserAvatar onward no Context is taken, so a caller of
 * those methods needs none.
 */
package com.zaltatro.android.ringtone.http.api;

import android.content.Context;

import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;

/**
 * 上下文请求分组
 */
public class ContextRequests extends RequestGroup {

    // region 构造方法
    /**
     * 构造函数
     *
     * @param tag 分组标签
     */
    public ContextRequests(String tag) {
        // RequestGroup turns tag into this object's toString() plus "@" plus tag, fetches
        // RingApi.getInstance() and logs the built tag.
        super(tag);
    }
    // endregion

    // region 请求方法

    public void requestUserAccount(Context context, int id, String phone, String rankey, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // id is an int while phone and rankey are strings, and all three reach
        // RingApi.requestUserAccount in this order after the context.
        getQueue().requestUserAccount(context, id, phone, rankey, listener, errorListener);
    }

    public void requestPhoneInfo(Context context, String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same shape as requestPhoneNumber, but sent to RingApi.requestPhoneInfo.
        getQueue().requestPhoneInfo(context, phone, listener, errorListener);
    }

    public void requestPhoneNumber(Context context, String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same shape as requestPhoneInfo, sent to RingApi.requestPhoneNumber instead.
        getQueue().requestPhoneNumber(context, phone, listener, errorListener);
    }

    public void requestSetRing(Context context, String id, String dialogTitle, String rankey, int requestCount, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestCount is an int passed as given after the three strings, and this group does
        // nothing with it itself.
        getQueue().requestSetRing(context, id, dialogTitle, rankey, requestCount, listener, errorListener);
    }

    public void requestRingAction(Context context, String id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestRingAction, requestRingReport and requestRingShare share one signature, a context
        // and a string id, and differ only in the RingApi call they make.
        getQueue().requestRingAction(context, id, listener, errorListener);
    }

    public void requestPhoneStatus(Context context, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // type goes to RingApi.requestPhoneStatus with no range check here.
        getQueue().requestPhoneStatus(context, type, listener, errorListener);
    }

    public void requestRingReport(Context context, String id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingReport(context, id, listener, errorListener);
    }

    public void requestRingShare(Context context, String id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingShare(context, id, listener, errorListener);
    }

    public void requestPhoneCheck(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestPhoneCheck, requestTokenStatus, requestTokenBind and requestPhoneRegion take only
        // a context and the listeners, and each reaches its own RingApi method.
        getQueue().requestPhoneCheck(context, listener, errorListener);
    }

    public void requestTokenStatus(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTokenStatus(context, listener, errorListener);
    }

    public void requestTokenBind(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTokenBind(context, listener, errorListener);
    }

    public void requestPhoneRegion(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneRegion(context, listener, errorListener);
    }

    public void requestPhoneCode(Context context, String phone, String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // phone comes before type, and both are strings, so a swap would still compile.
        getQueue().requestPhoneCode(context, phone, type, listener, errorListener);
    }

    public void requestDiyList(Context context, int location, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // location is an int passed on unchanged.
        getQueue().requestDiyList(context, location, listener, errorListener);
    }

    public void updateUserAvatar(String imageHash, String imageName, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // imageHash comes before imageName, and both are strings.
        getQueue().updateUserAvatar(imageHash, imageName, listener, errorListener);
    }

    public void requestCrbtStatus(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestCrbtStatus, openCtmCrbt and requestCtmCode each take only a phone string, and
        // each reaches its own RingApi method.
        getQueue().requestCrbtStatus(phone, listener, errorListener);
    }

    public void openCtmCrbt(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().openCtmCrbt(phone, listener, errorListener);
    }

    public void requestCtmCode(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCtmCode(phone, listener, errorListener);
    }

    public void orderCtmRing(String phone, String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The two keys go to RingApi.orderCtmRing in the order given.
        getQueue().orderCtmRing(phone, ringId, listener, errorListener);
    }

    public void verifyPhoneCode(String phone, String code, String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three strings go to RingApi.verifyPhoneCode in the order given.
        getQueue().verifyPhoneCode(phone, code, type, listener, errorListener);
    }

    public void reportCrbtOperation(int opType, String phone, String resCode, String errorMsg, String prodId, boolean summary, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // All six values go to RingApi.reportCrbtOperation in the same order, with the boolean last before the
        // listeners.
        getQueue().reportCrbtOperation(opType, phone, resCode, errorMsg, prodId, summary, listener, errorListener);
    }

    /**
     * Takes nothing but the listeners. UserRequests has a method of the same name that makes the
     * same RingApi.requestSwitchConfig call.
     */
    public void requestSwitchConfig(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSwitchConfig(listener, errorListener);
    }

    public void checkCrbtRing(String ringId, boolean summary, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // ringId and summary go to RingApi.checkCrbtRing unchanged.
        getQueue().checkCrbtRing(ringId, summary, listener, errorListener);
    }
    // endregion
}
