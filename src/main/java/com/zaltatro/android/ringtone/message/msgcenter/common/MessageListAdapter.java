/*
 * Shows a list of message entries in a RecyclerView, picking one of three row layouts per entry
 * from its more_type field and the list type given to the constructor. getItemViewType decides the
 * row kind, createMessageHolder inflates the matching layout and looks up its views, and
 * bindMessageHolder fills them from the entry. The entry list, context, list type and click
 * listener are kept in fields and read by every bind. Row clicks go to the listener set through
 * setItemClickListener, and avatar clicks open the sender's space page.
 */
package com.zaltatro.android.ringtone.message.msgcenter.common;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.MessageTypes;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.List;

public class MessageListAdapter extends
        RecyclerView.Adapter {

    private static final String TAG = MessageListAdapter.class.getSimpleName();

    /**
     * The list passed to the constructor, kept without copying, so changes the caller makes to it
     * show up in getItemCount and in later binds.
     */
    private List<MessageRespone.MessageInfoBean> messages;
    private Context context;

    /**
     * Compared against MessageTypes constants to choose both the row layout (comment lists get
     * type 3) and how the title or commented name is formatted.
     */
    private String listType;

    /**
     * Package-private and may stay null; the row click handler checks for null before calling it.
     */
    ItemActionListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessageHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createMessageHolder(parent, type);
    }

    @Override
    public int getItemViewType(int position) {

        // Entries with more_type 1 always get type 2, whatever the list type. Any other entry gets
        // type 3 in a ring-comment or video-comment list and type 1 otherwise. For example,
        // more_type 0 in a video-comment list gives 3.
        int type = messages.get(position).getMore_type();

        return type == 1 ? 2
                : MessageTypes.MSG_TYPE_RING_COMMENT.equals(listType) || MessageTypes.MSG_TYPE_COMMENT_VIDEO.equals(listType)
                ? 3
                : 1;
    }

    public MessageViewHolder createMessageHolder(
            ViewGroup parent, int type) {

        // The type values here match those returned by getItemViewType, and type 2 falls through
        // to the last layout.
        View view = type == 1
                ? LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_list_com_msg, parent, false)
                : type == 3
                ? LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_list_ring_comment_msg, parent, false)
                : LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_list_msg_more_old, parent, false);

        return new MessageViewHolder(view, type);
    }

    public void bindMessageHolder(final MessageViewHolder holder,
                                final int position) {

        // The type is worked out again from the position rather than read from holder.viewType.
        // Type 2 rows match neither branch, so nothing is bound on them.
        int type = getItemViewType(position);

        holder.message = messages.get(position);

        if (type == 1) {

            if (MessageTypes.MSG_TYPE_PRAISE_VIDEO.equals(listType)) {
                // Html.fromHtml renders the title followed by the video name in #11c379, so markup
                // inside either value is interpreted too.
                String mRingNameFormatHtml = holder.message.getTitle() + " <font color=\"#11c379\">" + holder.message.video_name  + "</font>";
                holder.contentText.setText(Html.fromHtml(mRingNameFormatHtml));
            } else {
                holder.contentText.setText(ToolUtils.formatRingTitle(holder.message.getTitle(), holder.message.getRing_name()));
            }

            bindItemContent(holder, position);

        } else if (type == 3) {

            // Comment rows show the comment body, and a second line names what was commented on,
            // using the ring name or the video name depending on listType.
            holder.contentText.setText(holder.message.content);

            if (MessageTypes.MSG_TYPE_RING_COMMENT.equals(listType)) {
                // The name line is only written when the name is non-empty.
                if (!TextUtils.isEmpty(holder.message.getRing_name())) {
                    holder.ringNameText.setText("评论了：" + holder.message.getRing_name());
                }
            } else if (MessageTypes.MSG_TYPE_COMMENT_VIDEO.equals(listType)) {
                if (!TextUtils.isEmpty(holder.message.video_name)) {
                    holder.ringNameText.setText("评论了：" + holder.message.video_name);
                }
            }

            bindItemContent(holder, position);
        }
    }

    private void bindItemContent(final MessageViewHolder holder, final int position) {

        // A null sender skips the nickname and avatar, but the time and click handlers are still
        // set.
        User.UserInfo userBean = holder.message.getFrom_info();

        if (userBean != null) {
            holder.nicknameText.setText(userBean.getNickname());
            ImageLoader.loadUserAvatar(userBean.getImage_url(),
                    holder.headImage);
        }

        // Appending the empty string turns the value into text for setText. The time is skipped
        // when it is null or empty.
        if (!TextUtils.isEmpty(holder.message.getCreated_at()))
            holder.timeText.setText(holder.message.getCreated_at() + "");

        // The handler captures the position the row had when it was bound and passes it to the
        // listener together with the bound entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.message, position);
                }
            }
        });

        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.message.getFrom_info() == null) {
                    return;
                }
                // The context is cast to Activity, so the adapter must be built with an Activity
                // context for avatar clicks to work.
                PageNavigator.openSpacePage((Activity) context, holder.message.getFrom_info()
                        .getUser_id(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        recycleViewHolder((MessageViewHolder) viewHolder);
    }

    /**
     * Only calls the base implementation and logs; nothing on the holder is cleared.
     */
    public void recycleViewHolder(MessageViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);

        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }

    public MessageListAdapter(List<MessageRespone.MessageInfoBean> list, Context context, String listType) {
        super();
        this.messages = list;
        this.context = context;
        this.listType = listType;
    }

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Which of these are found depends on viewType: ringNameText only in type 3 rows, and none
         * of them in type 2 rows, where they stay null.
         */
        public TextView nicknameText, contentText, timeText, ringNameText;
        public ImageView headImage;
        public View itemView;
        public MessageRespone.MessageInfoBean message;
        public int viewType;

        public MessageViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            this.viewType = viewType;

            if (viewType == 1) {
                headImage = (ImageView) itemView.findViewById(R.id.msg_head_img);
                nicknameText = (TextView) itemView
                        .findViewById(R.id.msg_nickname);
                contentText = (TextView) itemView.findViewById(R.id.msg_content);
                timeText = (TextView) itemView.findViewById(R.id.msg_time);

            } else if (viewType == 3) {
                headImage = (ImageView) itemView.findViewById(R.id.msg_head_img);
                nicknameText = (TextView) itemView
                        .findViewById(R.id.msg_nickname);
                contentText = (TextView) itemView.findViewById(R.id.msg_content);
                timeText = (TextView) itemView.findViewById(R.id.msg_time);
                ringNameText = (TextView) itemView.findViewById(R.id.msg_ring_name);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nicknameText.getText() + "'";
        }
    }

}
