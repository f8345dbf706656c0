/*
 * Renders the replies under one comment as RecyclerView rows. Each row's main text is one styled
 * string: the replier's nickname, a line break with the layout's reply label, the addressee's
 * nickname as a tappable link to their space page, then " : " and the reply text. Taps and long
 * taps on the row and its parts go to the ItemActionListener from setListener, which
 * CommentAdapter uses to re-report them under the parent comment's position.
 */
package com.zaltatro.android.ringtone.firstpage.community.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.RingComment;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.List;

//回复列表的Adater
public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {
    private static final String TAG = ReplyAdapter.class.getSimpleName();
    /**
     * Held by reference; CommentAdapter passes the parent comment's sub_comment_list here.
     */
    private final List<RingComment.CommentList> comments;
    private Context context;
    private ItemActionListener listener;

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ReplyViewHolder holder) {
        recycleHolder(holder);
    }

    public ReplyAdapter(List<RingComment.CommentList> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    public ReplyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_com_comment_reply, parent, false);
        return new ReplyViewHolder(view, viewType);
    }

    /**
     * The parts are appended in order and styled by offsets kept in cursor. Example with nickname
     * Ann, label re, addressee Bo and content hi: Ann spans 0-3, \nre spans 3-6, Bo spans 6-8 and
     * becomes the link, and " : hi" ends at 13.
     */
    public void bindHolder(final ReplyViewHolder holder, final int position) {
        getItemViewType(position);
        holder.comment = comments.get(position);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        if (holder.comment.from_info != null) {
            ImageLoader.loadUserAvatar(holder.comment.from_info.getImage_url(), holder.avatarView);
            strBuilder.append(holder.comment.from_info.getNickname());
        }

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An avatar tap is ignored when the reply has no author info.
                if (holder.comment.from_info != null) {
                    PageNavigator.openSpacePage((Activity) context, holder.comment.from_info.getUser_id(), false);
                }
            }
        });
        // The replier's nickname is grey at 12 dp. The size span is inclusive at its end, so text
        // appended right after it takes on the same size.
        strBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(new AbsoluteSizeSpan(12, true), 0, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        int cursor = strBuilder.length();
        // The reply label is taken from the text already set on replyView in the layout, not from
        // the comment.
        strBuilder.append("\n" + holder.replyView.getText().toString());
        strBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), cursor, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(new AbsoluteSizeSpan(12, true), cursor, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        cursor = strBuilder.length();
        if (holder.comment.to_info != null) {
            strBuilder.append(holder.comment.to_info.getNickname());
        }

        // Only the addressee's nickname is clickable, and it opens their space page;
        // updateDrawState drops the underline so the link looks like plain grey text.
        strBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PageNavigator.openSpacePage((Activity) context, holder.comment.to_info.getUser_id(), false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, cursor, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), cursor, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Because this size span is inclusive at its end, the " : content" appended next also
        // renders at 12 dp, while the grey colour span stays on the nickname only.
        strBuilder.setSpan(new AbsoluteSizeSpan(12, true), cursor, strBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        strBuilder.append(" : " + holder.comment.content);
        holder.contentView.setText(strBuilder);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the addressee link would
        // not respond.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(holder.comment.created_at)) {
            // Replies show relative time through formatTimeAgo, while top-level comments use
            // formatDateForDisplay.
            holder.timeView.setText(DateUtil.formatTimeAgo("" + holder.comment.created_at));
        }
        //点赞数
        int thumbs = holder.comment.thumbs;
        // Same thumbs rule as comment rows: 0 shows 点赞, 25000 shows 2.5W, and smaller counts
        // appear as digits.
        if (thumbs == 0) {
            holder.thumbsView.setText("点赞");
        } else {
            if ((thumbs / 10000) > 0) {
                holder.thumbsView.setText(String.format("%.1fW", thumbs / 10000.0f));
            } else {
                holder.thumbsView.setText(String.valueOf(thumbs));
            }
        }
        // Taps on the row, the text and the thumbs all report the same comment and position; the
        // listener tells them apart only by the view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null)
                    listener.onItemClick(v, holder.comment, position);
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null)
                    listener.onItemClick(v, holder.comment, position);
            }
        });
        holder.thumbsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null)
                    listener.onItemClick(v, holder.comment, position);
            }
        });
        //长按
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                if (listener != null)
                    listener.onItemLongClick(v, holder.comment, position);
                return false;
            }
        });
        // Long presses return false, so they are not consumed here.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                if (listener != null)
                    listener.onItemLongClick(v, holder.comment, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Only adds a debug log after the default recycling.
     */
    public void recycleHolder(ReplyViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }


    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * ReplyViewHolder
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public RingComment.CommentList comment;
        public int position;
        public RoundedImageView avatarView;
        public TextView fromNameView;
        public TextView toNameView;
        public TextView contentView;
        public TextView replyView;
        public TextView timeView;
        public TextView thumbsView;

        /**
         * The second argument is the view type, which createHolder passes as position.
         */
        public ReplyViewHolder(View view, int position) {
            super(view);
            itemView = view;
            this.position = position;
            fromNameView = (TextView) view.findViewById(R.id.message_reply_frome_name);
            contentView = (TextView) view.findViewById(R.id.message_reply_content);
            toNameView = (TextView) view.findViewById(R.id.message_reply_to_name);
            replyView = (TextView) view.findViewById(R.id.message_reply);
            timeView = (TextView) view.findViewById(R.id.message_top_time);
            avatarView = (RoundedImageView) view.findViewById(R.id.message_created_image);
            thumbsView = (TextView) view.findViewById(R.id.comment_thumbs);
        }

    }
}
