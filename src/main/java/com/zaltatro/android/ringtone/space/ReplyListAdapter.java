/*
 * Binds the replies under one comment into rows whose main text is a single styled string: the
 * author's nickname, a line break with the text held by the row's replyText view, the target
 * user's nickname as a tappable span, then " : " and the reply content. CommentListAdapter creates
 * one of these for each comment it binds, passing the sub-comment list, its host object and a
 * forwarding listener. As in the outer adapter, the host decides which timestamp field is shown.
 * Clicks and long presses on the row or on its text go to the itemListener with the reply and this
 * adapter's position.
 */
package com.zaltatro.android.ringtone.space;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.video.comment.VideoCommentListFragment;

import java.util.List;

public class ReplyListAdapter
        extends RecyclerView.Adapter {


    /**
     * Caches the child views of one item_message_reply_board row; comment holds the reply most
     * recently bound into it.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        public UserSpace.CommentList comment;
        public RoundedImageView avatar;
        public TextView contentText;
        public TextView fromNameText;
        public View itemView;
        /**
         * Set from the constructor argument, which createReplyViewHolder fills with the view type.
         */
        public int position;
        public TextView replyText;
        public TextView toNameText;
        public TextView timeText;

        public ReplyViewHolder(View view, int i) {
            super(view);
            this.itemView = view;
            this.position = i;
            this.fromNameText = (TextView) view.findViewById(R.id.message_reply_frome_name);
            this.contentText = (TextView) view.findViewById(R.id.message_reply_content);
            this.toNameText = (TextView) view.findViewById(R.id.message_reply_to_name);
            this.replyText = (TextView) view.findViewById(R.id.message_reply);
            this.avatar = (RoundedImageView) view.findViewById(R.id.message_created_image);
            this.timeText = (TextView) view.findViewById(R.id.message_top_time);
        }
    }

    private static final String                  logTag = ReplyListAdapter.class.getSimpleName();
    /**
     * Set by setCommentHost; when it is a VideoCommentListFragment, rows show create_time,
     * otherwise getCreated_at().
     */
    Object         commentHost;
    private ItemActionListener               itemListener;

    private Context                          context;
    private final List<UserSpace.CommentList> replies;

    public ReplyListAdapter(List<UserSpace.CommentList> themeList, Context context) {
        this.replies = themeList;
        this.context = context;
    }

    /**
     * Always returns 1, so every reply row shares one layout.
     */
    public int getItemViewType(int i) {
        int viewType = 1;
        return viewType;
    }

    /**
     * Each section is styled by recording the length before appending it and spanning the new
     * range. Example: author "Amy" gets #3A7BD5 over 0..3; if replyText holds "reply", "\nreply"
     * gets #333333 over 3..9; target "Bob" gets the click, colour and size spans over 9..12; " : "
     * and the content are appended last. The 12dp size spans use an inclusive end, so they stretch
     * over text appended right after them, and the last one also covers the content.
     */
    public void onCreateViewCustom(final ReplyViewHolder replyViewHolder, final int i) {
        // The returned value is discarded.
        getItemViewType(i);

        replyViewHolder.comment = replies.get(i);

        SpannableStringBuilder spannable = new SpannableStringBuilder();
        // Without from_info no avatar is loaded and the name range is empty, so the first two
        // spans cover no characters.
        if (replyViewHolder.comment.getFrom_info() != null) {
            ImageLoader.loadUserAvatar(replyViewHolder.comment.getFrom_info().getImage_url(), replyViewHolder.avatar);
            spannable.append(replyViewHolder.comment.getFrom_info().getNickname());
        }

        replyViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (replyViewHolder.comment.getFrom_info() != null) {
                    // The context is cast to Activity, so the adapter must be built with an
                    // Activity context.
                    PageNavigator.openSpacePage((Activity) context, replyViewHolder.comment.getFrom_info().getUser_id(), false);
                }
            }
        });

        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3A7BD5")), 0,
                spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable
                .setSpan(new AbsoluteSizeSpan(12, true), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        int length = spannable.length();

        // Reads whatever text the replyText view currently holds and puts it on a new line after
        // the author's name.
        spannable.append("\n" + replyViewHolder.replyText.getText().toString());
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), length,
                spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable
                .setSpan(new AbsoluteSizeSpan(12, true), length, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        length = spannable.length();

        // With to_info null the range is empty, so the click span below, whose onClick reads
        // getTo_info(), has no text that can be tapped.
        if (replyViewHolder.comment.getTo_info() != null) {
            spannable.append(replyViewHolder.comment.getTo_info().getNickname());
        }


        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PageNavigator.openSpacePage((Activity) context,
                        replyViewHolder.comment.getTo_info().getUser_id(), false);
            }

            @Override public void updateDrawState(TextPaint ds) {
                // Drops the default link underline; the colour comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }


        }, length, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), length,
                spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable
                .setSpan(new AbsoluteSizeSpan(12, true), length, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.append(" : " + replyViewHolder.comment.getContent());

        replyViewHolder.contentText.setText(spannable);
        // A LinkMovementMethod is needed for the ClickableSpan to receive taps.
        replyViewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // When the chosen time field is empty, timeText is left unchanged.
        if (commentHost != null && commentHost instanceof VideoCommentListFragment) {
            if (!TextUtils.isEmpty(replyViewHolder.comment.create_time)) {
                replyViewHolder.timeText.setText(DateUtil.formatTimeAgo(
                        replyViewHolder.comment.create_time));
            }
        } else {
            if (!TextUtils.isEmpty(replyViewHolder.comment.getCreated_at())) {
                replyViewHolder.timeText.setText(DateUtil
                        .formatTimeAgo("" + replyViewHolder.comment.getCreated_at()));
            }
        }


        // The row and the content text get matching click and long-click handlers, each passing
        // the same reply and position i.
        replyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(v, replyViewHolder.comment, i);
                }
            }
        });
        replyViewHolder.contentText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(v, replyViewHolder.comment, i);
                }
            }
        });

        replyViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(v, replyViewHolder.comment, i);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        replyViewHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(v, replyViewHolder.comment, i);
                }
                return false;
            }
        });
        
    }

    public int getItemCount() {
        return this.replies.size();
    }

    /**
     * i is the view type, which the holder stores as its position.
     */
    public ReplyViewHolder createReplyViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_message_reply_board, viewGroup, false);
        return new ReplyViewHolder(inflate, i);
    }

    /**
     * Only logs after the default recycling work.
     */
    public void onViewRecycled(ReplyViewHolder replyViewHolder) {
        super.onViewRecycled(replyViewHolder);
        Logger.logDebugTagged(logTag, "into onViewRecycled");
    }

    /**
     * The cast holds because every holder comes from onCreateViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onCreateViewCustom((ReplyViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReplyViewHolder(parent, viewType);
    }

    /**
     * RecyclerView calls this overload, which delegates to the ReplyViewHolder one above.
     */
    @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onViewRecycled((ReplyViewHolder) holder);
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Must be set before binding for the host-specific time field to be used.
     */
    public void setCommentHost(Object commentHost) {
        this.commentHost = commentHost;
    }
}
