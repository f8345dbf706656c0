package com.zaltatro.android.ringtone.http.api;

import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;

/**
 * 用户相关请求分组
 *
 * 处理与用户相关的请求
 */
public class UserRequests extends RequestGroup {

    // region 构造方法
    /**
     * 构造函数
     *
     * @param tag 分组标签
     */
    public UserRequests(String tag) {
        // The tag passed here is only the base tag. RequestGroup adds this object's identity in
        // front of it.
        super(tag);
    }
    // endregion

    // region 请求方法

    public void requestByPair(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The pair goes to requestLogin in the order given. The group only forwards, so any checks
        // on the values happen in RingApi or later.
        getQueue().requestLogin(param1, param2, listener, errorListener);
    }

    public void requestByKeyA(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSendCode(key, listener, errorListener);
    }

    public void requestBySevenKeys(String param1, String param2, String param3, String param4, String param5, String param6, String param7, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The seven strings go to requestRegister in exactly this order.
        getQueue().requestRegister(param1, param2, param3, param4, param5, param6, param7, listener, errorListener);
    }

    public void requestByTripleKeys(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three strings go to requestResetPassword in the order given.
        getQueue().requestResetPassword(param1, param2, param3, listener, errorListener);
    }

    public void requestByKeyB(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCheckPhone(key, listener, errorListener);
    }

    public void requestByKeyC(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDiyRingList(key, listener, errorListener);
    }

    public void requestByKeyD(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingInfo(key, listener, errorListener);
    }

    public void requestMixedTwo(int id, String param1, int num, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The ints and strings are mixed here. Positions must match requestUpdateProfile, since
        // the compiler cannot catch two swapped strings.
        getQueue().requestUpdateProfile(id, param1, num, param2, param3, listener, errorListener);
    }

    public void requestById(int id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUpdateBackground(id, listener, errorListener);
    }

    public void requestByKeyE(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUserInfo(key, listener, errorListener);
    }

    public void requestByKeyF(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPassThrough(key, listener, errorListener);
    }

    public void requestByPairAlt(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFavorite(param1, param2, listener, errorListener);
    }

    public void requestByKeyG(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestWithdraw(key, listener, errorListener);
    }

    public void requestByKeyH(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestWithdrawInfo(key, listener, errorListener);
    }

    public void requestComplexA(String param1, int num1, String param2, int num2, int num3, String param3, int num4, String param4, int num5, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The nine values go to createWechatOrder in this order. Strings and ints alternate, so
        // only same-type swaps go unnoticed by the compiler.
        getQueue().createWechatOrder(param1, num1, param2, num2, num3, param3, num4, param4, num5, listener, errorListener);
    }

    public void requestComplexB(String param1, int num1, String param2, int num2, int num3, String param3, int num4, int num5, int num6, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestComplexA up to the sixth value. After that it takes three ints and
        // sends them to createOrder.
        getQueue().createOrder(param1, num1, param2, num2, num3, param3, num4, num5, num6, listener, errorListener);
    }

    public void requestComplexC(String param1, int num1, String param2, int num2, int num3, String param3, String param4, String param5, double num4, int num5, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // num4 is the only double in this group and passes to rewardUser unchanged, with no
        // rounding here.
        getQueue().rewardUser(param1, num1, param2, num2, num3, param3, param4, param5, num4, num5, listener, errorListener);
    }

    public void requestByKeyI(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSaveRingInfo(key, listener, errorListener);
    }

    public void requestByKeyJ(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestOrderDetail(key, listener, errorListener);
    }

    public void requestComplexD(String param1, int num1, String param2, int num2, int num3, String param3, int num4, int num5, String param4, String param5, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The ten values go to requestWithdrawBank in the order given. The last two are strings,
        // after two ints.
        getQueue().requestWithdrawBank(param1, num1, param2, num2, num3, param3, num4, num5, param4, param5, listener, errorListener);
    }

    public void requestMixedThree(String param1, String param2, String param3, int num, String param4, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The call has the same name as the method and keeps the same argument order.
        getQueue().requestMixedThree(param1, param2, param3, num, param4, listener, errorListener);
    }

    public void requestIntRange(String param1, int num1, int num2, int num3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // One string and three ints go to requestMessages. No range check is done here on the
        // ints.
        getQueue().requestMessages(param1, num1, num2, num3, listener, errorListener);
    }

    public void requestIntPair(String param1, int num1, int num2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestIntPair and requestIntPairAlt share a signature and differ only in the target,
        // requestWithdrawHistory versus requestTradeHistory.
        getQueue().requestWithdrawHistory(param1, num1, num2, listener, errorListener);
    }

    public void requestIntPairAlt(String param1, int num1, int num2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTradeHistory(param1, num1, num2, listener, errorListener);
    }

    public void requestByKeyK(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBindNo(key, listener, errorListener);
    }

    public void requestByKeyL(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestNoticeRead(key, listener, errorListener);
    }

    public void requestByKeyM(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestNoticeDelete(key, listener, errorListener);
    }

    public void requestIntRangeAlt(String param1, int num1, int num2, int num3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestIntRange, sent to requestNoticeList.
        getQueue().requestNoticeList(param1, num1, num2, num3, listener, errorListener);
    }

    public void requestIntRangeC(String param1, int num1, int num2, int num3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestIntRange, sent to requestCommentList.
        getQueue().requestCommentList(param1, num1, num2, num3, listener, errorListener);
    }

    public void requestQuadMixed(String param1, String param2, String param3, String param4, int num, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Four strings and then an int go to requestSendMessage.
        getQueue().requestSendMessage(param1, param2, param3, param4, num, listener, errorListener);
    }

    public void requestByQuad(String param1, String param2, String param3, String param4, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFollowMessage(param1, param2, param3, param4, listener, errorListener);
    }

    public void requestByKeyN(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingLike(key, listener, errorListener);
    }

    public void requestByThirteenKeys(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The thirteen strings go to requestUploadRing by position only. Every one is a String, so
        // a swap compiles without error.
        getQueue().requestUploadRing(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, listener, errorListener);
    }

    public void requestDefaultAlt(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFreeTrial(listener, errorListener);
    }

    public void requestByKeyO(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPushRegister(key, listener, errorListener);
    }

    public void requestByKeyP(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPing(key, listener, errorListener);
    }

    public void requestByKeyQ(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUploadSession(key, listener, errorListener);
    }

    public void requestDefaultB(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRechargeList(listener, errorListener);
    }

    public void requestByTripleKeysB(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestByTripleKeysB and requestByTripleKeysC share a signature. They differ only in the
        // target, requestTypedPage versus requestTypedList.
        getQueue().requestTypedPage(param1, param2, param3, listener, errorListener);
    }

    public void requestByTripleKeysC(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTypedList(param1, param2, param3, listener, errorListener);
    }

    public void requestByKeyR(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUpdateTime(key, listener, errorListener);
    }

    public void requestDefaultC(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestApiVersion(listener, errorListener);
    }

    public void requestDefaultD(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestType2(listener, errorListener);
    }

    public void requestDefaultE(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestConfig(listener, errorListener);
    }

    public void requestByKeyS(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestItemLike(key, listener, errorListener);
    }

    public void requestByKeyT(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestItemCancel(key, listener, errorListener);
    }

    public void requestByPairC(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTransfer(param1, param2, listener, errorListener);
    }

    public void requestByPairD(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPagedItems(param1, param2, listener, errorListener);
    }

    public void requestByKeyU(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestNickname(key, listener, errorListener);
    }

    public void requestByNineKeys(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The nine strings go to requestAccountUpdate by position only.
        getQueue().requestAccountUpdate(p1, p2, p3, p4, p5, p6, p7, p8, p9, listener, errorListener);
    }

    public void requestByKeyV(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneBinding(key, listener, errorListener);
    }

    public void requestByPairE(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestVerifyPhone(param1, param2, listener, errorListener);
    }

    public void requestQuadMixedB(String param1, String param2, String param3, String param4, int num, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestQuadMixed, sent to requestOauthLogin.
        getQueue().requestOauthLogin(param1, param2, param3, param4, num, listener, errorListener);
    }

    public void requestByTripleKeysD(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // This sends to requestResetPwd, which is a different RingApi method from the
        // requestResetPassword used by requestByTripleKeys.
        getQueue().requestResetPwd(param1, param2, param3, listener, errorListener);
    }

    public void requestByKeyW(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestNoticeMessages(key, listener, errorListener);
    }

    public void requestByKeyX(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneQuery(key, listener, errorListener);
    }

    public void requestByKeyY(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBankList(key, listener, errorListener);
    }

    public void requestByKeyZ(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPageDefault(key, listener, errorListener);
    }

    public void requestByIdAndThirteenKeys(int id, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // id comes first, then thirteen strings, all going to requestBankCardWithdraw by position.
        getQueue().requestBankCardWithdraw(id, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, listener, errorListener);
    }

    public void requestDefaultF(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSimpleK(listener, errorListener);
    }

    public void requestDefaultG(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSimpleL(listener, errorListener);
    }

    public void requestDefaultH(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSimpleM(listener, errorListener);
    }

    public void requestQuadMixedC(String param1, String param2, String param3, String param4, int num, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestQuadMixed, sent to requestComment.
        getQueue().requestComment(param1, param2, param3, param4, num, listener, errorListener);
    }

    public void requestByKeyAndInt(String key, int num, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // key and num go to requestCommentDelete unchanged.
        getQueue().requestCommentDelete(key, num, listener, errorListener);
    }

    public void requestIntRangeD(String param1, int num1, int num2, int num3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestIntRange, sent to requestCommentPage.
        getQueue().requestCommentPage(param1, num1, num2, num3, listener, errorListener);
    }

    public void requestDefaultI(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestVersionCheck(listener, errorListener);
    }

    public void requestBySixKeys(String p1, String p2, String p3, String p4, String p5, String p6, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The six strings go to requestReportContent in the order given.
        getQueue().requestReportContent(p1, p2, p3, p4, p5, p6, listener, errorListener);
    }

    public void requestByPairF(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSecondAuth(param1, param2, listener, errorListener);
    }

    public void requestByKeyAA(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestVideoLike(key, listener, errorListener);
    }

    public void requestDefaultJ(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCvPage(listener, errorListener);
    }

    public void requestDefaultK(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCwPage(listener, errorListener);
    }

    public void requestIntStringRange(String param1, int num1, int num2, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The order is string, two ints, then string, and it must match requestUserPage.
        getQueue().requestUserPage(param1, num1, num2, param2, listener, errorListener);
    }
    // endregion
}
