/*
 * Shows a list of top-level comments in a RecyclerView. Each row gets the author's nickname,
 * content, display time and avatar, plus a nested list built by a new ReplyAdapter over that
 * comment's sub-comments. Clicks and long presses from the row, its reply button, its load-more
 * text and its nested replies all go to the one ItemActionListener set through setListener, and
 * each carries the outer row's position. Tapping the avatar or the row opens a space page
 * directly, which requires the constructor's Context to be an Activity.
 */
package com.zaltatro.android.ringtone.message.msgcenter.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.EmojiconTextView;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.List;

/**
 * 主评论列表适配器
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private static final String TAG = CommentAdapter.class.getSimpleName();
    /**
     * Held by reference as passed in, so changes to the caller's list show up here only after the
     * caller notifies the adapter.
     */
    private final List<UserSpace.CommentList> comments;
    ItemActionListener listener;
    private Context context;

    public CommentAdapter(List<UserSpace.CommentList> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    /**
     * Every row uses the same view type, 1, and one layout. The holder stores this value in its
     * position field, so that field always holds 1.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_comment, parent, false);
        return new CommentViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        int type = getItemViewType(position);

        holder.comment = comments.get(position);

        // String concatenation makes a null nickname appear as the text "null".
        holder.nameText.setText("" + holder.comment.getFrom_info().getNickname());
        String content = holder.comment.getContent();
        // When x_type is "1", the content is passed with x_name through
        // ToolUtils.formatContentWithName. Any other x_type shows the raw content. A null x_type
        // throws here.
        if (holder.comment.getX_type().equals("1")) {
            holder.contentText.setText(ToolUtils.formatContentWithName(holder.comment.getContent(), holder.comment.getX_name()));
        } else {
            holder.contentText.setText(holder.comment.getContent());
        }
        // created_at is turned into a String by concatenation before DateUtil formats it.
        holder.timeText.setText(DateUtil.formatDateForDisplay("" + holder.comment.getCreated_at()));
        ImageLoader.loadUserAvatar(holder.comment.getFrom_info().getImage_url(),
                holder.avatarImage);


        // Every bind creates a new nested adapter and layout manager, so a recycled row is fully
        // rewired rather than updated in place.
        ReplyAdapter replyAdapter = new ReplyAdapter(holder.comment.getSub_comment_list(), context);
        // The reply's own position is dropped and the outer comment's position is passed instead.
        // The obj argument is still the reply, so the listener can tell which reply was touched
        // from obj. For example, a tap on reply 2 of comment 5 arrives as (view, reply, 5).
        replyAdapter.setListener(new ItemActionListener() {
            @Override
            public void onItemClick(View view, Object obj, int replyPosition) {
                // The field is read when the click happens, so a listener set after binding still
                // receives events.
                if (CommentAdapter.this.listener != null) {
                    CommentAdapter.this.listener.onItemClick(view, obj, position);
                }
            }

            @Override
            public void onItemLongClick(View view, Object obj, int replyPosition) {
                if (CommentAdapter.this.listener != null) {
                    CommentAdapter.this.listener.onItemLongClick(view, obj, position);
                }
            }
        });
        holder.replyList.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
        holder.replyList.setAdapter(replyAdapter);
        // Both a null list and an empty list hide the nested view.
        if (holder.comment.getSub_comment_list() != null && holder.comment.getSub_comment_list().size() > 0) {
            holder.replyList.setVisibility(View.VISIBLE);
        } else {
            holder.replyList.setVisibility(View.GONE);
        }
        // Only the value 1 shows the load-more text. Any other value hides it.
        if (holder.comment.getIs_next_page() == 1) {
            holder.loadMoreText.setVisibility(View.VISIBLE);
        } else {
            holder.loadMoreText.setVisibility(View.GONE);
        }
        // Sends the top-level comment and row position, the same as the reply button below. The
        // listener can tell the two apart only by the view argument.
        holder.loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommentAdapter.this.listener != null) {
                    CommentAdapter.this.listener.onItemClick(view, holder.comment, position);
                }
            }
        });

        holder.replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logDebugTagged("debug","onClick");
                if (CommentAdapter.this.listener != null) {
                    CommentAdapter.this.listener.onItemClick(view, holder.comment, position);
                }
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row tap does nothing when target_info is null. Otherwise it opens the target
                // user's space with that user's nickname.
                if (holder.comment.target_info != null) {
                    PageNavigator.openSpacePageWithMessage((Activity) context, holder.comment.getTarget_id(), holder.comment.target_info.getNickname(), false);
                }
            }
        });

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the space page of the comment's author.
                PageNavigator.openSpacePage((Activity) context, holder.comment.getFrom_info().getUser_id(), false);
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (CommentAdapter.this.listener != null) {
                    CommentAdapter.this.listener.onItemLongClick(view, holder.comment, position);
                }
                // Returning true consumes the long press, so no ordinary click is also fired for
                // it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");

    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;

    }

    /**
     * Caches the row's views. Binding sets comment on every pass, and the click closures read it
     * at click time.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public int position;
        public RoundedImageView avatarImage;
        public TextView nameText;
        public EmojiconTextView contentText;
        public TextView timeText;
        public RecyclerView replyList;
        public TextView loadMoreText;
        public UserSpace.CommentList comment;
        public TextView replyText;

        public CommentViewHolder(View v, int position) {
            super(v);
            rootView = v;
            this.position = position;
            avatarImage = v.findViewById(R.id.message_comment_created_image);
            nameText = v.findViewById(R.id.message_comment_top_name);
            contentText = v.findViewById(R.id.message_comment_top_content);
            timeText = v.findViewById(R.id.message_comment_top_time);
            replyList = v.findViewById(R.id.message_comment_reply_recyclerview);
            loadMoreText = v.findViewById(R.id.msg_comment_loadmore_sublist_tv);
            replyText = v.findViewById(R.id.message_comment_reply);
        }

        @Override
        public String toString() {
            // Appends the displayed nickname to the default text to identify the holder in logs.
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }

}
