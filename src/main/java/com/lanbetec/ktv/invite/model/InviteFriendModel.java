/*
 * Loads friend lists for inviting and sends invite, follow and mark-read requests, reporting
 * results through an InviteCallback. The contact loaders compare the phone contacts with a JSON
 * cache under AppDirs.cacheDir. When they differ, the contacts are uploaded as a map from phone
 * number to nickname; otherwise the server list is fetched with a GET. The reply's new_list,
 * local_list and sub_list are flattened into one list, with a header entry before each non-empty
 * group, and written back to the cache. The action methods post HandlerModel tasks:
 * runInBackground issues the request, and runOnMain reads the filled ApiResponse to show toasts or
 * call the callback.
 */
package com.lanbetec.ktv.invite.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.basics.BaseModel;
import com.lanbetec.ktv.basics.HandlerModel;
import com.lanbetec.ktv.basics.KTVApplication;
import com.lanbetec.ktv.home.entity.AudienceInfo;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.http.HttpHelper;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.lanbetec.ktv.invite.fragment.KTVContactFriendFragment;
import com.lanbetec.ktv.message.entity.MessageChatListInfo;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.lanbetec.ktv.utils.AppDirs;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.DateFormatter;
import com.lanbetec.ktv.utils.FileUtils;
import com.lanbetec.ktv.utils.ToastUtils;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.apmlib.common.KugouNetException;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteFriendModel extends BaseModel<InviteCallback> {

    /**
     * Filled from UserFacade by the invite tasks the first time one of them runs, then reused as
     * the X-Session-ID header on later invites; nothing here clears it.
     */
    protected String sessionId;
    /**
     * Room audience from the last fetchAudience call. It is refetched only while it is null or
     * unsuccessful, so after one success it is reused for every later mode 0 load, even when a
     * different room id is passed in extra.
     */
    ApiResponse audienceResult;
    /**
     * Flags, 0 or 1, that loadFanList sets once it has added the header for new fans
     * (newFansShown) or old fans. Later pages then append rows without repeating the header;
     * nothing in this class resets them.
     */
    int newFansShown = 0;
    int oldFansShown = 0;
    public InviteFriendModel(InviteCallback callback) {
        super(callback);
    }

    public InviteFriendModel(InviteCallback callback, HandlerModel handlerModel) {
        super(callback, handlerModel);
    }
    /**
     * Requests one page of at most 500 audience entries for the room (all=1, page_index 0) and
     * returns an ApiResponse that the callbacks fill. On success, data holds the AudienceInfo
     * list; on failure, errorCode and the parsed error are set.
     */
    private ApiResponse fetchAudience(String roomId) {
        final ApiResponse apiResponse = new ApiResponse();
        try {
            // getUrlWithParams turns the builder into a complete query URL, because HttpHelper.get
            // takes a ready URL string rather than a parameter map.
            String url = OkHttpUtils.get()
                    .url(ApiUrls.ROOM_AUDIENCE_URL)
                    .addParams("app_agent", "ring-android")
                    .addParams("room_id", roomId)
                    .addParams("all", String.valueOf(1))
                    .addParams("page_size", String.valueOf(500))
                    .addParams("page_index",String.valueOf(0))
                    .build()
                    .getUrlWithParams();

            HttpHelper.get(url, new ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        // The body bytes are decoded with the default charset, which is UTF-8 on
                        // Android.
                        String jsonString = new String(response.body);
                        JSONObject result = JSONObject.parseObject(jsonString);
                        // success is set before data.user_list is read. A reply missing data or
                        // user_list therefore throws into the catch below and still leaves success
                        // true with data null.
                        apiResponse.success = true;
                        JSONArray userListArray = result.getJSONObject("data").getJSONArray("user_list");
                        // An empty user_list leaves data null instead of an empty list; the
                        // contact loaders check data for null and size, so both cases mean no
                        // audience match.
                        if (userListArray.size() > 0) {
                            List<AudienceInfo> infoList =
                                    JSONArray.parseArray(userListArray.toJSONString(), AudienceInfo.class);
                            apiResponse.data = infoList;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response response) {
                    // Only a KugouNetException supplies an error code. Any other error leaves
                    // errorCode untouched and relies on parseResponse reading the body.
                    if (response.error instanceof KugouNetException) {
                        KugouNetException netException = (KugouNetException) response.error;
                        apiResponse.errorCode = netException.getErrorCode();
                    }
                    apiResponse.parseResponse(new String(response.body));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned directly after HttpHelper.get is called. Its fields hold whatever the two
        // callbacks have written to this shared object by the time the caller reads them.
        return apiResponse;
    }

    @Override
    public ApiResponse loadInBackground(int token, int start, int length, Object extra) {
        // Only a token equal to the hash of KTVContactFriendFragment's class is routed to a
        // loader; any other token gets a new, unfilled ApiResponse. start and length are passed
        // on, but loadContactFriends does not use them.
        if (token == KTVContactFriendFragment.class.hashCode()) {
            return loadContactFriends(start, length, extra);
        }
        return new ApiResponse();
    }

    @Override
    public ApiResponse refreshInBackground(int token, int start, int length, Object extra) {
        // Refresh takes the same path as load, so each refresh repeats the contact comparison, the
        // request and the cache rewrite.
        return loadInBackground(token, start, length, extra);
    }

    /**
     * Runs the same contact grouping as loadContactFriends but returns nothing, so the merged list
     * reaches only the cache file and a local ApiResponse. It reads and writes
     * userPhoneUserList.json without the uid prefix that loadContactFriends uses. extra must be an
     * int[] whose first value is the mode and whose second, read only in mode 0, is the room id.
     */
    public void syncContactFriends(final Object extra) {
        final ApiResponse apiResponse = new ApiResponse();
        try {
            final int[] params = (int[]) extra;
            // The preference file and its key share one name. The stored value is the time of the
            // last successful sync, or 0 before any sync.
            final SharedPreferences preference = AppInfo.application.getSharedPreferences("contact_friend_time", Context.MODE_PRIVATE);
            final long currentTimeMillis = preference.getLong("contact_friend_time", 0);
            String filePath = AppDirs.cacheDir + "/" + "userPhoneUserList.json";
            List<RingUserInfo> userInfoList = null;
            // A missing or unparsable cache leaves userInfoList null, and that null is what
            // hasContactsChanged receives.
            if (FileUtils.fileExists(filePath)) {
                try {
                    userInfoList = JSONArray.parseArray(StoragePaths.readFile(filePath),
                            RingUserInfo.class);
                } catch (Exception e) {
                }
            }
            Map map = null;
            String url = null;
            // The upload form and URL are built only when the device contacts differ from the
            // cached list; otherwise url and map stay null.
            if (CommonUtils.hasContactsChanged(AppInfo.application, userInfoList)) {
                List<RingUserInfo> infoList = CommonUtils.loadPhoneContacts(AppInfo.application);
                JSONObject contactsJSON = new JSONObject();
                if (infoList != null && infoList.size() > 0) {
                    //key-手机号码，value-昵称
                    for (int i = 0; i < infoList.size(); i++) {
                        RingUserInfo contactInfo = infoList.get(i);
                        // Contacts are keyed by phone number, so when two contacts share a number
                        // only the later nickname is kept.
                        contactsJSON.put(contactInfo.phoneNumber, contactInfo.nickname);
                    }
                }
                url = ApiUrls.UPLOAD_CONTACTS_URL;
                // getParams returns the form map for HttpHelper.post. type is always 2, and
                // is_read carries the mode flag params[0].
                map = OkHttpUtils.post().url(ApiUrls.UPLOAD_CONTACTS_URL)
                        .addParams("ids", contactsJSON.toString()).addParams("type", "2").addParams("is_read", "" + params[0]).build().getParams();
            }

            // The audience is needed only for the mode 0 invited-mark pass, and it is fetched
            // again only while no successful result is held.
            if (params[0] == 0 && (audienceResult == null || !audienceResult.success)) {
                audienceResult = fetchAudience(String.valueOf(params[1]));
            }

            HttpHelper.post(url, map, new ResponseCallback() {

                @Override
                public void onSuccess(Response httpResponse) {
                    try {
                        String jsonString = new String(httpResponse.body);
                        JSONObject resultObject = JSONObject.parseObject(jsonString);
                        // The stored time is compared as it was read before the request. It is
                        // rewritten only when that time is not today, so at most one write happens
                        // per day.
                        if (!DateFormatter.isToday(currentTimeMillis)) {
                            //记录本次同步时间
                            preference.edit().putLong("contact_friend_time", System.currentTimeMillis()).commit();
                        }
                        apiResponse.success = true;
                        List<RingUserInfo> dataList = new ArrayList<>();
                        // new_list is read only in mode 1. It is placed first and preceded by a
                        // header entry that has only nickname set.
                        if (params[0] == 1) {
                            JSONArray newInvitationList = resultObject.getJSONArray("new_list");
                            List<RingUserInfo> infoList = JSONArray.parseArray(newInvitationList.toJSONString(), RingUserInfo.class);
                            if (infoList != null && infoList.size() > 0) {
                                RingUserInfo ringUserInfo = new RingUserInfo();
                                ringUserInfo.nickname = "新入驻好友";
                                dataList.add(ringUserInfo);
                                dataList.addAll(infoList);
                            }
                        }
                        JSONArray invitedFriendList = resultObject.getJSONArray("local_list");
                        List<RingUserInfo> localList = JSONArray.parseArray(invitedFriendList.toJSONString(), RingUserInfo.class);
                        if (localList != null && localList.size() > 0) {
                            RingUserInfo ringUserInfo = new RingUserInfo();
                            ringUserInfo.nickname = "已入驻好友";
                            dataList.add(ringUserInfo);
                            // Mode 0 with a successful audience marks each local entry whose
                            // nickname equals any audience nick_name. For example, audience [A, B]
                            // and local [B, C] set is_inner_invited to 1 on B only.
                            if (params[0] == 0 && audienceResult != null && audienceResult.success) {
                                List<AudienceInfo> data = (List<AudienceInfo>) audienceResult.data;
                                if (data != null && data.size() > 0) {
                                    for (int i = 0; i < data.size(); i++) {
                                        AudienceInfo audienceInfo = data.get(i);
                                        for (int j = 0; j < localList.size(); j++) {
                                            RingUserInfo userInfo = localList.get(j);
                                            if (audienceInfo.nick_name.equals(userInfo.nickname)) {
                                                userInfo.is_inner_invited = "1";
                                            }

                                        }
                                    }
                                }
                            }
                            // The local entries follow their header whether or not any of them
                            // were marked.
                            dataList.addAll(localList);
                        }
                        JSONArray unInvitedList = resultObject.getJSONArray("sub_list");
                        List<RingUserInfo> subList = JSONArray.parseArray(unInvitedList.toJSONString(), RingUserInfo.class);
                        if (subList != null && subList.size() > 0) {
                            RingUserInfo ringUserInfo = new RingUserInfo();
                            ringUserInfo.nickname = "未入驻好友";
                            dataList.add(ringUserInfo);
                            dataList.addAll(subList);
                        }

                        //写数据到缓存文件中
                        try {
                            String outFile = AppDirs.cacheDir + "/" + "userPhoneUserList.json";
                            // The cache receives the merged list with its header entries, and that
                            // is the list the next run reads back for the change check.
                            StoragePaths.writeFile(JSONArray.toJSONString(dataList), outFile);
                        } catch (Exception e) {
                        }
                        apiResponse.data = dataList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response response) {
                    // The body is parsed first and success is then forced to false, so
                    // parseResponse cannot leave the response marked successful.
                    apiResponse.parseResponse(new String(response.body));
                    apiResponse.success = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载通讯录好友列表
     */
    public ApiResponse loadContactFriends(int start, int length, Object extra) {
        // Builds the current user's contact list. It POSTs the contacts when they differ from the
        // cache, otherwise sends a GET for the server list, then groups the reply and rewrites the
        // cache. extra is an int[] of {mode, roomId}: mode 1 adds new_list, and mode 0 marks local
        // entries found in the room audience. start and length are not used.
        String userId = String.valueOf(UserFacade.getUid());
        String contactFriendFileName = userId + "_userPhoneUserList.json";
        // The uid prefix keeps one cache per user, and the outFile written below uses this same
        // path.
        final String filePath = AppDirs.cacheDir + "/" + contactFriendFileName;
        final ApiResponse apiResponse = new ApiResponse();
        try {
            // An extra that is not an int[] throws here, and mode 0 also needs a second element.
            // Either failure is printed by the outer catch, and the unfilled ApiResponse is still
            // returned.
            final int[] params = (int[]) extra;
            final SharedPreferences preference = AppInfo.application.getSharedPreferences("contact_friend_time", Context.MODE_PRIVATE);
            // Captured once before the request, so the callback compares this value rather than
            // reading the preference again.
            final long currentTimeMillis = preference.getLong("contact_friend_time", 0);
            List<RingUserInfo> userInfoList = null;
            // A missing or unparsable cache file leaves userInfoList null for the change check.
            if (FileUtils.fileExists(filePath)) {
                try {
                    userInfoList = JSONArray.parseArray(StoragePaths.readFile(filePath),
                            RingUserInfo.class);
                } catch (Exception e) {
                }
            }
            Map map = null;
            String url = null;
            // Records which request was built, so that the call below sends the shared callback
            // through the matching HttpHelper method.
            boolean httpget = false;
            // Changed contacts are uploaded in a POST form; unchanged contacts skip the upload and
            // only read the server list.
            if (CommonUtils.hasContactsChanged(AppInfo.application, userInfoList)) {
                List<RingUserInfo> infoList = CommonUtils.loadPhoneContacts(AppInfo.application);
                JSONObject contactsJSON = new JSONObject();
                if (infoList != null && infoList.size() > 0) {
                    //key-手机号码，value-昵称
                    for (int i = 0; i < infoList.size(); i++) {
                        RingUserInfo contactInfo = infoList.get(i);
                        contactsJSON.put(contactInfo.phoneNumber, contactInfo.nickname);
                    }
                }
                url = ApiUrls.UPLOAD_CONTACTS_URL;
                map = OkHttpUtils.post().url(ApiUrls.UPLOAD_CONTACTS_URL)
                        .addParams("ids", contactsJSON.toString()).addParams("type", "2").addParams("is_read", "" + params[0]).build().getParams();
            } else {
                //通讯录没有更新，直接拉取服务端的好友列表
                String httpUrl = ApiUrls.CONTACT_FRIENDS_URL;
                // The GET query carries the same type and is_read values as the upload form, so
                // both branches identify the list in the same way.
                url = OkHttpUtils.get()
                                .url(httpUrl)
                                .addParams("type", "2")
                                .addParams("is_read", "" + params[0])
                                .build().getUrlWithParams();
                httpget = true;
            }

            // Same once-until-success audience fetch as in syncContactFriends; params[1] is read
            // only in mode 0.
            if (params[0] == 0 && (audienceResult == null || !audienceResult.success)) {
                audienceResult = fetchAudience(String.valueOf(params[1]));
            }

            final boolean finalHttpget = httpget;
            // A single callback parses both the GET reply and the POST reply, because both are
            // expected to carry the same list fields.
            ResponseCallback responseCallback = new ResponseCallback() {

                @Override
                public void onSuccess(Response httpResponse) {
                    try {
                        String jsonString = new String(httpResponse.body);
                        JSONObject resultObject = JSONObject.parseObject(jsonString);
                        // Rewritten at most once per day: only when the time captured before the
                        // request is not today.
                        if (!DateFormatter.isToday(currentTimeMillis)) {
                            //记录本次同步时间
                            preference.edit().putLong("contact_friend_time", System.currentTimeMillis()).commit();
                        }
                        // the list presenter takes loaded == true as a usable page (as the other list models set it);
                        // the phone-contact list reads success
                        apiResponse.loaded = true;
                        apiResponse.success = true;
                        // Result order is: the new group (mode 1 only), then the local group, then
                        // the sub group, each headed only when non-empty. Example: mode 1 with
                        // new_list [N], local_list [] and sub_list [S1, S2] gives [header, N,
                        // header, S1, S2].
                        List<RingUserInfo> dataList = new ArrayList<>();
                        if (params[0] == 1) {
                            JSONArray newInvitationList = resultObject.getJSONArray("new_list");
                            // If new_list is absent, getJSONArray returns null and toJSONString
                            // throws. The catch then leaves data unset while loaded and success
                            // are already true. The same holds for local_list and sub_list below.
                            List<RingUserInfo> infoList = JSONArray.parseArray(newInvitationList.toJSONString(), RingUserInfo.class);
                            if (infoList != null && infoList.size() > 0) {
                                RingUserInfo ringUserInfo = new RingUserInfo();
                                ringUserInfo.nickname = "新入驻好友";
                                dataList.add(ringUserInfo);
                                dataList.addAll(infoList);
                            }
                        }
                        JSONArray invitedFriendList = resultObject.getJSONArray("local_list");
                        List<RingUserInfo> localList = JSONArray.parseArray(invitedFriendList.toJSONString(), RingUserInfo.class);
                        if (localList != null && localList.size() > 0) {
                            RingUserInfo ringUserInfo = new RingUserInfo();
                            ringUserInfo.nickname = "已入驻好友";
                            dataList.add(ringUserInfo);
                            // Marking runs only in mode 0 and only with a successful, non-empty
                            // audience. Each audience member is compared against every local
                            // entry, so the work is audience size times local size.
                            if (params[0] == 0 && audienceResult != null && audienceResult.success) {
                                List<AudienceInfo> data = (List<AudienceInfo>) audienceResult.data;
                                if (data != null && data.size() > 0) {
                                    for (int i = 0; i < data.size(); i++) {
                                        AudienceInfo audienceInfo = data.get(i);
                                        for (int j = 0; j < localList.size(); j++) {
                                            RingUserInfo userInfo = localList.get(j);
                                            // The match uses nickname alone. Every local entry
                                            // with the same nickname as any audience member is
                                            // marked, even if it is a different person.
                                            if (audienceInfo.nick_name.equals(userInfo.nickname)) {
                                                userInfo.is_inner_invited = "1";
                                            }

                                        }
                                    }
                                }
                            }
                            dataList.addAll(localList);
                        }
                        JSONArray unInvitedList = resultObject.getJSONArray("sub_list");
                        List<RingUserInfo> subList = JSONArray.parseArray(unInvitedList.toJSONString(), RingUserInfo.class);
                        if (subList != null && subList.size() > 0) {
                            RingUserInfo ringUserInfo = new RingUserInfo();
                            ringUserInfo.nickname = "未入驻好友";
                            dataList.add(ringUserInfo);
                            dataList.addAll(subList);
                        }

                        //写数据到缓存文件中
                        try {
                            // This is the per-user path read above, so the next call compares the
                            // phone contacts against this merged list, header entries included.
                            String outFile = filePath;
                            StoragePaths.writeFile(JSONArray.toJSONString(dataList), outFile);
                        } catch (Exception e) {
                        }
                        // data is assigned only after the cache write; any exception earlier in
                        // the parse leaves it null.
                        apiResponse.data = dataList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response response) {
                    // The body is parsed first and success is then forced false, so the failure
                    // can never read as success.
                    apiResponse.parseResponse(new String(response.body));
                    apiResponse.success = false;
                }
            };
            // The GET is sent when the contacts were unchanged and the POST upload when they
            // changed, both with the same callback.
            if (finalHttpget) {
                HttpHelper.get(url, responseCallback);
            } else {
                HttpHelper.post(url, map, responseCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callbacks fill this same object; the caller sees whatever they have written by the
        // time it reads the result.
        return apiResponse;
    }

    /**
     * 发出邀请
     */
    public void sendInvite(final String userId) {
        // All the work runs in runInBackground on the task runner, and runOnMain reports the result.
        // Returning true after every attempt does not depend on the outcome.
        taskRunner.post(new HandlerModel.Task() {

            // Shared by the HTTP callbacks in runInBackground and by runOnMain, which decides on
            // response.success alone.
            ApiResponse response = new ApiResponse();
            MessageChatListInfo messageInfo;
            @Override
            public boolean runInBackground() {
                if (sessionId == null) {
                    sessionId = UserFacade.getSessionId();
                }
                try {
                    // The send form carries the current uid as from_id, the invitee as to_id and
                    // type 3, with the cached session id in the X-Session-ID header.
                    Map request = OkHttpUtils.post().url(ApiUrls.SEND_MESSAGE_URL)
                            .b().addHeader("X-Session-ID", sessionId)
                            .addParams("from_id", String.valueOf(UserFacade.getUid()))
                            .addParams("to_id", String.valueOf(userId))
                            .addParams("type", String.valueOf(3))
                            .a().build().getParams();


                    HttpHelper.post(ApiUrls.SEND_MESSAGE_URL, request, new ResponseCallback() {

                        @Override
                        public void onSuccess(Response httpResponse) {
                            try {
                                final String jsonString = new String(httpResponse.body);
                                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                                // The fastjson object is converted into an org.json object.
                                // Success then needs a result field whose text is exactly success;
                                // any other value leaves success unset.
                                org.json.JSONObject resultObject = new org.json.JSONObject(jsonObject);
                                if (resultObject.has("result") &&
                                        "success".equals(resultObject.optString("result"))) {
                                    response.success = true;
                                }
                                // message_info is optional; when present it is parsed into
                                // messageInfo.
                                if (resultObject.has("message_info")) {
                                    org.json.JSONObject pushMsgObj = resultObject.getJSONObject("message_info");
                                    messageInfo = JSON.parseObject(pushMsgObj.toString(), MessageChatListInfo.class);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Response httpResponse) {
                            // On failure only the body is parsed, and success is not set here.
                            response.parseResponse(new String(httpResponse.body));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }

            @Override
            public void runOnMain() {
                // The success toast appears even when the callback is gone. On failure the toast
                // shows the message from getErrorMessage.
                if (response.success) {
                    InviteCallback callback = callbackRef.get();
                    ToastUtils.showToast("发出邀请成功").show();
                    if (callback != null) {
                        callback.onInvited(response);
                    }
                } else {
                    ToastUtils.showToast("邀请失败:" + response.getErrorMessage()).show();
                }
            }
        });
    }

    /**
     * 发送通讯录联系人邀请
     *
     * @param contact
     */
    public void sendContactInvite(final String contact) {
        // Invites a phone contact through INVITE_CONTACT_URL with plat 1, using the same session
        // id handling and task pattern as sendInvite, and reports success through
        // onContactInvited.
        taskRunner.post(new HandlerModel.Task() {
            ApiResponse response = new ApiResponse();

            @Override
            public boolean runInBackground() {
                if (sessionId == null) {
                    sessionId = UserFacade.getSessionId();
                }
                try {
                    Map request = OkHttpUtils.post().url(ApiUrls.INVITE_CONTACT_URL)
                            .b().addHeader("X-Session-ID", sessionId)
                            .addParams("contact", String.valueOf(contact))
                            .addParams("plat", "1").a().build().getParams();
                    ResponseCallback responseCallback = new ResponseCallback() {
                        @Override
                        public void onSuccess(Response httpResponse) {
                            try {
                                final String jsonString = new String(httpResponse.body);
                                org.json.JSONObject jsonObject = new org.json.JSONObject(jsonString);
                                // Success needs resCode equal to the compared code. resMsg is
                                // stored as the error message whenever it is present, including on
                                // success.
                                if (jsonObject.has("resCode") && "000000".equals(jsonObject.optString("resCode"))) {
                                    response.success = true;
                                }
                                if (jsonObject.has("resMsg")) {
                                    String resMsg = jsonObject.optString("resMsg");
                                    response.setErrorMessage(resMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Response httpResponse) {
                            // The error code is taken only from a KugouNetException; the body is
                            // parsed in every failure case.
                            if (httpResponse.error instanceof KugouNetException) {
                                KugouNetException netException = (KugouNetException) httpResponse.error;
                                response.errorCode = netException.getErrorCode();
                            }
                            response.parseResponse(new String(httpResponse.body));
                        }
                    };
                    HttpHelper.post(ApiUrls.INVITE_CONTACT_URL, request, responseCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }

            @Override
            public void runOnMain() {
                // A success toast is shown and onContactInvited is called only when success was
                // set; otherwise the stored message is shown.
                if (response.success) {
                    InviteCallback callback = callbackRef.get();
                    ToastUtils.showToast("发出邀请成功").show();
                    if (callback != null) {
                        callback.onContactInvited(response);
                    }
                } else {
                    ToastUtils.showToast("邀请失败:" + response.getErrorMessage()).show();
                }
            }
        });
    }

    /**
     * 关注/取消关注
     */
    public void updateFollow(final String noticeId, final int type) {
        // A type of 1 selects the follow URL and any other value the unfollow URL. The same type
        // is passed to onFollowed and decides whether the follow statistic is sent.
        final String url = type == 1 ? ApiUrls.FOLLOW_URL : ApiUrls.UNFOLLOW_URL;
        taskRunner.post(new HandlerModel.Task() {
            ApiResponse response = new ApiResponse();

            @Override
            public boolean runInBackground() {
                try {
                    // Only noticeId is sent, with no session header, unlike the invite requests.
                    Map request = OkHttpUtils.post().url(url)
                            .addParams("noticeId", noticeId).build().getParams();

                    ResponseCallback responseCallback = new ResponseCallback() {
                        @Override
                        public void onSuccess(Response httpResponse) {
                            try {
                                final String jsonString = new String(httpResponse.body);
                                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                                // An empty or non-object body parses to null and returns early,
                                // leaving success and the message unset.
                                if (jsonObject == null) {
                                    return;
                                }
                                String resCode = jsonObject.getString("resCode");
                                if (resCode != null && "000000".equals(resCode)) {
                                    response.success = true;
                                    response.data = false;
                                }
                                // resMsg is stored whether or not resCode matched, so the toast
                                // below shows the server message in both cases.
                                response.setErrorMessage(jsonObject.getString("resMsg"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Response httpResponse) {
                            if (httpResponse.error instanceof KugouNetException) {
                                KugouNetException netException = (KugouNetException) httpResponse.error;
                                response.errorCode = netException.getErrorCode();
                            }
                            response.parseResponse(new String(httpResponse.body));
                        }
                    };
                    HttpHelper.post(url, request, responseCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As with the invite tasks, true is returned whatever the request did; the outcome
                // travels only in response.
                return true;

            }

            @Override
            public void runOnMain() {
                // The callback is notified before the toast, and only on success; both branches
                // show the stored message.
                if (response.success) {
                    InviteCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onFollowed(response, type);
                    }
                    if (type == 1) {
                        // The follow statistic is sent only when type is 1, not for unfollow.
                        StatisticsUtil.onEvent(AppInfo.application, "V398_follow_success_click");
                    }
                    ToastUtils.showToast(response.getErrorMessage()).show();
                } else {
                    ToastUtils.showToast(response.getErrorMessage()).show();
                }
            }
        });
    }

    /**
     * 获取粉丝列表
     */
    public void loadFanList(final String url) {

        // Fetches url as given, since build() adds no parameters here. It splits the reply into
        // new fans and old fans, heading each group only the first time this model sees it.
        // runOnMain passes the list and the next-page token to onContactsLoaded.
        taskRunner.post(new HandlerModel.Task() {
            ApiResponse response = new ApiResponse();
            // Stays empty unless the reply has has_next_page equal to 1, in which case it holds
            // the reply's nextPage value.
            String nextPage = "";

            @Override
            public boolean runInBackground() {
                String requestUrl = OkHttpUtils.get()
                        .url(url)
                        .build().getUrlWithParams();
                HttpHelper.get(requestUrl, new ResponseCallback() {

                    @Override
                    public void onSuccess(Response httpResponse) {
                        try {
                            String jsonString = new String(httpResponse.body);
                            JSONObject object = JSONObject.parseObject(jsonString);
                            // The global flag is set on every parsed reply, before resCode is
                            // checked.
                            KTVApplication.isSysnContact = 1;
                            String resCode = object.getString("resCode");
                            // The page is used only when resCode equals the compared code;
                            // otherwise success and data stay unset.
                            if (!TextUtils.isEmpty(resCode) && resCode.equals("000000")) {
                                String haveNext = object.getString("has_next_page");
                                if (!TextUtils.isEmpty(haveNext) && haveNext.equals("1")) {
                                    nextPage = object.getString("nextPage");
                                }
                                response.success = true;
                                List<RingUserInfo> dataList = new ArrayList<>();
                                JSONObject jsonObject = object.getJSONObject("response");
                                // A missing response object makes toString throw, so data stays
                                // unset while success is already true.
                                if (!TextUtils.isEmpty(jsonObject.toString())) {
                                    JSONArray newFansList = jsonObject.getJSONArray("fan_new_list");

                                    if (newFansList != null) {
                                        List<RingUserInfo> infoList =
                                                JSONArray.parseArray(newFansList.toString(), RingUserInfo.class);
                                        if (infoList != null && infoList.size() > 0) {
                                            // The header is added only once per model. For
                                            // example, page 1 with new fans gives [header, rows]
                                            // and sets the flag, and page 2 with new fans gives
                                            // only the rows.
                                            if (newFansShown == 0) {
                                                RingUserInfo ringUserInfo = new RingUserInfo();
                                                ringUserInfo.nickname = "新的粉丝";
                                                dataList.add(ringUserInfo);
                                                newFansShown = 1;
                                            }
                                            dataList.addAll(infoList);
                                        }
                                    }
                                    JSONArray oldFansList = jsonObject.getJSONArray("fan_old_list");
                                    if (oldFansList != null) {
                                        List<RingUserInfo> infoList =
                                                JSONArray.parseArray(oldFansList.toJSONString(), RingUserInfo.class);
                                        if (infoList != null && infoList.size() > 0) {
                                            if (oldFansShown == 0) {
                                                RingUserInfo ringUserInfo = new RingUserInfo();
                                                ringUserInfo.nickname = "粉丝列表";
                                                dataList.add(ringUserInfo);
                                                oldFansShown = 1;
                                            }
                                            dataList.addAll(infoList);
                                        }
                                    }
                                    response.data = dataList;
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The failure handler is empty, so runOnMain still calls onContactsLoaded with
                    // the unfilled response and an empty nextPage.
                    @Override
                    public void onFailure(Response httpResponse) {

                    }
                });
                return true;

            }

            @Override
            public void runOnMain() {
                // Called on success and failure alike, so the callback has to check
                // response.success itself.
                InviteCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onContactsLoaded(response, nextPage);
                }
            }
        });
    }

    /**
     * 将消息列表标记为已读
     */
    public void markNoticesRead() {
        // Posts a form with no parameters to the mark-read URL. The outcome is recorded only in
        // response; nothing is shown and the callback is not called.
        taskRunner.post(new HandlerModel.Task() {

            ApiResponse response = new ApiResponse();

            @Override
            public boolean runInBackground() {
                try {
                    Map request = OkHttpUtils.post()
                            .url(ApiUrls.MARK_NOTICES_READ_URL).build().getParams();

                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onSuccess(Response httpResponse) {
                            try {
                                final String jsonString = new String(httpResponse.body);
                                JSONObject jsonObject = JSONObject.parseObject(jsonString);
                                // An empty or non-object body parses to null and returns early,
                                // leaving the response unfilled.
                                if (jsonObject == null) {
                                    return;
                                }
                                String resCode = jsonObject.getString("resCode");
                                if (resCode != null && "000000".equals(resCode)) {
                                    response.success = true;
                                    response.data = false;
                                }
                                response.setErrorMessage(jsonObject.getString("resMsg"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Response httpResponse) {

                        }
                    };
                    HttpHelper.post(ApiUrls.MARK_NOTICES_READ_URL, request, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            }

            @Override
            public void runOnMain() {

            }
        });
    }
}
