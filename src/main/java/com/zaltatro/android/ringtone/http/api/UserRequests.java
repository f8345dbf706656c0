/*
 * Sends user, account, payment, comment, follow, message and upload requests to the single RingApi
 * instance that RequestGroup fetches when the group is built, and passes each response listener
 * and error listener on with the call. The class holds no state of its own, and no method checks
 * or reshapes its arguments, apart from a few that fill some in themselves. The second region adds
 * further names for calls the first region already makes, so several public methods reach the same
 * RingApi method. A few of them fix arguments, such as the page values in requestRelationList, or
 * read the current user id from the application object.
 */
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
        // RequestGroup builds the full tag from this object's toString() plus "@" plus tag, takes
        // RingApi.getInstance() and logs the tag, so each new UserRequests shares the same RingApi
        // with every other group.
        super(tag);
    }
    // endregion

    // region 请求方法

    public void login(String phone, String password, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The pair goes to login in the order given. The group only forwards, so any checks
        // on the values happen in RingApi or later.
        getQueue().login(phone, password, listener, errorListener);
    }

    /**
     * requestRegisterCode, requestBindPhoneCode and checkPhoneBound each take only a phone string
     * but reach different RingApi methods, so picking the wrong one sends a different request.
     */
    public void requestRegisterCode(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestRegisterCode(phone, listener, errorListener);
    }

    /**
     * imageHash comes before imageName here, the same order that updateUserAvatar in
     * ContextRequests uses.
     */
    public void register(String phone, String checkCode, String password, String imageHash, String imageName, String nickname, String sex, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The seven strings go to register in exactly this order.
        getQueue().register(phone, checkCode, password, imageHash, imageName, nickname, sex, listener, errorListener);
    }

    public void resetPassword(String phone, String checkCode, String password, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The three strings go to resetPassword in the order given.
        getQueue().resetPassword(phone, checkCode, password, listener, errorListener);
    }

    /**
     * The phone goes on alone, and this group makes no format check on it.
     */
    public void checkPhoneBound(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkPhoneBound(phone, listener, errorListener);
    }

    /**
     * The whole url goes to RingApi.requestDiyRingsByUrl, and nothing is added to it here.
     */
    public void requestDiyRingsByUrl(String url, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDiyRingsByUrl(url, listener, errorListener);
    }

    /**
     * requestByKeyJ further down makes this same RingApi.requestDetailById call with its key
     * argument.
     */
    public void requestDetailById(String id, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDetailById(id, listener, errorListener);
    }

    public void updateUserInfo(int field, String nickname, int sex, String birthday, String signature, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The ints and strings are mixed here. Positions must match RingApi.updateUserInfo, since
        // the compiler cannot catch two swapped strings.
        getQueue().updateUserInfo(field, nickname, sex, birthday, signature, listener, errorListener);
    }

    /**
     * backgroundId is an int passed unchanged.
     */
    public void updateUserBackground(int backgroundId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().updateUserBackground(backgroundId, listener, errorListener);
    }

    /**
     * requestUserSpace in the second region makes this same RingApi.requestUserInfo call.
     */
    public void requestUserInfo(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUserInfo(userId, listener, errorListener);
    }

    /**
     * The url goes to RingApi.requestUserRingList whole.
     */
    public void requestUserRingList(String url, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestUserRingList(url, listener, errorListener);
    }

    /**
     * bid comes before rid, and both are strings, so the compiler will not catch a swap.
     */
    public void queryRingOrder(String bid, String rid, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().queryRingOrder(bid, rid, listener, errorListener);
    }

    /**
     * requestWealth in the second region makes this same RingApi.requestWalletBalance call.
     */
    public void requestWalletBalance(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestWalletBalance(userId, listener, errorListener);
    }

    /**
     * Same shape as requestWalletBalance, sent to RingApi.requestWithdrawInfo.
     */
    public void requestWithdrawInfo(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestWithdrawInfo(userId, listener, errorListener);
    }

    /**
     * The nine values alternate between strings and ints. The eighth is the string ip, where
     * createOrder has the int count instead.
     */
    public void createWechatOrder(String name, int orderType, String bid, int type, int plat, String cid, int pid, String ip, int payType, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().createWechatOrder(name, orderType, bid, type, plat, cid, pid, ip, payType, listener, errorListener);
    }

    public void createOrder(String name, int orderType, String bid, int type, int plat, String cid, int pid, int count, int payType, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as createWechatOrder up to the sixth value. After that it takes three ints and
        // sends them to createOrder.
        getQueue().createOrder(name, orderType, bid, type, plat, cid, pid, count, payType, listener, errorListener);
    }

    /**
     * rid and sid take the place of createOrder's pid and count, and here both are strings.
     */
    public void createRewardOrder(String name, int orderType, String bid, int type, int plat, String cid, String rid, String sid, double unitPrice, int payType, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // unitPrice is the only double in this group and passes to RingApi.createRewardOrder unchanged, with no
        // rounding here.
        getQueue().createRewardOrder(name, orderType, bid, type, plat, cid, rid, sid, unitPrice, payType, listener, errorListener);
    }

    /**
     * ringInfo is a single string passed as given. This group does not build or parse it.
     */
    public void saveShareInfo(String ringInfo, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().saveShareInfo(ringInfo, listener, errorListener);
    }

    /**
     * Makes the same RingApi.requestDetailById call as requestDetailById, with key in place of id.
     */
    public void requestByKeyJ(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestDetailById(key, listener, errorListener);
    }

    /**
     * Matches createOrder for the first seven values, then has no count, so payType comes eighth,
     * followed by bankName and bankAccount.
     */
    public void createWithdrawOrder(String name, int orderType, String bid, int type, int plat, String cid, int pid, int payType, String bankName, String bankAccount, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The ten values go to RingApi.createWithdrawOrder in the order given. The last two are strings,
        // after two ints.
        getQueue().createWithdrawOrder(name, orderType, bid, type, plat, cid, pid, payType, bankName, bankAccount, listener, errorListener);
    }

    /**
     * reportRingtone in the second region makes this same RingApi.reportRing call with the same
     * arguments.
     */
    public void reportRing(String ringId, String contentType, String remarks, int reportType, String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().reportRing(ringId, contentType, remarks, reportType, userId, listener, errorListener);
    }

    public void requestUserDynamics(String userId, int type, int pageIndex, int pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // One string and three ints go to RingApi.requestUserDynamics. No range check is done here on the
        // ints.
        getQueue().requestUserDynamics(userId, type, pageIndex, pageSize, listener, errorListener);
    }

    public void requestWithdrawRecords(String userId, int page, int pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestWithdrawRecords and requestTradeRecords share a signature and differ only in the
        // RingApi method they call.
        getQueue().requestWithdrawRecords(userId, page, pageSize, listener, errorListener);
    }

    public void requestTradeRecords(String userId, int page, int pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTradeRecords(userId, page, pageSize, listener, errorListener);
    }

    /**
     * requestByKeyX, getPhoneType and requestPhoneType further down all make this same
     * RingApi.requestPhoneLookup call.
     */
    public void requestPhoneLookup(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneLookup(phone, listener, errorListener);
    }

    /**
     * Makes the same RingApi.followUser call as follow, followUser and requestFollow in the second
     * region, with key as the user argument.
     */
    public void requestByKeyL(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().followUser(key, listener, errorListener);
    }

    /**
     * noticeId goes to RingApi.cancelFollow. unfollow, unfollowUser, cancelFollowUser and
     * requestUnfollow below pass their userId into this same call.
     */
    public void cancelFollow(String noticeId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelFollow(noticeId, listener, errorListener);
    }

    public void requestFollowList(String userId, int type, int pageIndex, int pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestUserDynamics, sent to RingApi.requestFollowList.
        getQueue().requestFollowList(userId, type, pageIndex, pageSize, listener, errorListener);
    }

    public void requestComments(String targetId, int pageIndex, int pageSize, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestUserDynamics, sent to RingApi.requestComments.
        getQueue().requestComments(targetId, pageIndex, pageSize, type, listener, errorListener);
    }

    public void addComment(String targetId, String fromId, String toId, String content, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Four strings and then an int go to RingApi.addComment.
        getQueue().addComment(targetId, fromId, toId, content, type, listener, errorListener);
    }

    /**
     * Makes the same RingApi.deleteComment call as deleteComment in the second region, passing the
     * four strings in the order given.
     */
    public void requestByQuad(String param1, String param2, String param3, String param4, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().deleteComment(param1, param2, param3, param4, listener, errorListener);
    }

    /**
     * ringId goes to RingApi.collectRing alone, with no other value attached here.
     */
    public void collectRing(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().collectRing(ringId, listener, errorListener);
    }

    public void uploadRing(String filePath, String fileName, String coverUrl, String ringName, String singerName, String ext, String price, String duration, String remarks, String tagId, String isOriginal, String diyType, String category, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The thirteen strings go to RingApi.uploadRing by position only. Every one is a String, so
        // a swap compiles without error.
        getQueue().uploadRing(filePath, fileName, coverUrl, ringName, singerName, ext, price, duration, remarks, tagId, isOriginal, diyType, category, listener, errorListener);
    }

    /**
     * Takes only the listeners, like requestActivityInfo, checkAppUpdate, requestFrontInfo and
     * requestAppConfig below, and each reaches its own RingApi method.
     */
    public void requestTabs(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTabs(listener, errorListener);
    }

    /**
     * pushId passes unchanged to RingApi.bindPushId.
     */
    public void bindPushId(String pushId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().bindPushId(pushId, listener, errorListener);
    }

    /**
     * key passes unchanged to RingApi.requestPing.
     */
    public void requestPing(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPing(key, listener, errorListener);
    }

    /**
     * submitUploadSession in the second region makes this same RingApi.checkUploadSession call.
     */
    public void checkUploadSession(String uploadSession, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkUploadSession(uploadSession, listener, errorListener);
    }

    public void requestActivityInfo(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestActivityInfo(listener, errorListener);
    }

    public void requestTabContent(String type, String pageId, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // requestTabContent and requestTabContentByUrl share a signature. They differ only in the
        // RingApi method they call.
        getQueue().requestTabContent(type, pageId, pageSize, listener, errorListener);
    }

    /**
     * The first two strings are the same as in requestTabContent. The third is nextUrl instead of
     * pageSize.
     */
    public void requestTabContentByUrl(String type, String pageId, String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTabContentByUrl(type, pageId, nextUrl, listener, errorListener);
    }

    /**
     * clearUnreadByType, clearUnreadMessages, markMessageRead, markMessagesRead and
     * setMessagesRead in the second region all make this same RingApi.requestMessageUpdateTime
     * call.
     */
    public void requestMessageUpdateTime(String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageUpdateTime(type, listener, errorListener);
    }

    public void checkAppUpdate(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkAppUpdate(listener, errorListener);
    }

    public void requestFrontInfo(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFrontInfo(listener, errorListener);
    }

    public void requestAppConfig(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestAppConfig(listener, errorListener);
    }

    /**
     * Same shape as requestByKeyT and cancelCollectSongSheet, but sent to RingApi.collectSongSheet
     * rather than RingApi.cancelCollectSongSheet.
     */
    public void collectSongSheet(String songListId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().collectSongSheet(songListId, listener, errorListener);
    }

    /**
     * Makes the same RingApi.cancelCollectSongSheet call as cancelCollectSongSheet in the second
     * region, with key as the list id.
     */
    public void requestByKeyT(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelCollectSongSheet(key, listener, errorListener);
    }

    /**
     * type comes before songListId, and both are strings.
     */
    public void requestTransfer(String type, String songListId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestTransfer(type, songListId, listener, errorListener);
    }

    /**
     * pageSize comes before pageId here, both as strings, the same order as requestVideos in
     * BasicRequests, but this reaches RingApi.requestHotVideos.
     */
    public void requestHotVideos(String pageSize, String pageId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestHotVideos(pageSize, pageId, listener, errorListener);
    }

    /**
     * getThirdNickname in the second region makes this same RingApi.checkNickname call.
     */
    public void checkNickname(String nickname, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().checkNickname(nickname, listener, errorListener);
    }

    public void loginThird(String kugouId, String userId, String password, String oauthType, String accessToken, String head, String nickname, String sex, String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The nine strings go to RingApi.loginThird by position only.
        getQueue().loginThird(kugouId, userId, password, oauthType, accessToken, head, nickname, sex, phone, listener, errorListener);
    }

    /**
     * Same shape as requestRegisterCode, sent to RingApi.requestBindPhoneCode.
     */
    public void requestBindPhoneCode(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBindPhoneCode(phone, listener, errorListener);
    }

    /**
     * phone comes before code, and both are strings, so a swap still compiles.
     */
    public void bindPhone(String phone, String code, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().bindPhone(phone, code, listener, errorListener);
    }

    public void checkThirdAccount(String userId, String oauthType, String accessToken, String kugouId, int needList, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as addComment, sent to RingApi.checkThirdAccount.
        getQueue().checkThirdAccount(userId, oauthType, accessToken, kugouId, needList, listener, errorListener);
    }

    public void setPassword(String phone, String code, String password, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // This sends to RingApi.setPassword, which is a different RingApi method from the
        // RingApi.resetPassword that resetPassword calls.
        getQueue().setPassword(phone, code, password, listener, errorListener);
    }

    /**
     * requestFriendCount and fetchUserCounts in the second region make this same call but fill in
     * the id from the application object.
     */
    public void requestFollowCount(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFollowCount(userId, listener, errorListener);
    }

    /**
     * Makes the same RingApi.requestPhoneLookup call as requestPhoneLookup, with key in the phone
     * position.
     */
    public void requestByKeyX(String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneLookup(key, listener, errorListener);
    }

    /**
     * The string argument goes to RingApi.requestBankList as given.
     */
    public void requestBankList(String unused, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBankList(unused, listener, errorListener);
    }

    /**
     * nextUrl goes to RingApi.requestIncomeByUrl whole, so the caller chooses which page is
     * fetched.
     */
    public void requestIncomeByUrl(String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestIncomeByUrl(nextUrl, listener, errorListener);
    }

    public void withdrawToBank(int priceId, String cofferId, String name, String bankCardNo, String bankId, String bankBranchName, String cityCode, String email, String phone, String identityCard, String identityCardFront, String identityCardFrontMd5, String identityCardBack, String identityCardBackMd5, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // priceId comes first, then thirteen strings, all going to RingApi.withdrawToBank by position.
        getQueue().withdrawToBank(priceId, cofferId, name, bankCardNo, bankId, bankBranchName, cityCode, email, phone, identityCard, identityCardFront, identityCardFrontMd5, identityCardBack, identityCardBackMd5, listener, errorListener);
    }

    /**
     * requestIncomeSummary, requestWithdrawConfig and requestBoundBankCard take only the
     * listeners, and each reaches its own RingApi method.
     */
    public void requestIncomeSummary(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestIncomeSummary(listener, errorListener);
    }

    public void requestWithdrawConfig(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestWithdrawConfig(listener, errorListener);
    }

    public void requestBoundBankCard(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBoundBankCard(listener, errorListener);
    }

    public void addRingComment(String ringId, String content, String targetId, String toId, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as addComment, sent to RingApi.addRingComment.
        getQueue().addRingComment(ringId, content, targetId, toId, type, listener, errorListener);
    }

    public void removeComment(String commentId, int diyFlag, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // commentId and diyFlag go to RingApi.removeComment unchanged.
        getQueue().removeComment(commentId, diyFlag, listener, errorListener);
    }

    public void requestRingComments(String targetId, int pageIndex, int pageSize, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same layout as requestUserDynamics, sent to RingApi.requestRingComments.
        getQueue().requestRingComments(targetId, pageIndex, pageSize, type, listener, errorListener);
    }

    /**
     * Takes only the listeners and makes the same RingApi.requestSwitchConfig call as
     * ContextRequests.requestSwitchConfig.
     */
    public void requestSwitchConfig(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestSwitchConfig(listener, errorListener);
    }

    public void reportUser(String reportedUserId, String content, String reportType, String reportId, String objType, String imgUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The six strings go to RingApi.reportUser in the order given.
        getQueue().reportUser(reportedUserId, content, reportType, reportId, objType, imgUrl, listener, errorListener);
    }

    /**
     * kugouId comes before secondAuth, and both are strings.
     */
    public void bindKugouAccount(String kugouId, String secondAuth, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().bindKugouAccount(kugouId, secondAuth, listener, errorListener);
    }

    /**
     * itemId passes unchanged to RingApi.likeVideo.
     */
    public void likeVideo(String itemId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().likeVideo(itemId, listener, errorListener);
    }

    /**
     * requestVideoHome and requestBanners take only the listeners, and each has its own RingApi
     * method.
     */
    public void requestVideoHome(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestVideoHome(listener, errorListener);
    }

    public void requestBanners(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestBanners(listener, errorListener);
    }

    public void requestUserFeed(String userId, int pageIndex, int pageSize, String nextUrl, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The order is string, two ints, then string, and it must match RingApi.requestUserFeed.
        getQueue().requestUserFeed(userId, pageIndex, pageSize, nextUrl, listener, errorListener);
    }
    // endregion

    // region 页面调用的请求

    public void cancelCollect(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // cancelCollect and deleteCollection differ only in name. Both send ringId to
        // RingApi.cancelCollectRing.
        getQueue().cancelCollectRing(ringId, listener, errorListener);
    }

    public void deleteCollection(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().cancelCollectRing(ringId, listener, errorListener);
    }

    public void cancelCollectSongSheet(String songListId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same RingApi call as requestByKeyT, with songListId in the key position.
        getQueue().cancelCollectSongSheet(songListId, listener, errorListener);
    }

    public void getCollectSongSheets(String pageSize, String pageIndex, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // pageSize comes before pageIndex, both as strings, and they go on to
        // RingApi.requestCollectSongSheets in that order.
        getQueue().requestCollectSongSheets(pageSize, pageIndex, listener, errorListener);
    }

    public void getCollectionList(String nextPage, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // nextPage goes to RingApi.requestCollectionList as given.
        getQueue().requestCollectionList(nextPage, listener, errorListener);
    }

    public void follow(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // follow, followUser, requestFollow and requestByKeyL all send their one string to
        // RingApi.followUser.
        getQueue().followUser(userId, listener, errorListener);
    }

    public void followUser(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().followUser(userId, listener, errorListener);
    }

    public void requestFollow(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().followUser(userId, listener, errorListener);
    }

    public void unfollow(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // unfollow, unfollowUser, cancelFollowUser and requestUnfollow all pass userId to
        // RingApi.cancelFollow, the call that cancelFollow makes with its noticeId.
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
        // Same arguments and RingApi call as requestFollowList.
        getQueue().requestFollowList(userId, type, pageIndex, pageSize, listener, errorListener);
    }

    public void requestRelationList(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Fills in type 0, pageIndex 1 and pageSize 20, so requestRelationList(id, l, e) sends the
        // same request as requestFollowList(id, 0, 1, 20, l, e).
        getQueue().requestFollowList(userId, 0, 1, 20, listener, errorListener);
    }

    public void requestFriendCount(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The user id is read from the application object on each call, so it reflects whatever id
        // is set there at that moment. fetchUserCounts does the same.
        getQueue().requestFollowCount(KGRingApplication.getMyApplication().getUserId(), listener, errorListener);
    }

    public void fetchUserCounts(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestFollowCount(KGRingApplication.getMyApplication().getUserId(), listener, errorListener);
    }

    public void requestRecommendList(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Takes only the listeners and reaches RingApi.requestRecommendUsers.
        getQueue().requestRecommendUsers(listener, errorListener);
    }

    public void requestUserSpace(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same call as requestUserInfo.
        getQueue().requestUserInfo(userId, listener, errorListener);
    }

    public void requestWealth(String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same call as requestWalletBalance.
        getQueue().requestWalletBalance(userId, listener, errorListener);
    }

    public void getCommentList(String targetId, int pageIndex, int pageSize, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same arguments and RingApi call as requestComments.
        getQueue().requestComments(targetId, pageIndex, pageSize, type, listener, errorListener);
    }

    public void sendComment(String targetId, String fromId, String toId, String content, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // sendComment and replyComment make the same call as addComment. Any difference between
        // them comes only from the arguments the caller passes.
        getQueue().addComment(targetId, fromId, toId, content, type, listener, errorListener);
    }

    public void replyComment(String targetId, String fromId, String toId, String content, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().addComment(targetId, fromId, toId, content, type, listener, errorListener);
    }

    public void deleteComment(String targetId, String fromId, String toId, String key, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same arguments and RingApi call as requestByQuad.
        getQueue().deleteComment(targetId, fromId, toId, key, listener, errorListener);
    }

    public void getSubCommentList(String targetId, int pageIndex, int pageSize, int type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Reaches RingApi.requestRingComments, the same call that requestRingComments makes, not
        // RingApi.requestComments.
        getQueue().requestRingComments(targetId, pageIndex, pageSize, type, listener, errorListener);
    }

    public void getMessageCommentList(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The fixed false in fourth place separates these three methods from the three below,
        // which pass true with the same type, pageIndex and pageSize.
        getQueue().requestMessageList(type, pageIndex, pageSize, false, listener, errorListener);
    }

    public void getNewMessages(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, false, listener, errorListener);
    }

    public void requestNewMessages(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, false, listener, errorListener);
    }

    public void getOldMessageCommentList(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Passes true where getMessageCommentList passes false. getOldMessages and
        // requestOldMessages do the same.
        getQueue().requestMessageList(type, pageIndex, pageSize, true, listener, errorListener);
    }

    public void getOldMessages(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, true, listener, errorListener);
    }

    public void requestOldMessages(String type, String pageIndex, String pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestMessageList(type, pageIndex, pageSize, true, listener, errorListener);
    }

    public void clearUnreadByType(String type, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same call as requestMessageUpdateTime, and the four methods below do the same.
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
        // This no-argument requestMessageList reaches RingApi.requestMessageOverview, not
        // RingApi.requestMessageList, which the message methods above call with four values.
        getQueue().requestMessageOverview(listener, errorListener);
    }

    public void requestNewMessageCount(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Takes only the listeners and reaches RingApi.requestNewFansCount.
        getQueue().requestNewFansCount(listener, errorListener);
    }

    public void requestKtvCount(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Takes only the listeners and reaches RingApi.requestKtvMessageCount.
        getQueue().requestKtvMessageCount(listener, errorListener);
    }

    public void deleteDiyRing(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Reaches RingApi.deleteRing with the id as given.
        getQueue().deleteRing(ringId, listener, errorListener);
    }

    public void getUserDiyRings(String userId, int type, int pageIndex, int pageSize, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // userId, type, pageIndex and pageSize go to RingApi.requestUserDiyRings in this order, as
        // in requestFollowList.
        getQueue().requestUserDiyRings(userId, type, pageIndex, pageSize, listener, errorListener);
    }

    public void fetchUploadStatus(HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Takes only the listeners and reaches RingApi.requestUploadStatus.
        getQueue().requestUploadStatus(listener, errorListener);
    }

    public void submitUploadSession(String uploadSession, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same call as checkUploadSession.
        getQueue().checkUploadSession(uploadSession, listener, errorListener);
    }

    public void getPhoneType(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // getPhoneType and requestPhoneType both make the same call as requestPhoneLookup.
        getQueue().requestPhoneLookup(phone, listener, errorListener);
    }

    public void requestPhoneType(String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        getQueue().requestPhoneLookup(phone, listener, errorListener);
    }

    public void getThirdNickname(String nickname, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same call as checkNickname.
        getQueue().checkNickname(nickname, listener, errorListener);
    }

    public void thirdRegister(String kugouId, String userId, String password, String oauthType, String accessToken, String head, String nickname, String sex, String phone, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same nine strings and the same RingApi.loginThird call as loginThird.
        getQueue().loginThird(kugouId, userId, password, oauthType, accessToken, head, nickname, sex, phone, listener, errorListener);
    }

    public void queryThumbUp(String ringId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // ringId goes to RingApi.requestThumbTotal unchanged.
        getQueue().requestThumbTotal(ringId, listener, errorListener);
    }

    public void reportRingtone(String ringId, String contentType, String remarks, int reportType, String userId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // Same arguments and call as reportRing.
        getQueue().reportRing(ringId, contentType, remarks, reportType, userId, listener, errorListener);
    }

    public void reportComment(String targetId, String reason, String type, String source, String commentId, String remarks, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // The six strings go to RingApi.reportComment in the order given, with reason and type
        // between targetId and source.
        getQueue().reportComment(targetId, reason, type, source, commentId, remarks, listener, errorListener);
    }

    public void reportVideoSet(String videoId, HttpRequestHelper.ResponseListener<String> listener, HttpError errorListener) {
        // videoId goes as the second argument of RingApi.setVideo. The first is a fixed literal
        // written here, not a value from the caller.
        getQueue().setVideo("", videoId, listener, errorListener);
    }

    // endregion
}
