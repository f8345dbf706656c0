/*
 * Binds a list of ring comments into RecyclerView rows. Each row shows an avatar, nickname, time,
 * formatted content, a thumbs count and a nested reply list backed by a fresh ReplyAdapter. Row
 * and reply taps and long taps all go to one ItemActionListener set through setListener, tagged
 * with the parent comment's adapter position. Tapping the avatar opens the author's space page
 * instead.
 */
package com.zaltatro.android.ringtone.firstpage.community.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.RingComment;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.view.RecyclerViewNoBugLinearLayoutManager;
import com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib.EmojiconTextView;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.List;

//评论列表的Adapter
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private static final String TAG = CommentAdapter.class.getSimpleName();
    /**
     * Held by reference, so additions or removals by the owner show up in getItemCount but need a
     * notify call to be redrawn.
     */
    private final List<RingComment.CommentList> comments;
    private Context context;
    private ItemActionListener listener;

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(CommentViewHolder holder) {
        recycleHolder(holder);
    }

    public CommentAdapter(List<RingComment.CommentList> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    /**
     * A single view type; the value 1 also ends up in each holder's position field through
     * createHolder.
     */
    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_com_comment, parent, false);
        return new CommentViewHolder(view, viewType);
    }

    /**
     * position is captured in the listeners at bind time, so events report the index from the last
     * bind of this row.
     */
    public void bindHolder(final CommentViewHolder holder, final int position) {
        holder.comment = comments.get(position);
        // Concatenating with "" turns a null nickname into the text "null" instead of passing null
        // to setText.
        holder.nameView.setText(holder.comment.from_info.getNickname() + "");
        if (!TextUtils.isEmpty(holder.comment.created_at)) {
            holder.timeView.setText(DateUtil.formatDateForDisplay("" + holder.comment.created_at));
        }
        String imageUrl = holder.comment.from_info.getImage_url();
        // Content of type "1" goes through ToolUtils.formatCommentContent with the author's
        // nickname; any other type is parsed as HTML.
        if ("1".equals(holder.comment.type)) {
            holder.contentView.setText(ToolUtils.formatCommentContent(holder.comment.content, holder.comment.from_info.getNickname()));
        } else {
            holder.contentView.setText(Html.fromHtml(holder.comment.content));
        }
        ImageLoader.loadUserAvatar(imageUrl, holder.avatarView);
        // A new reply adapter is made on every bind, so a recycled row shows the replies of the
        // comment just bound. Reply events are re-reported under this comment's position.
        ReplyAdapter replyAdapter = new ReplyAdapter(holder.comment.sub_comment_list, context);
        // reply item events are reported with the position of the parent comment
        replyAdapter.setListener(new ItemActionListener() {
            @Override
            public void onItemClick(View view, Object data, int replyPosition) {
                if (listener != null)
                    listener.onItemClick(view, data, position);
            }

            @Override
            public void onItemLongClick(View view, Object data, int replyPosition) {
                if (listener != null)
                    listener.onItemLongClick(view, data, position);
            }
        });
        //点赞数
        int thumbs = holder.comment.thumbs;
        // Zero shows the 点赞 label. Counts of 10000 and up are shown in tens of thousands with one
        // decimal and a W, so 12345 becomes 1.2W; counts from 1 to 9999 appear as plain numbers.
        if (thumbs == 0) {
            holder.thumbsView.setText("点赞");
        } else {
            if ((thumbs / 10000) > 0) {
                holder.thumbsView.setText(String.format("%.1fW", thumbs / 10000.0f));
            } else {
                holder.thumbsView.setText(String.valueOf(thumbs));
            }
        }
        holder.replyRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
        holder.replyRecyclerView.setAdapter(replyAdapter);
        // The reply list is hidden when it is null or empty.
        if (holder.comment.sub_comment_list != null && holder.comment.sub_comment_list.size() > 0) {
            holder.replyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            holder.replyRecyclerView.setVisibility(View.GONE);
        }
        //加载更多
        if (holder.comment.is_next_page == 1) {
            // An is_next_page value of 1 shows the load-more view. Its tap reports the comment
            // through onItemClick, and the listener can tell it from a row tap only by the view
            // passed.
            holder.loadMoreView.setVisibility(View.VISIBLE);
        } else {
            holder.loadMoreView.setVisibility(View.GONE);
        }
        holder.loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null)
                    listener.onItemClick(v, holder.comment, position);
            }
        });
        holder.firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener != null)
                    listener.onItemClick(v, holder.comment, position);
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts context to Activity, so the adapter must be built with an Activity context
                // for avatar taps to work.
                PageNavigator.openSpacePage((Activity) context, holder.comment.from_info.getUser_id(), false);
            }
        });
        holder.firstLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onItemLongClick(v, holder.comment, position);
                // Returning false leaves the long press unconsumed, so it is not treated as
                // handled here.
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
    public void recycleHolder(CommentViewHolder holder) {
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * CommentViewHolder
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public RingComment.CommentList comment;
        public int position;
        public RoundedImageView avatarView;
        public TextView nameView;
        public EmojiconTextView contentView;
        public TextView timeView;
        public RecyclerView replyRecyclerView;
        public TextView loadMoreView;
        public TextView thumbsView;
        public RelativeLayout firstLayout;

        /**
         * The second argument is the view type passed by createHolder, stored as position.
         */
        public CommentViewHolder(View view, int position) {
            super(view);
            itemView = view;
            this.position = position;
            avatarView = (RoundedImageView) view.findViewById(R.id.message_created_image);
            nameView = (TextView) view.findViewById(R.id.message_top_name);
            contentView = (EmojiconTextView) view.findViewById(R.id.message_top_content);
            timeView = (TextView) view.findViewById(R.id.message_top_time);
            replyRecyclerView = (RecyclerView) view.findViewById(R.id.message_reply_recyclerview);
            loadMoreView = (TextView) view.findViewById(R.id.msg_loadmore_sublist_tv);
            firstLayout = (RelativeLayout) view.findViewById(R.id.line_first_ll);
            thumbsView = (TextView) view.findViewById(R.id.comment_thumbs);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
