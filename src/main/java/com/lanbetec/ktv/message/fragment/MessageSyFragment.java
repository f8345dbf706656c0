/*
 * A system-message screen that reuses the chat layout with the input bar hidden. It loads pages
 * into a ChatAdapter through AdapterBuilder, using this class's hash code as the request type and
 * no request tag. The title bar's left button goes back.
 */
package com.lanbetec.ktv.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.adapter.AdapterBuilder;
import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.message.adapter.ChatAdapter;
import com.lanbetec.ktv.message.entity.Chat;
import com.lanbetec.ktv.message.model.MessageCenterModel;
import com.lanbetec.ktv.recyclerview.IRecycler.IRecyclerView;
import com.lanbetec.ktv.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class MessageSyFragment extends BaseFragment<MessageCenterModel> {
    private IRecyclerView recyclerView;
    private ChatAdapter chatAdapter;
    private List<Chat> chatList = new ArrayList<Chat>(0);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_chat, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        TitleBarView titleBarView = (TitleBarView) findView(R.id.titlebar);
        titleBarView.setTitle(R.string.message_sys_title);
        titleBarView.setLeftClickListener(clickListener);
        recyclerView = (IRecyclerView) findView(R.id.template_list);
        // The message input area is hidden because this screen only displays messages.
        findView(R.id.ll_message_layout).setVisibility(View.GONE);
        // The adapter shares the click listener, which here only handles the title bar's left
        // button, so the chat's resend tap does nothing.
        chatAdapter = new ChatAdapter(chatList, clickListener);
        new AdapterBuilder<>(this)
                .setAdapter(chatAdapter)
                .withRequestType(MessageSyFragment.class.hashCode())
                .build()
                .setStartPage(1)
                .setAutoLoad(true)
                .setLoadMoreEnabled(true)
                .setRefreshEnabled(false).start();
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.titlebar_left) {
                goBack();
            }
        }
    };
}
