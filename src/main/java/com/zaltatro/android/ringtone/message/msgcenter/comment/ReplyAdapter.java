/*
 * Renders each reply as one styled line: sender nickname, then the label text already in the
 * layout's replyText view, then the recipient nickname, then " : " and the content. Both nicknames
 * are green, non-underlined clickable spans that open that user's space page, and the label is
 * gray. Taps and long presses on the row or the text go to the ItemActionListener with the reply
 * and its position in this list. CommentAdapter wraps that listener to substitute the parent
 * comment's position.
 */
package com.zaltatro.android.ringtone.message.msgcenter.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.UserSpace;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.util.PageNavigator;

import java.util.List;

/**
 * 回复列表adapter
 */
public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {
    private static final String TAG = ReplyAdapter.class.getSimpleName();
    private final List<UserSpace.CommentList> replies;
    private ItemActionListener listener;
    private Context context;

    public ReplyAdapter(List<UserSpace.CommentList> replies, Context context) {
        this.replies = replies;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_reply_board, parent, false);
        return new ReplyViewHolder(view, viewType);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ReplyViewHolder holder, final int position) {
        int type = getItemViewType(position);
        holder.comment = replies.get(position);
        // Segments are appended in order, and each span covers only the range of the segment just
        // added. For example, with a 3-character sender name and a 2-character label, the sender
        // span is [0,3), the gray span is [3,5), and a 4-character recipient name gets [5,9). The
        // rest is unstyled.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(holder.comment.getFrom_info().getNickname());
        // The flag 33 equals Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text appended right after a span
        // does not inherit its click or color.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PageNavigator.openSpacePage((Activity) context, holder.comment.getFrom_info().getUser_id(), false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link drawing without calling super. This removes the
                // underline and the link color, so the green comes only from the
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        }, 0, builder.length(), 33);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11c379")), 0, builder.length(), 33);
        // Records where the label starts so only the label is colored gray.
        int len = builder.length();
        // The label is read from the inflated layout's TextView, so its text depends on the layout
        // rather than on this code.
        builder.append(holder.replyText.getText().toString());
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), len, builder.length(), 33);

        // Records where the recipient nickname starts so its click and color spans cover only that
        // name.
        len = builder.length();
        builder.append(holder.comment.getTo_info().getNickname());
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PageNavigator.openSpacePage((Activity) context, holder.comment.getTo_info().getUser_id(), false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, len, builder.length(), 33);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#11c379")), len, builder.length(), 33);
        // The separator and content are appended after every span has been set, so they keep the
        // TextView's default style.
        builder.append(" : " + holder.comment.getContent());

        holder.contentText.setText(builder);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans on
        // the nicknames.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.comment, position);
                }
            }
        });
        // Registered on the text view as well as the row, so a tap on the text still reaches the
        // listener.
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.comment, position);
                }
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(view, holder.comment, position);
                }
                // Consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        // Mirrors the row's long-press handler so a long press on the text is reported the same
        // way.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(view, holder.comment, position);
                }
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return replies.size();
    }

    @Override
    public void onViewRecycled(ReplyViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");

    }

    /**
     * Caches the reply row's views. Binding writes only contentText and reads replyText for the
     * label.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public int position;
        public TextView fromNameText;
        public TextView contentText;
        public TextView toNameText;
        public UserSpace.CommentList comment;
        public TextView replyText;

        public ReplyViewHolder(View v, int position) {
            super(v);
            rootView = v;
            this.position = position;
            fromNameText = v.findViewById(R.id.message_reply_frome_name);
            contentText = v.findViewById(R.id.message_reply_content);
            toNameText = v.findViewById(R.id.message_reply_to_name);
            replyText = v.findViewById(R.id.message_reply);
        }
    }

}
