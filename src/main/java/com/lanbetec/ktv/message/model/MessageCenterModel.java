/*
 * Feeds the message-center screens by dispatching a tag to one loader. Each loader returns an
 * ApiResponse whose data is read from the local message store, sometimes after a network request
 * whose callbacks save fetched messages into that store. Public methods post HandlerModel tasks to
 * taskRunner: runInBackground does the loading or saving, and runOnMain passes results to the
 * callback from callbackRef while it is still held. State is shared through the max_timestamp_tag
 * preference, the ChatParam passed as param (its min_timestamp and load_net change on each load),
 * the static MessageChatFragment.isChatShowing flag and the peerAvatarUrl field.
 */
package com.lanbetec.ktv.message.model;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.basics.BaseModel;
import com.lanbetec.ktv.basics.HandlerModel;
import com.lanbetec.ktv.basics.KTVApplication;
import com.lanbetec.ktv.http.ApiResponse;
import com.lanbetec.ktv.http.ApiUrls;
import com.lanbetec.ktv.http.HttpHelper;
import com.lanbetec.ktv.message.adapter.ChatAdapter;
import com.lanbetec.ktv.message.entity.Cash;
import com.lanbetec.ktv.message.entity.Chat;
import com.lanbetec.ktv.message.entity.ChatParam;
import com.lanbetec.ktv.message.entity.MessageChatInfo;
import com.lanbetec.ktv.message.entity.MessageChatListInfo;
import com.lanbetec.ktv.message.entity.MessageDictInfo;
import com.lanbetec.ktv.message.entity.MessageForwardDictInfo;
import com.lanbetec.ktv.message.entity.MessageInfo;
import com.lanbetec.ktv.message.fragment.MessageCashingFragment;
import com.lanbetec.ktv.message.fragment.MessageChatFragment;
import com.lanbetec.ktv.message.fragment.MessageSyFragment;
import com.lanbetec.ktv.provider.ProviderPrefs;
import com.lanbetec.ktv.provider.message.MessageProviderUtils;
import com.lanbetec.ktv.provider.pref.PrefKeys;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.zaltatro.android.ringtone.ringcommon.helper.ResponseDecoder;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.apmlib.common.KugouNetException;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.ResponseCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Loads and caches the message-center lists, chat history and outgoing chats. Each result is
 * delivered through a callback held in callbackRef. In every ApiResponse here, loaded is set true
 * once data is available, and runOnMain only reports results when it is true.
 */
public class MessageCenterModel extends BaseModel<MessageCenterCallBack> {

    /**
     * Written only by loadOlderChatMessages, from the fetched peer info. Read by addChatSession
     * and updateStrangerSession as the new row's icon, so it stays null until such a fetch
     * succeeds with peer info present.
     */
    private String peerAvatarUrl;

    public MessageCenterModel(MessageCenterCallBack callBack) {
        super(callBack);
    }

    /**
     * Dispatches on tag: two fixed negative constants select the message list and the
     * system-message list, and the hash code of a fragment class selects that fragment's loader. A
     * tag that matches none returns null. Unlike refreshInBackground, the chat tag always goes to
     * loadChatMessages here.
     */
    @Override
    public ApiResponse loadInBackground(int tag, int baseTimeStamp, int pageNum, Object param) {
        if (tag == -4098) {
            return loadMessageList(pageNum, baseTimeStamp);
        } else if (tag == -4097) {
            return loadMessageInfoList(pageNum, baseTimeStamp);
        } else if (tag == MessageCashingFragment.class.hashCode()) {
            return loadCashList(pageNum, baseTimeStamp);
        } else if (tag == MessageChatFragment.class.hashCode()) {
            return loadChatMessages(pageNum, baseTimeStamp, param);
        } else if (tag == MessageSyFragment.class.hashCode()) {
            return loadSyList(pageNum, baseTimeStamp);
        }
        return null;
    }

    /**
     * Same dispatch as loadInBackground, except for the chat tag. There the static
     * MessageChatFragment.isChatShowing flag selects loadOlderChatMessages and is cleared at once,
     * so only the first refresh after it is set pages backwards; later refreshes go to
     * loadChatMessages. Unmatched tags return null.
     */
    @Override
    public ApiResponse refreshInBackground(int tag, int baseTimeStamp, final int pageNum, Object param) {
        ApiResponse response = null;
        if (tag == -4098) {
            response = loadMessageList(pageNum, baseTimeStamp);
        } else if (tag == -4097) {
            response = loadMessageInfoList(pageNum, baseTimeStamp);
        } else if (tag == MessageCashingFragment.class.hashCode()) {
            response = loadCashList(pageNum, baseTimeStamp);
        } else if (tag == MessageChatFragment.class.hashCode()) {
            if (MessageChatFragment.isChatShowing) {
                MessageChatFragment.isChatShowing = false;
                response = loadOlderChatMessages(pageNum, baseTimeStamp, param);
            } else {
                response = loadChatMessages(pageNum, baseTimeStamp, param);
            }
        } else if (tag == MessageSyFragment.class.hashCode()) {
            response = loadSyList(pageNum, baseTimeStamp);
        }
        return response;
    }

    /**
     * Sends the stored cursor to the message-list URL. In onSuccess it turns the friend and
     * stranger dictionaries into MessageInfo rows, saves those rows and the raw chats locally,
     * then stores the new cursor. Apart from the callback, response.data is filled from the local
     * store for the current user, and loaded becomes true only if onSuccess gets past JSON
     * parsing. pageNum and baseTimeStamp are not used.
     */
    private ApiResponse loadMessageList(final int pageNum, final int baseTimeStamp) {
        final ApiResponse response = new ApiResponse();
        response.loaded = false;
        final List<MessageInfo> messageList = new ArrayList<>(0);
        // The cursor defaults to 0 before any successful load and is replaced with the server's
        // max_timestamp at the end of onSuccess.
        int maxTimeStampTag = ProviderPrefs.of(PrefKeys.commonUri).getInt("max_timestamp_tag", 0);
        try {
            HttpHelper.get(OkHttpUtils.get()
                    .url(ApiUrls.MESSAGE_LIST_URL)
                    .c()
                    .b()
                    .addParams("max_timestamp", String.valueOf(maxTimeStampTag)).build().getUrlWithParams(), new ResponseCallback() {
                @Override
                public void onSuccess(Response result) {
                    try {
                        String json = ResponseDecoder.decode(new String(result.body));
                        JSONObject object = new JSONObject(json);
                        // loaded is set right after the body parses as JSON. A later exception
                        // still leaves it true, while a failure in decode or in the JSONObject
                        // constructor leaves it false.
                        response.loaded = true;
                        // Stays 0 when the server omits max_timestamp. That 0 is still stamped on
                        // every row and written back to the preference at the end.
                        int newMaxTimeStampTag = 0;
                        if (object.has("max_timestamp")) {
                            newMaxTimeStampTag = object.getInt("max_timestamp");
                        }
                        // Forward-dictionary entries are saved as they come and add no rows to
                        // messageList.
                        if (object.has("put_forward_dict")) {
                            MessageForwardDictInfo messageForwardDictInfo = JSON.parseObject(object.getJSONObject("put_forward_dict").toString(), MessageForwardDictInfo.class);
                            if (messageForwardDictInfo != null) {
                                MessageProviderUtils.saveForwardMessages(messageForwardDictInfo);
                            }
                        }
                        if (object.has("private_message_friends_dict")) {
                            MessageDictInfo messageDictInfo = JSON.parseObject(object.getJSONObject("private_message_friends_dict").toString(), MessageDictInfo.class);
                            List<MessageChatInfo> chatInfoList = messageDictInfo.message;
                            if (chatInfoList != null) {
                                for (MessageChatInfo info : chatInfoList) {
                                    MessageInfo messageInfo = new MessageInfo();
                                    messageInfo.uid = info.uid;
                                    messageInfo.title = info.nickname;
                                    messageInfo.iconUrl = info.avatar_url;
                                    // Friend entries get type 2. count starts at 0 and time at the
                                    // current epoch seconds; both are overwritten when the entry
                                    // carries messages.
                                    messageInfo.type = 2;
                                    messageInfo.count = 0;
                                    messageInfo.time = new Date().getTime() / 1000;
                                    messageInfo.maxTimestamp = newMaxTimeStampTag;
                                    List<MessageChatListInfo> messageChatListInfos = info.message_list;
                                    // Only friends with at least one message in this batch get a
                                    // row, and count is just the batch size, with no stored count
                                    // added. Example: a message_list of 3 gives count 3, with
                                    // subtitle and time taken from message_list[0].
                                    if (messageChatListInfos != null && messageChatListInfos.size() > 0) {
                                        messageInfo.count = messageChatListInfos.size();
                                        MessageChatListInfo listInfo = messageChatListInfos.get(0);
                                        if (listInfo.body != null) {
                                            messageInfo.subTitle = listInfo.body.message;
                                        }
                                        messageInfo.time = listInfo.created_at;
                                        messageList.add(messageInfo);
                                    }
                                    // Raw chats are saved for every friend, including those that
                                    // got no row.
                                    MessageProviderUtils.saveChatMessages(info);
                                }
                            }
                        }
                        MessageInfo systemInfo = null;
                        if (object.has("private_message_stranger_dict")) {
                            MessageDictInfo messageDictInfo = JSON.parseObject(object.getJSONObject("private_message_stranger_dict").toString(), MessageDictInfo.class);
                            List<MessageChatInfo> chatInfoList = messageDictInfo.message;
                            // The aggregate row is built whenever the stranger dictionary is
                            // present, even if its list is null or empty. Its title and time end
                            // up taken from the last stranger in the loop.
                            systemInfo = new MessageInfo();
                            // aggregated entry that groups all stranger conversations
                            systemInfo.uid = -102;
                            systemInfo.type = 3;
                            if (chatInfoList != null) {
                                for (MessageChatInfo info : chatInfoList) {
                                    MessageInfo messageInfo = new MessageInfo();
                                    messageInfo.uid = info.uid;
                                    messageInfo.title = info.nickname;
                                    messageInfo.iconUrl = info.avatar_url;
                                    // Stranger entries get type 1 and, unlike friends, are added
                                    // to messageList even when they carry no messages.
                                    messageInfo.type = 1;
                                    messageInfo.count = 0;
                                    messageInfo.time = new Date().getTime() / 1000;
                                    messageInfo.maxTimestamp = newMaxTimeStampTag;
                                    systemInfo.title = info.nickname;
                                    systemInfo.time = new Date().getTime() / 1000;
                                    systemInfo.maxTimestamp = newMaxTimeStampTag;
                                    List<MessageChatListInfo> messageChatListInfos = info.message_list;
                                    if (messageChatListInfos != null && messageChatListInfos.size() > 0) {
                                        // The unread count builds up across loads: the stored
                                        // count for this uid is added to the batch size. Example:
                                        // 2 stored plus 3 new gives 5; with no stored row it is
                                        // just 3.
                                        MessageInfo localMessageInfo = MessageProviderUtils.getMessageByUid(messageInfo.uid);
                                        if (localMessageInfo == null) {
                                            messageInfo.count = messageChatListInfos.size();
                                        } else {
                                            messageInfo.count = localMessageInfo.count + messageChatListInfos.size();
                                        }
                                        MessageChatListInfo listInfo = messageChatListInfos.get(0);
                                        if (listInfo.body != null) {
                                            messageInfo.subTitle = listInfo.body.message;
                                        }
                                        messageInfo.time = listInfo.created_at;
                                        systemInfo.time = listInfo.created_at;
                                    }
                                    MessageProviderUtils.saveChatMessages(info);
                                    messageList.add(messageInfo);
                                }
                            }
                            // The aggregate's count comes from the dictionary's own count field,
                            // not from the list length. That value only decides whether the
                            // aggregate row is added to the rows saved below.
                            systemInfo.count = messageDictInfo.count;
                            if (systemInfo.count != 0) {
                                messageList.add(systemInfo);
                            }
                        }
                        MessageProviderUtils.saveMessages(messageList);
                        // After the batch save, the aggregate's count is replaced with
                        // getSystemMessageCount() from the local store and written back through
                        // updateMessageCount.
                        if (systemInfo != null) {
                            systemInfo.count = MessageProviderUtils.getSystemMessageCount();
                            MessageProviderUtils.updateMessageCount(systemInfo);
                        }
                        // The cursor is written last, so an exception at any earlier step keeps
                        // the old value, and the next request sends the same max_timestamp again.
                        ProviderPrefs.of(PrefKeys.commonUri).putInt("max_timestamp_tag", newMaxTimeStampTag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response result) {
                    try {
                        String json = new String(result.body);
                        if (!TextUtils.isEmpty(json)) {
                            // On failure, only a non-empty body is parsed into the response.
                            // loaded stays false, so refreshMessageList reports nothing.
                            response.parseResponse(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // data is always the local list for the current user, read after HttpHelper.get
            // returns. If the request call or this read throws, data stays unset and loaded keeps
            // whatever a callback set.
            List<MessageInfo> messages = MessageProviderUtils.getMessageList(UserFacade.getUid());
            response.data = messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Posts a task that runs loadMessageList with zero arguments and, in runOnMain, hands the
     * local list to onMessagesLoaded. The result is dropped when loaded is false or callbackRef no
     * longer holds a callback.
     */
    public void refreshMessageList() {
        taskRunner.post(new HandlerModel.Task() {
            private ApiResponse response;

            @Override
            public boolean runInBackground() {
                // The load always runs from pageNum 0 and timestamp 0. Returning true hands the
                // result to runOnMain; the callback fires only if loaded became true.
                response = loadMessageList(0, 0);
                return true;
            }

            @Override
            public void runOnMain() {
                if (response.loaded) {
                    MessageCenterCallBack callback = callbackRef.get();
                    if (callback != null) {
                        callback.onMessagesLoaded((List<MessageInfo>) response.data);
                    }
                }
            }
        });
    }

    /**
     * Reads the cash list from the local store only. Both paging arguments are ignored and loaded
     * is always true.
     */
    private ApiResponse loadCashList(int pageNum, int baseTimeStamp) {
        ApiResponse response = new ApiResponse();
        List<Cash> cashList = MessageProviderUtils.getCashList();
        response.loaded = true;
        response.data = cashList;
        return response;
    }

    /**
     * param must be a ChatParam: another type fails the cast, and null throws at the load_net
     * check, which sits outside any try. When load_net is set, it first requests history for
     * from_account_id with the current min_timestamp and page_size 20, and saves a successful
     * result locally. It then always reads the full local history between the two accounts.
     */
    private ApiResponse loadChatMessages(final int pageNum, int baseTimeStamp, Object param) {
        final ChatParam chatParam = (ChatParam) param;
        final ApiResponse response = new ApiResponse();
        if (chatParam.load_net) {
            try {
                long minTimestamp = chatParam.min_timestamp;
                HttpHelper.get(OkHttpUtils.get()
                        .url(ApiUrls.CHAT_HISTORY_URL)
                        .c()
                        .b()
                        .addParams("min_timestamp", String.valueOf(minTimestamp))
                        .addParams("account_id", String.valueOf(chatParam.from_account_id))
                        .addParams("page_size", String.valueOf(20))
                        .build().getUrlWithParams(), new ResponseCallback() {
                    @Override
                    public void onSuccess(Response result) {
                        try {
                            // Set before decoding, so a result that fails to parse still counts as
                            // loaded.
                            response.loaded = true;
                            String json = ResponseDecoder.decode(new String(result.body));
                            MessageChatInfo messageChatInfo = JSON.parseObject(json, MessageChatInfo.class);
                            if (messageChatInfo != null) {
                                MessageProviderUtils.saveChatMessages(messageChatInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Response result) {
                        try {
                            if (result.body != null) {
                                String json = new String(result.body);
                                response.parseResponse(json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The static ChatAdapter.lastMessageTime is cleared before the full history is handed
            // back.
            ChatAdapter.lastMessageTime = 0;
            List<Chat> chats = MessageProviderUtils.getChatHistory(chatParam.to_account_id, chatParam.from_account_id);
            // The next network request will send the created_at of the first local chat as
            // min_timestamp; an empty history keeps the previous value. Example: a first element
            // with created_at 1500 makes the next request send min_timestamp=1500.
            if (chats.size() > 0) {
                chatParam.min_timestamp = chats.get(0).created_at;
            }
            // Set after every call, so a ChatParam that arrives with load_net false skips the
            // network only on that first load.
            chatParam.load_net = true;
            response.data = chats;
            // True whenever the local read succeeds, whatever the network outcome was.
            response.loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Pages older chats: it always hits the network, then reads 5 local chats at baseTimeStamp. On
     * an exception loaded is forced false, so nothing is shown.
     */
    private ApiResponse loadOlderChatMessages(final int pageNum, int baseTimeStamp, Object param) {
        final ChatParam chatParam = (ChatParam) param;
        final ApiResponse response = new ApiResponse();
        try {
            long minTimestamp = chatParam.min_timestamp;
            HttpHelper.get(OkHttpUtils.get()
                    .url(ApiUrls.CHAT_HISTORY_URL)
                    .c()
                    .b()
                    .addParams("min_timestamp", String.valueOf(minTimestamp))
                    .addParams("account_id", String.valueOf(chatParam.from_account_id))
                    .addParams("page_size", String.valueOf(20))
                    .build().getUrlWithParams(), new ResponseCallback() {
                @Override
                public void onSuccess(Response result) {
                    try {
                        response.loaded = true;
                        String json = ResponseDecoder.decode(new String(result.body));
                        MessageChatInfo messageChatInfo = JSON.parseObject(json, MessageChatInfo.class);
                        if (messageChatInfo != null) {
                            if (messageChatInfo.to_user_info != null) {
                                // Kept for the session rows later built by addChatSession and
                                // updateStrangerSession.
                                peerAvatarUrl = messageChatInfo.to_user_info.avatar_url;
                            }
                            MessageProviderUtils.saveChatMessages(messageChatInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Response result) {
                    try {
                        if (result.body != null) {
                            String json = new String(result.body);
                            response.parseResponse(json);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reversed before use, so index 0 is the element getChatHistoryPage returned last, and
            // its created_at becomes the next min_timestamp. Example: a page [c5, c4, c3, c2, c1]
            // becomes [c1, c2, c3, c4, c5] and min_timestamp becomes c1.created_at.
            List<Chat> chats = MessageProviderUtils.getChatHistoryPage(chatParam.to_account_id, chatParam.from_account_id, baseTimeStamp, 5);
            Collections.reverse(chats);
            if (chats.size() > 0) {
                chatParam.min_timestamp = chats.get(0).created_at;
            }
            chatParam.load_net = true;
            response.data = chats;
            response.loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            response.loaded = false;
        }
        return response;
    }

    /**
     * Returns the assistant chats from the local store, with no network request. Paging arguments
     * are unused and loaded is always true.
     */
    private ApiResponse loadSyList(int pageNum, int baseTimeStamp) {
        ApiResponse response = new ApiResponse();
        List<Chat> chats = MessageProviderUtils.getAssistantChats();
        response.loaded = true;
        response.data = chats;
        return response;
    }

    /**
     * Returns the system messages from the local store. Paging arguments are unused and loaded is
     * always true.
     */
    private ApiResponse loadMessageInfoList(int pageNum, int baseTimeStamp) {
        ApiResponse response = new ApiResponse();
        List<MessageInfo> messageInfoList = MessageProviderUtils.getSystemMessages();
        response.loaded = true;
        response.data = messageInfoList;
        return response;
    }

    /**
     * Saves the chat locally as sending on the calling thread before posting, so it is stored
     * before any network work. In the background it posts the text as type 0. On success it marks
     * the chat sent and copies the server's created_at and message_id; on failure it marks it
     * failed. updateChat then stores whatever status the chat holds once HttpHelper.post returns,
     * and runOnMain reports onChatUpdated in every case.
     */
    public void sendChat(final Chat chat) {
        // The request parameters are captured at call time, while the chat object itself is still
        // changed later by the callbacks.
        final int fromAccountId = chat.from_account_id;
        final int toAccountId = chat.to_account_id;
        final String message = chat.message;
        chat.status = Chat.STATUS_CHAT_SENDING;
        MessageProviderUtils.saveChat(chat);
        taskRunner.post(new HandlerModel.Task() {
            ApiResponse response = new ApiResponse();

            @Override
            public boolean runInBackground() {
                HttpHelper.post(ApiUrls.SEND_MESSAGE_URL, OkHttpUtils.post()
                        .url(ApiUrls.SEND_MESSAGE_URL)
                        .addParams("app_agent", "ring-android")
                        .addParams("from_id", Integer.toString(fromAccountId))
                        .addParams("to_id", Integer.toString(toAccountId))
                        .addParams("type", Integer.toString(0))
                        .addParams("message", message)
                        .a().b().build().getParams(), new ResponseCallback() {
                    @Override
                    public void onSuccess(Response result) {
                        try {
                            String json = new String(result.body);
                            JSONObject object = new JSONObject(json);
                            // Sent status depends on the body parsing as JSON. A non-JSON body
                            // throws before this line and leaves the chat with the sending status
                            // and loaded false.
                            response.loaded = true;
                            chat.status = Chat.STATUS_CHAT_SEND_OK;
                            if (object.has("message_info")) {
                                MessageChatListInfo messageChatListInfo = JSON.parseObject(object.getJSONObject("message_info").toString(), MessageChatListInfo.class);
                                if (messageChatListInfo != null) {
                                    chat.created_at = messageChatListInfo.created_at;
                                    chat.message_id = messageChatListInfo.message_id;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Response result) {
                        // Only errors of this exception type supply an errorCode and a parsed
                        // body. Any failure still marks the chat as failed below.
                        if (result.error instanceof KugouNetException) {
                            try {
                                KugouNetException apiException = (KugouNetException) result.error;
                                response.errorCode = apiException.getErrorCode();
                                if (result.body != null) {
                                    String json = new String(result.body);
                                    response.parseResponse(json);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        chat.status = Chat.STATUS_CHAT_SEND_FAIL;
                    }
                });
                // Runs after HttpHelper.post returns, in the same background step, and persists
                // the status the callbacks left on the chat.
                MessageProviderUtils.updateChat(chat);
                return true;
            }

            @Override
            public void runOnMain() {
                // A successful send records a statistics event. A failed one shows the error
                // message as a toast, unless errorCode is 400, 403 or 404.
                if (response.loaded) {
                    StatisticsUtil.onEvent(AppInfo.application, "V390_privatechat_success");
                } else if (response.errorCode != 400 && response.errorCode != 404 && response.errorCode != 403) {
                    Toast.makeText(KTVApplication.getAppContext(), response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                MessageCenterCallBack callback = callbackRef.get();
                if (callback != null) {
                    callback.onChatUpdated(chat);
                }
            }
        });
    }

    /**
     * Passes the entry to MessageProviderUtils.updateMessage on the calling thread, with no
     * taskRunner task and no callback.
     */
    public void deleteMessage(MessageInfo messageInfo) {
        MessageProviderUtils.updateMessage(messageInfo);
    }

    /**
     * Builds a type 2 row with count 0. It uses the chat's text as subtitle, its created_at as
     * both time and maxTimestamp, and peerAvatarUrl as icon. The row is saved in the background,
     * the current user's message list is reloaded, and runOnMain passes that list to
     * onChatListLoaded.
     */
    public void addChatSession(final int uid, final Chat chat, final String name) {
        taskRunner.post(new HandlerModel.Task() {
            ApiResponse response = new ApiResponse();

            @Override
            public boolean runInBackground() {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.type = 2;
                messageInfo.uid = uid;
                messageInfo.count = 0;
                messageInfo.iconUrl = peerAvatarUrl;
                messageInfo.subTitle = chat.message;
                messageInfo.title = name;
                messageInfo.time = chat.created_at;
                messageInfo.maxTimestamp = chat.created_at;
                MessageProviderUtils.saveMessage(messageInfo);
                List<MessageInfo> messages = MessageProviderUtils.getMessageList(UserFacade.getUid());
                response.loaded = true;
                response.data = messages;
                return true;
            }

            @Override
            public void runOnMain() {
                if (response.loaded) {
                    MessageCenterCallBack callback = callbackRef.get();
                    if (callback != null) {
                        callback.onChatListLoaded((List<MessageInfo>) response.data);
                    }
                }
            }
        });
    }

    /**
     * Like addChatSession but saves a type 1 row and also rewrites the aggregate row; the callback
     * receives the system-message list instead of the user's message list.
     */
    public void updateStrangerSession(final int uid, final Chat chat, final String name) {
        taskRunner.post(new HandlerModel.Task() {
            ApiResponse response = new ApiResponse();

            @Override
            public boolean runInBackground() {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.uid = uid;
                messageInfo.type = 1;
                messageInfo.count = 0;
                messageInfo.iconUrl = peerAvatarUrl;
                messageInfo.subTitle = chat.message;
                messageInfo.title = name;
                messageInfo.time = chat.created_at;
                messageInfo.maxTimestamp = chat.created_at;
                MessageProviderUtils.saveMessage(messageInfo);
                MessageInfo systemInfo = new MessageInfo();
                // aggregated entry that groups all stranger conversations
                systemInfo.uid = -102;
                systemInfo.type = 3;
                systemInfo.title = name;
                systemInfo.time = chat.created_at;
                // Read only after the peer row above has been saved, so that save comes first.
                systemInfo.count = MessageProviderUtils.getSystemMessageCount();
                MessageProviderUtils.saveMessage(systemInfo);
                List<MessageInfo> messages = MessageProviderUtils.getSystemMessages();
                response.loaded = true;
                response.data = messages;
                return true;
            }

            @Override
            public void runOnMain() {
                if (response.loaded) {
                    MessageCenterCallBack callback = callbackRef.get();
                    if (callback != null) {
                        callback.onChatListLoaded((List<MessageInfo>) response.data);
                    }
                }
            }
        });
    }

}
