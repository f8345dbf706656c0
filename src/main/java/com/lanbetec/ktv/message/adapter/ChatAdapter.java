package com.lanbetec.ktv.message.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.message.entity.Chat;
import com.lanbetec.ktv.utils.DateFormatter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * Chat rows: the peer's messages on the left, the user's own (type 258 or sent from here) on the
 * right, with a time line when more than five minutes passed since the message before. A failed
 * send shows the error icon, which carries the chat as tag for the click listener to resend.
 */
public class ChatAdapter extends com.marshalchen.ultimaterecyclerview.quickAdapter.easyRegularAdapter<Chat> {

    /**
     * Time (seconds) of the message bound before; reset before the list is loaded again.
     */
    public static long lastMessageTime = 0;

    private final View.OnClickListener clickListener;

    public ChatAdapter(List<Chat> list, View.OnClickListener clickListener) {
        super(list);
        this.clickListener = clickListener;
    }

    @Override
    protected int getNormalLayoutResId() {
        return R.layout.message_chat_item;
    }

    @Override
    protected void withBindHolder(UltimateRecyclerviewViewHolder holder, Chat chat, int position) {
        TextView timeView = (TextView) holder.findViewByIdEfficient(R.id.tv_chat_time);
        LinearLayout row = (LinearLayout) holder.findViewByIdEfficient(R.id.ll_chat_row);
        ImageView avatarView = (ImageView) holder.findViewByIdEfficient(R.id.iv_chat_avatar);
        TextView contentView = (TextView) holder.findViewByIdEfficient(R.id.tv_chat_content);
        ImageView errorView = (ImageView) holder.findViewByIdEfficient(R.id.iv_chat_error);

        long before = position > 0 ? source.get(position - 1).created_at : lastMessageTime;
        if (position == 0 || DateFormatter.isGapOver5Min(before, chat.created_at)) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(DateFormatter.formatRelativeTime(new Date(chat.created_at * 1000L)));
        } else {
            timeView.setVisibility(View.GONE);
        }
        lastMessageTime = chat.created_at;

        boolean mine = chat.type != Chat.MESSAGE_CHAT;
        row.setGravity(mine ? Gravity.END : Gravity.START);
        ImageLoader.loadRoundedImage(mine ? chat.user_avatar_url : chat.avatar_url, avatarView, R.drawable.me_pic_default_photo);
        contentView.setText(chat.message);

        if (chat.status == Chat.STATUS_CHAT_SEND_FAIL) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setTag(chat);
            errorView.setOnClickListener(clickListener);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }
}
