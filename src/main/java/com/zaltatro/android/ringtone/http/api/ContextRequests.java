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
        // The tag passed here is only the base tag. RequestGroup adds this object's identity in
        // front of it.
        super(tag);
    }
    // endregion

    // region 请求方法

    public void sendWithIdAndTwoStrings(Context context, int id, String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // id comes before the two strings here, and RingApi.requestUserAccount takes the same
        // order.
        getQueue().requestUserAccount(context, id, param1, param2, listener, errorListener);
    }

    public void sendByKey(Context context, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneInfo(context, key, listener, errorListener);
    }

    public void sendByKeyAlt(Context context, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneNumber(context, key, listener, errorListener);
    }

    public void sendWithIntAndThreeStrings(Context context, String param1, String param2, String param3, int param4, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The int is the last argument here and in requestSetRing, after the three strings.
        getQueue().requestSetRing(context, param1, param2, param3, param4, listener, errorListener);
    }

    public void sendByKeyC(Context context, String param1, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingAction(context, param1, listener, errorListener);
    }

    public void sendById(Context context, int id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneStatus(context, id, listener, errorListener);
    }

    public void sendByKeyD(Context context, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingReport(context, key, listener, errorListener);
    }

    public void sendByKeyE(Context context, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingShare(context, key, listener, errorListener);
    }

    public void sendDefault(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The requestPhoneCheck, requestTokenStatus, requestTokenBind and requestPhoneRegion calls
        // take only the context and the listeners.
        getQueue().requestPhoneCheck(context, listener, errorListener);
    }

    public void sendDefaultB(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTokenStatus(context, listener, errorListener);
    }

    public void sendDefaultC(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTokenBind(context, listener, errorListener);
    }

    public void sendDefaultD(Context context, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneRegion(context, listener, errorListener);
    }

    public void sendByTwoKeys(Context context, String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneCode(context, param1, param2, listener, errorListener);
    }

    public void sendByIdB(Context context, int id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDiyList(context, id, listener, errorListener);
    }

    public void sendByTwoKeysNoContext(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Unlike most methods in this group, the methods from here on take no Context.
        getQueue().updateUserAvatar(param1, param2, listener, errorListener);
    }

    public void sendByKeyNoContext(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCrbtStatus(key, listener, errorListener);
    }

    public void sendByKeyNoContextB(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().openCtmCrbt(key, listener, errorListener);
    }

    public void sendByKeyNoContextC(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCtmCode(key, listener, errorListener);
    }

    public void sendByTwoKeysB(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The two keys go to requestCrbtOrder in the order given.
        getQueue().orderCtmRing(param1, param2, listener, errorListener);
    }

    public void sendByThreeKeys(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three strings go to requestVerifyCode in the order given.
        getQueue().verifyPhoneCode(param1, param2, param3, listener, errorListener);
    }

    public void sendWithFlags(int param1, String param2, String param3, String param4, String param5, boolean flag1, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // All six values go to reportError in the same order, with the boolean last before the
        // listeners.
        getQueue().reportCrbtOperation(param1, param2, param3, param4, param5, flag1, listener, errorListener);
    }

    public void sendNoArgs(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSwitchConfig(listener, errorListener);
    }

    public void sendByKeyFlag(String key, boolean flag, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // key and flag go to requestSummary unchanged.
        getQueue().checkCrbtRing(key, flag, listener, errorListener);
    }
    // endregion
}
