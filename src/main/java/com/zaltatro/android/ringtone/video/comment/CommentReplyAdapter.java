/*
 * Shows a list of reply comments in a RecyclerView, with one row per list element and the same
 * layout for every row. Each bind builds one styled text for the content view. It holds the sender
 * nickname, a newline with the reply label from the layout, the recipient nickname as a tappable
 * span, then " : " and the comment text. The avatar and the recipient name open a user space page
 * through the context. Taps on the row, the like count and the content go to the
 * ItemActionListener, which is read at click time and may be absent.
 */
package com.zaltatro.android.ringtone.video.comment;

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
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.List;

public class CommentReplyAdapter extends RecyclerView.Adapter {
    private static final String logTag = CommentReplyAdapter.class.getSimpleName();
    /**
     * The list given to the constructor is kept as is, and getItemCount reads its size, so changes
     * to it show only once the adapter is notified.
     */
    private final List<UserSpace.CommentList> comments;
    Object extra;
    /**
     * Set through setActionListener and may stay null, so every handler checks it before calling.
     */
    private ItemActionListener actionListener;
    /**
     * Click handlers cast this to Activity.
     */
    private Context context;

    /**
     * The cast holds because every holder comes from createReplyViewHolder.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReplyData((ReplyViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReplyViewHolder(parent, viewType);
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onReplyViewRecycled((ReplyViewHolder) holder);
    }

    /**
     * The comment field is reassigned on each bind, and the click listeners read it when tapped,
     * so a recycled holder acts on the comment it shows now.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public TextView timeText;
        public UserSpace.CommentList comment;
        public TextView fromNameText;
        public TextView toNameText;
        public RoundedImageView avatarImage;
        public TextView replyText;
        /**
         * Receives the viewType from onCreateViewHolder, which is always 1 here, not the adapter
         * position; bindReplyData uses its own position argument.
         */
        public int position;
        public TextView thumbsText;
        public View rootView;

        public ReplyViewHolder(View itemView, int position) {
            super(itemView);
            rootView = itemView;
            this.position = position;
            fromNameText = itemView.findViewById(R.id.message_reply_frome_name);
            contentText = itemView.findViewById(R.id.message_reply_content);
            toNameText = itemView.findViewById(R.id.message_reply_to_name);
            replyText = itemView.findViewById(R.id.message_reply);
            avatarImage = itemView.findViewById(R.id.message_created_image);
            timeText = itemView.findViewById(R.id.message_top_time);
            thumbsText = itemView.findViewById(R.id.comment_thumbs);
        }
    }

    public CommentReplyAdapter( List<UserSpace.CommentList> comments, Context context) {
        this.comments = comments;
        this.context=context;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so every row is inflated from the same layout.
        return 1;
    }

    public ReplyViewHolder createReplyViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_com_comment_reply, parent, false);
        return new ReplyViewHolder(view, position);
    }

    public void bindReplyData(final ReplyViewHolder holder, final int position) {
        int itemType = getItemViewType(position);
        holder.comment = comments.get(position);
        SpannableStringBuilder builder =new SpannableStringBuilder();
        // With no sender info the builder stays empty, so the two spans below cover zero
        // characters.
        if (holder.comment.getFrom_info()!=null){
            ImageLoader.loadUserAvatar(holder.comment.getFrom_info().getImage_url(), holder.avatarImage);
            builder.append(holder.comment.getFrom_info().getNickname());
        }
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFrom_info() is read again at click time, and nothing opens while the sender
                // info is null. The context is cast to Activity, so the adapter
                // must be built with an Activity context.
                if (holder.comment.getFrom_info() != null) {
                    PageNavigator.openSpacePage((Activity) context, holder.comment.getFrom_info().getUser_id(),false);
                }
            }
        });

        // For a nickname "Ann" this color span covers 0..3.
        builder.setSpan( new ForegroundColorSpan(Color.parseColor("#a0a0a0")) ,0, builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        // The end is inclusive, so text appended later at the end falls inside this 12dip size
        // span and stretches it over everything after it.
        builder.setSpan(new AbsoluteSizeSpan(12,true),0,builder.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // from_end marks where the reply label segment starts, e.g. 3 after "Ann".
        int from_end=builder.length();
        // The label is whatever text the replyText view holds in the inflated layout, put on a new
        // line.
        builder.append("\n"+holder.replyText.getText().toString());
        builder.setSpan( new ForegroundColorSpan(Color.parseColor("#333333")) ,from_end, builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(new AbsoluteSizeSpan(12,true),from_end,builder.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // to_start marks where the recipient nickname begins.
        int to_start=builder.length();
        if (holder.comment.getTo_info()!=null){
            builder.append(holder.comment.getTo_info().getNickname());
        }
        // With no recipient info the range is empty, so there is nothing to tap; the handler reads
        // getTo_info() again at tap time.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PageNavigator.openSpacePage((Activity) context,holder.comment.getTo_info().getUser_id(),false);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super leaves out the default link color and underline, so the
                // recipient name keeps the color span set next.
                ds.setUnderlineText(false);
            }
        } ,to_start, builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan( new ForegroundColorSpan(Color.parseColor("#a0a0a0")) ,to_start, builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(new AbsoluteSizeSpan(12,true),to_start,builder.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The content gets no span of its own but sits inside the inclusive size spans; a null
        // content is shown as the text null by string concatenation.
        builder.append(" : "+holder.comment.getContent());
        holder.contentText.setText(builder);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // When create_time is empty the time view is not touched, so a recycled row keeps its
        // earlier text.
        if (!TextUtils.isEmpty(holder.comment.create_time)) {
            holder.timeText.setText(DateUtil.formatTimeAgo(holder.comment.create_time));
        }
        // Zero shows a fixed label, values of at least 10000 show in units of ten thousand with
        // one decimal and a W (12345 gives 1.2W), and anything else shows plain digits (9999 gives
        // 9999).
        int thub=holder.comment.thumbs;
        if (thub==0){
            holder.thumbsText.setText("点赞");
        }else if ((thub/10000)>0){
            holder.thumbsText.setText(String.format("%.1fW", thub / 10000f));
        }else {
            holder.thumbsText.setText(String.valueOf(thub));
        }
        // Tapping the row, the like text or the content all call onItemClick, and the listener
        // tells them apart by the view passed in. The position is the one captured at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick(v, holder.comment, position);
                }
            }
        });

        holder.thumbsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onItemClick(view, holder.comment, position);
                }
            }
        });
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onItemClick(view, holder.comment, position);
                }
            }
        });

        // Returning false leaves the long press unconsumed, so on release the view's click
        // listener also fires and the listener gets onItemClick after onItemLongClick.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemLongClick(v, holder.comment, position);
                }
                return false;
            }
        });
        // Same as the row: the long press is not consumed, so the content click handler may run as
        // well.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemLongClick(v, holder.comment, position);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void onReplyViewRecycled(ReplyViewHolder holder) {
        // Calls the base implementation, then only logs under logTag.
        super.onViewRecycled(holder);
        Logger.logDebugTagged(logTag, "into onViewRecycled");
    }

    /**
     * May be called after binding, since handlers read the field when tapped and rows already
     * shown pick up the new listener.
     */
    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
