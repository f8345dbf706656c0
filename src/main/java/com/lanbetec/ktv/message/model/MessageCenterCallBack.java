/*
 * Hooks for message-center results. Each method has an empty body, so subclasses override only the
 * events they handle.
 */
package com.lanbetec.ktv.message.model;

import com.lanbetec.ktv.basics.Callback;
import com.lanbetec.ktv.message.entity.Chat;
import com.lanbetec.ktv.message.entity.MessageInfo;

import java.util.List;

public class MessageCenterCallBack extends Callback {
    public void onMessagesLoaded(List<MessageInfo> list) {
    }

    public void onChatListLoaded(List<MessageInfo> list) {
    }

    public void onChatUpdated(Chat info) {
    }

}
