package com.zaltatro.android.ringtone.http.api;

import com.zaltatro.android.ringtone.app.KGRingApplication;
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
        getQueue().login(param1, param2, listener, errorListener);
    }

    public void requestByKeyA(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRegisterCode(key, listener, errorListener);
    }

    public void requestBySevenKeys(String param1, String param2, String param3, String param4, String param5, String param6, String param7, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The seven strings go to requestRegister in exactly this order.
        getQueue().register(param1, param2, param3, param4, param5, param6, param7, listener, errorListener);
    }

    public void requestByTripleKeys(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three strings go to requestResetPassword in the order given.
        getQueue().resetPassword(param1, param2, param3, listener, errorListener);
    }

    public void requestByKeyB(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkPhoneBound(key, listener, errorListener);
    }

    public void requestByKeyC(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDiyRingsByUrl(key, listener, errorListener);
    }

    public void requestByKeyD(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDetailById(key, listener, errorListener);
    }

    public void requestMixedTwo(int id, String param1, int num, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The ints and strings are mixed here. Positions must match requestUpdateProfile, since
        // the compiler cannot catch two swapped strings.
        getQueue().updateUserInfo(id, param1, num, param2, param3, listener, errorListener);
    }

    public void requestById(int id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().updateUserBackground(id, listener, errorListener);
    }

    public void requestByKeyE(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUserInfo(key, listener, errorListener);
    }

    public void requestByKeyF(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUserRingList(key, listener, errorListener);
    }

    public void requestByPairAlt(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().queryRingOrder(param1, param2, listener, errorListener);
    }

    public void requestByKeyG(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestWalletBalance(key, listener, errorListener);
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
        getQueue().createRewardOrder(param1, num1, param2, num2, num3, param3, param4, param5, num4, num5, listener, errorListener);
    }

    public void requestByKeyI(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().saveShareInfo(key, listener, errorListener);
    }

    public void requestByKeyJ(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDetailById(key, listener, errorListener);
    }

    public void requestComplexD(String param1, int num1, String param2, int num2, int num3, String param3, int num4, int num5, String param4, String param5, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The ten values go to requestWithdrawBank in the order given. The last two are strings,
        // after two ints.
        getQueue().createWithdrawOrder(param1, num1, param2, num2, num3, param3, num4, num5, param4, param5, listener, errorListener);
    }

    public void requestMixedThree(String param1, String param2, String param3, int num, String param4, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The call has the same name as the method and keeps the same argument order.
        getQueue().reportRing(param1, param2, param3, num, param4, listener, errorListener);
    }

    public void requestIntRange(String param1, int num1, int num2, int num3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // One string and three ints go to requestMessages. No range check is done here on the
        // ints.
        getQueue().requestUserDynamics(param1, num1, num2, num3, listener, errorListener);
    }

    public void requestIntPair(String param1, int num1, int num2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestIntPair and requestIntPairAlt share a signature and differ only in the target,
        // requestWithdrawHistory versus requestTradeHistory.
        getQueue().requestWithdrawRecords(param1, num1, num2, listener, errorListener);
    }

    public void requestIntPairAlt(String param1, int num1, int num2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTradeRecords(param1, num1, num2, listener, errorListener);
    }

    public void requestByKeyK(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneLookup(key, listener, errorListener);
    }

    public void requestByKeyL(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().followUser(key, listener, errorListener);
    }

    public void requestByKeyM(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelFollow(key, listener, errorListener);
    }

    public void requestIntRangeAlt(String param1, int num1, int num2, int num3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestIntRange, sent to requestNoticeList.
        getQueue().requestFollowList(param1, num1, num2, num3, listener, errorListener);
    }

    public void requestIntRangeC(String param1, int num1, int num2, int num3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestIntRange, sent to requestCommentList.
        getQueue().requestComments(param1, num1, num2, num3, listener, errorListener);
    }

    public void requestQuadMixed(String param1, String param2, String param3, String param4, int num, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Four strings and then an int go to requestSendMessage.
        getQueue().addComment(param1, param2, param3, param4, num, listener, errorListener);
    }

    public void requestByQuad(String param1, String param2, String param3, String param4, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().deleteComment(param1, param2, param3, param4, listener, errorListener);
    }

    public void requestByKeyN(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().collectRing(key, listener, errorListener);
    }

    public void requestByThirteenKeys(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The thirteen strings go to requestUploadRing by position only. Every one is a String, so
        // a swap compiles without error.
        getQueue().uploadRing(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, listener, errorListener);
    }

    public void requestDefaultAlt(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTabs(listener, errorListener);
    }

    public void requestByKeyO(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().bindPushId(key, listener, errorListener);
    }

    public void requestByKeyP(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPing(key, listener, errorListener);
    }

    public void requestByKeyQ(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkUploadSession(key, listener, errorListener);
    }

    public void requestDefaultB(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestActivityInfo(listener, errorListener);
    }

    public void requestByTripleKeysB(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestByTripleKeysB and requestByTripleKeysC share a signature. They differ only in the
        // target, requestTypedPage versus requestTypedList.
        getQueue().requestTabContent(param1, param2, param3, listener, errorListener);
    }

    public void requestByTripleKeysC(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTabContentByUrl(param1, param2, param3, listener, errorListener);
    }

    public void requestByKeyR(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageUpdateTime(key, listener, errorListener);
    }

    public void requestDefaultC(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkAppUpdate(listener, errorListener);
    }

    public void requestDefaultD(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFrontInfo(listener, errorListener);
    }

    public void requestDefaultE(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestAppConfig(listener, errorListener);
    }

    public void requestByKeyS(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().collectSongSheet(key, listener, errorListener);
    }

    public void requestByKeyT(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelCollectSongSheet(key, listener, errorListener);
    }

    public void requestByPairC(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTransfer(param1, param2, listener, errorListener);
    }

    public void requestByPairD(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestHotVideos(param1, param2, listener, errorListener);
    }

    public void requestByKeyU(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkNickname(key, listener, errorListener);
    }

    public void requestByNineKeys(String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The nine strings go to requestAccountUpdate by position only.
        getQueue().loginThird(p1, p2, p3, p4, p5, p6, p7, p8, p9, listener, errorListener);
    }

    public void requestByKeyV(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBindPhoneCode(key, listener, errorListener);
    }

    public void requestByPairE(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().bindPhone(param1, param2, listener, errorListener);
    }

    public void requestQuadMixedB(String param1, String param2, String param3, String param4, int num, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestQuadMixed, sent to requestOauthLogin.
        getQueue().checkThirdAccount(param1, param2, param3, param4, num, listener, errorListener);
    }

    public void requestByTripleKeysD(String param1, String param2, String param3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // This sends to requestResetPwd, which is a different RingApi method from the
        // requestResetPassword used by requestByTripleKeys.
        getQueue().setPassword(param1, param2, param3, listener, errorListener);
    }

    public void requestByKeyW(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFollowCount(key, listener, errorListener);
    }

    public void requestByKeyX(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneLookup(key, listener, errorListener);
    }

    public void requestByKeyY(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBankList(key, listener, errorListener);
    }

    public void requestByKeyZ(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestIncomeByUrl(key, listener, errorListener);
    }

    public void requestByIdAndThirteenKeys(int id, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // id comes first, then thirteen strings, all going to requestBankCardWithdraw by position.
        getQueue().withdrawToBank(id, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, listener, errorListener);
    }

    public void requestDefaultF(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestIncomeSummary(listener, errorListener);
    }

    public void requestDefaultG(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestWithdrawConfig(listener, errorListener);
    }

    public void requestDefaultH(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBoundBankCard(listener, errorListener);
    }

    public void requestQuadMixedC(String param1, String param2, String param3, String param4, int num, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestQuadMixed, sent to requestComment.
        getQueue().addRingComment(param1, param2, param3, param4, num, listener, errorListener);
    }

    public void requestByKeyAndInt(String key, int num, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // key and num go to requestCommentDelete unchanged.
        getQueue().removeComment(key, num, listener, errorListener);
    }

    public void requestIntRangeD(String param1, int num1, int num2, int num3, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestIntRange, sent to requestCommentPage.
        getQueue().requestRingComments(param1, num1, num2, num3, listener, errorListener);
    }

    public void requestDefaultI(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSwitchConfig(listener, errorListener);
    }

    public void requestBySixKeys(String p1, String p2, String p3, String p4, String p5, String p6, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The six strings go to requestReportContent in the order given.
        getQueue().reportUser(p1, p2, p3, p4, p5, p6, listener, errorListener);
    }

    public void requestByPairF(String param1, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().bindKugouAccount(param1, param2, listener, errorListener);
    }

    public void requestByKeyAA(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().likeVideo(key, listener, errorListener);
    }

    public void requestDefaultJ(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestVideoHome(listener, errorListener);
    }

    public void requestDefaultK(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBanners(listener, errorListener);
    }

    public void requestIntStringRange(String param1, int num1, int num2, String param2, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The order is string, two ints, then string, and it must match requestUserPage.
        getQueue().requestUserFeed(param1, num1, num2, param2, listener, errorListener);
    }
    // endregion

    // region 页面调用的请求

    public void cancelCollect(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelCollectRing(ringId, listener, errorListener);
    }

    public void deleteCollection(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelCollectRing(ringId, listener, errorListener);
    }

    public void cancelCollectSongSheet(String songListId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelCollectSongSheet(songListId, listener, errorListener);
    }

    public void getCollectSongSheets(String pageSize, String pageIndex, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCollectSongSheets(pageSize, pageIndex, listener, errorListener);
    }

    public void getCollectionList(String nextPage, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestCollectionList(nextPage, listener, errorListener);
    }

    public void follow(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().followUser(userId, listener, errorListener);
    }

    public void followUser(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().followUser(userId, listener, errorListener);
    }

    public void requestFollow(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().followUser(userId, listener, errorListener);
    }

    public void unfollow(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelFollow(userId, listener, errorListener);
    }

    public void unfollowUser(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelFollow(userId, listener, errorListener);
    }

    public void cancelFollowUser(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelFollow(userId, listener, errorListener);
    }

    public void requestUnfollow(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelFollow(userId, listener, errorListener);
    }

    public void requestAttentionList(String userId, int type, int pageIndex, int pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFollowList(userId, type, pageIndex, pageSize, listener, errorListener);
    }

    public void requestRelationList(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFollowList(userId, 0, 1, 20, listener, errorListener);
    }

    public void requestFriendCount(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFollowCount(KGRingApplication.getMyApplication().getUserId(), listener, errorListener);
    }

    public void fetchUserCounts(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFollowCount(KGRingApplication.getMyApplication().getUserId(), listener, errorListener);
    }

    public void requestRecommendList(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRecommendUsers(listener, errorListener);
    }

    public void requestUserSpace(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUserInfo(userId, listener, errorListener);
    }

    public void requestWealth(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestWalletBalance(userId, listener, errorListener);
    }

    public void getCommentList(String targetId, int pageIndex, int pageSize, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestComments(targetId, pageIndex, pageSize, type, listener, errorListener);
    }

    public void sendComment(String targetId, String fromId, String toId, String content, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().addComment(targetId, fromId, toId, content, type, listener, errorListener);
    }

    public void replyComment(String targetId, String fromId, String toId, String content, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().addComment(targetId, fromId, toId, content, type, listener, errorListener);
    }

    public void deleteComment(String targetId, String fromId, String toId, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().deleteComment(targetId, fromId, toId, key, listener, errorListener);
    }

    public void getSubCommentList(String targetId, int pageIndex, int pageSize, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRingComments(targetId, pageIndex, pageSize, type, listener, errorListener);
    }

    public void getMessageCommentList(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, false, listener, errorListener);
    }

    public void getNewMessages(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, false, listener, errorListener);
    }

    public void requestNewMessages(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, false, listener, errorListener);
    }

    public void getOldMessageCommentList(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, true, listener, errorListener);
    }

    public void getOldMessages(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, true, listener, errorListener);
    }

    public void requestOldMessages(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, true, listener, errorListener);
    }

    public void clearUnreadByType(String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageUpdateTime(type, listener, errorListener);
    }

    public void clearUnreadMessages(String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageUpdateTime(type, listener, errorListener);
    }

    public void markMessageRead(String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageUpdateTime(type, listener, errorListener);
    }

    public void markMessagesRead(String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageUpdateTime(type, listener, errorListener);
    }

    public void setMessagesRead(String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageUpdateTime(type, listener, errorListener);
    }

    public void requestMessageList(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageOverview(listener, errorListener);
    }

    public void requestNewMessageCount(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestNewFansCount(listener, errorListener);
    }

    public void requestKtvCount(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestKtvMessageCount(listener, errorListener);
    }

    public void deleteDiyRing(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().deleteRing(ringId, listener, errorListener);
    }

    public void getUserDiyRings(String userId, int type, int pageIndex, int pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUserDiyRings(userId, type, pageIndex, pageSize, listener, errorListener);
    }

    public void fetchUploadStatus(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUploadStatus(listener, errorListener);
    }

    public void submitUploadSession(String uploadSession, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkUploadSession(uploadSession, listener, errorListener);
    }

    public void getPhoneType(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneLookup(phone, listener, errorListener);
    }

    public void requestPhoneType(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneLookup(phone, listener, errorListener);
    }

    public void getThirdNickname(String nickname, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkNickname(nickname, listener, errorListener);
    }

    public void thirdRegister(String kugouId, String userId, String password, String oauthType, String accessToken, String head, String nickname, String sex, String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().loginThird(kugouId, userId, password, oauthType, accessToken, head, nickname, sex, phone, listener, errorListener);
    }

    public void queryThumbUp(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestThumbTotal(ringId, listener, errorListener);
    }

    public void reportRingtone(String ringId, String contentType, String remarks, int reportType, String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().reportRing(ringId, contentType, remarks, reportType, userId, listener, errorListener);
    }

    public void reportComment(String targetId, String reason, String type, String source, String commentId, String remarks, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().reportComment(targetId, reason, type, source, commentId, remarks, listener, errorListener);
    }

    public void reportVideoSet(String videoId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().setVideo("", videoId, listener, errorListener);
    }

    // endregion
}
