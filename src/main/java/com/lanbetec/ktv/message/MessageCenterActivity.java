/*
 * Activity that hosts either the private chat or the message list and feeds MessageCenterModel
 * results into them. onCreate picks the fragment from the "_message_fragment" extra. The callback
 * handed to the model through createModel sends loaded lists through showMessages and chat updates
 * to the chat fragment, each only when that fragment is attached.
 */
package com.lanbetec.ktv.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lanbetec.ktv.basics.BaseActivity;
import com.lanbetec.ktv.message.entity.Chat;
import com.lanbetec.ktv.message.entity.MessageInfo;
import com.lanbetec.ktv.message.fragment.MessageCenterFragment;
import com.lanbetec.ktv.message.fragment.MessageChatFragment;
import com.lanbetec.ktv.message.model.MessageCenterCallBack;
import com.lanbetec.ktv.message.model.MessageCenterModel;

import java.util.List;

/**
 * Hosts the message center; opens the private chat when "_message_fragment" names
 * MessageChatFragment, otherwise the message list. Model results go to the fragments shown.
 */
public class MessageCenterActivity extends BaseActivity<MessageCenterModel> {

    /**
     * Message lists and chat lists take the same path, so either one reaches both fragments.
     */
    private final MessageCenterCallBack callback = new MessageCenterCallBack() {
        @Override
        public void onMessagesLoaded(List<MessageInfo> list) {
            showMessages(list);
        }

        @Override
        public void onChatListLoaded(List<MessageInfo> list) {
            showMessages(list);
        }

        @Override
        public void onChatUpdated(Chat info) {
            MessageChatFragment chatFragment = findFragment(MessageChatFragment.class);
            if (chatFragment != null) {
                chatFragment.notifyChatChanged(info);
            }
        }
    };

    @Override
    public MessageCenterModel createModel() {
        return new MessageCenterModel(callback);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the fragment manager has already put back the earlier fragment, so none is
        // added.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Bundle args = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Compared with the simple class name, so the extra must be "MessageChatFragment"; an
        // absent or different value shows the message list.
        if (MessageChatFragment.class.getSimpleName().equals(args.getString("_message_fragment"))) {
            MessageChatFragment chatFragment = new MessageChatFragment();
            chatFragment.setArguments(args);
            addFragment(chatFragment, false);
        } else {
            MessageCenterFragment centerFragment = new MessageCenterFragment();
            centerFragment.setArguments(args);
            addFragment(centerFragment, false);
        }
    }

    private void showMessages(List<MessageInfo> list) {
        MessageCenterFragment centerFragment = findFragment(MessageCenterFragment.class);
        // The list fragment never receives null, but the chat fragment gets the list as it is,
        // null included.
        if (centerFragment != null && list != null) {
            centerFragment.setMessages(list);
        }
        MessageChatFragment chatFragment = findFragment(MessageChatFragment.class);
        if (chatFragment != null) {
            chatFragment.onMessagesReceived(list);
        }
    }
}
