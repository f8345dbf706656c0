/*
 * Binds a list of top-level comments into RecyclerView rows, each showing an avatar, a nickname, a
 * relative time, the content and a nested list of replies. onCreateViewHolder inflates a row, and
 * onBindViewHolder hands it to onCreateViewCustom, which fills the row from comments.get(position)
 * and builds a fresh ReplyListAdapter over that comment's sub-comment list. The commentHost field
 * decides which timestamp field is read and whether the more-comments label gets text. The
 * listener set through setItemListener receives clicks from the row and from its nested replies,
 * always tagged with the outer row's position. Rows flagged as ads get ad reporting and ad click
 * handling instead of the normal listeners.
 */
package com.zaltatro.android.ringtone.space;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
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
import com.zaltatro.android.ringtone.video.comment.VideoCommentListFragment;
import com.zaltatro.android.ringtone.video.detail.AdClickHandler;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter {

    /**
     * Caches the child views of one item_message_board row so that binding does not repeat
     * findViewById; comment holds the item most recently bound into this holder.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatar;
        public EmojiconTextView contentText;
        public View itemView;
        public TextView moreText;
        public TextView nameText;
        /**
         * Set from the constructor argument, which createCommentViewHolder fills with the view
         * type, not with an adapter position.
         */
        public int position;
        public UserSpace.CommentList comment;
        public RelativeLayout  firstLine;
        public RecyclerView    replyList;
        public TextView        timeText;
        public TextView        loadMoreView;

        /**
         * loadMoreView and moreText are looked up from the same id, so both fields refer to one
         * TextView: text set through moreText and visibility set through loadMoreView act on the
         * same view.
         */
        public CommentViewHolder(View view, int i) {
            super(view);
            this.itemView = view;
            this.position = i;
            this.avatar = (RoundedImageView) view.findViewById(R.id.message_created_image);
            this.nameText = (TextView) view.findViewById(R.id.message_top_name);
            this.contentText = (EmojiconTextView) view.findViewById(R.id.message_top_content);
            this.timeText = (TextView) view.findViewById(R.id.message_top_time);
            this.replyList =
                    (RecyclerView) view.findViewById(R.id.message_reply_recyclerview);
            this.firstLine = (RelativeLayout) view.findViewById(R.id.line_first_ll);
            this.loadMoreView = (TextView) view.findViewById(R.id.msg_loadmore_sublist_tv);
            this.moreText = (TextView) view.findViewById(R.id.msg_loadmore_sublist_tv);
        }

        /**
         * Adds the shown nickname to the default description for debug output.
         */
        public String toString() {
            return super.toString() + " '" + this.nameText.getText() + "'";
        }
    }

    private static final String logTag = CommentListAdapter.class.getSimpleName();
    /**
     * When this is a VideoCommentListFragment, rows show create_time and the more-comments label;
     * otherwise they show getCreated_at() and an empty label. It is also passed on to every nested
     * ReplyListAdapter.
     */
    Object commentHost;
    ItemActionListener itemListener;
    private Context                        context;
    /**
     * Stored as given, so the adapter reads the caller's list directly and getItemCount follows
     * its current size.
     */
    private final List<UserSpace.CommentList> comments;

    public CommentListAdapter(List<UserSpace.CommentList> themeList, Context context) {
        this.comments = themeList;
        this.context = context;
    }

    /**
     * Always returns 1, so every row uses the same layout; this value also reaches each holder as
     * its position field.
     */
    public int getItemViewType(int i) {
        int viewType = 1;
        return viewType;
    }

    /**
     * Every listener is reassigned on every bind, and the ad branch sets the normal ones to null,
     * so a recycled holder keeps no handler from the item it showed before.
     */
    public void onCreateViewCustom(final CommentViewHolder commentViewHolder, final int i) {
        // The returned value is discarded.
        getItemViewType(i);

        commentViewHolder.comment = comments.get(i);
        // Falls back to an empty name when from_info is null.
        commentViewHolder.nameText.setText(commentViewHolder.comment.getFrom_info() != null ? "" + commentViewHolder.comment.getFrom_info().getNickname() : "");
        if (commentHost != null && commentHost instanceof VideoCommentListFragment) {
            // When the chosen time field is empty, setText is skipped and timeText is left
            // unchanged.
            if (!TextUtils.isEmpty(commentViewHolder.comment.create_time)) {
                commentViewHolder.timeText.setText(DateUtil.formatTimeAgo(
                        commentViewHolder.comment.create_time));
            }
            if (commentViewHolder.moreText != null) {
                commentViewHolder.moreText.setText("查看更多评论");
            }
        } else {
            // getCreated_at() is checked with TextUtils.isEmpty, so it is a CharSequence;
            // prefixing "" turns it into the String that formatTimeAgo takes.
            if (!TextUtils.isEmpty(commentViewHolder.comment.getCreated_at())) {
                commentViewHolder.timeText.setText(DateUtil
                        .formatTimeAgo("" + commentViewHolder.comment.getCreated_at()));
            }
            if (commentViewHolder.moreText != null) {
                commentViewHolder.moreText.setText("");
            }
        }
        // Captured as final so the ad click handler created below can pass the same avatar URL
        // later.
        final String imageUrl = commentViewHolder.comment.getFrom_info() != null ? commentViewHolder.comment.getFrom_info().getImage_url() : null;

        // An x_type of "1" builds the text with ToolUtils.buildContentWithName and x_name; any
        // other value, null included, parses the content as HTML.
        if ("1".equals(commentViewHolder.comment.getX_type())) {
            commentViewHolder.contentText.setText(ToolUtils.buildContentWithName(commentViewHolder.comment.getContent(),commentViewHolder.comment.getX_name()));
        } else {
            // The image getter treats each image source as an integer resource id: a source such
            // as "abc" fails parseInt and yields null, and so does an id that BitmapFactory cannot
            // decode into a bitmap.
            commentViewHolder.contentText.setText(Html.fromHtml(commentViewHolder.comment.getContent(), new Html.ImageGetter() {
                @Override public Drawable getDrawable(String s) {
                    int id;
                    try {
                        id = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                    if (bitmap == null) {
                        return null;
                    }
                    // The subclass draws the whole bitmap into a rect of its own pixel size at the
                    // origin; setBounds uses the same size, so the text layout reserves the
                    // bitmap's full width and height.
                    Drawable drawable = new BitmapDrawable(bitmap) {
                        Rect rect = new Rect();

                        @Override public void draw(Canvas canvas) {
                            Bitmap bm = getBitmap();
                            rect.set(0, 0, bm.getWidth(), bm.getHeight());
                            canvas.drawBitmap(bm, null, rect, getPaint());
                        }
                    };
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    return drawable;
                }
            }, null));
        }

        ImageLoader.loadUserAvatar(imageUrl, commentViewHolder.avatar);
        // A new reply adapter is built on every bind. Its listener passes on the reply object as
        // data but replaces the reply's position with the outer row position i.
        final ReplyListAdapter adapter = new ReplyListAdapter(commentViewHolder.comment.getSub_comment_list(), context);
        adapter.setCommentHost(commentHost);
        adapter.setItemListener(new ItemActionListener() {
            @Override public void onItemClick(View view, Object data, int position) {
                if (itemListener != null) {
                    itemListener.onItemClick(view, data, i);
                }
            }

            @Override public void onItemLongClick(View view, Object data, int position) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(view, data, i);
                }
            }
        });
        // The layout manager is replaced on every bind as well.
        commentViewHolder.replyList
                .setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
        commentViewHolder.replyList.setAdapter(adapter);

        // The nested list is hidden when the sub-comment list is null or empty.
        if (commentViewHolder.comment.getSub_comment_list() != null
                && commentViewHolder.comment.getSub_comment_list().size() > 0) {
            commentViewHolder.replyList.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.replyList.setVisibility(View.GONE);
        }
        // An is_next_page value of exactly 1 shows the load-more view; any other value hides it.
        if (commentViewHolder.comment.getIs_next_page() == 1) {
            commentViewHolder.loadMoreView.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.loadMoreView.setVisibility(View.GONE);
        }

        // Ad rows drop the load-more, avatar and long-press handlers; a tap on the first line
        // reports an ad comment traffic click carrying the video id, then passes the ad info,
        // video id, avatar URL and nickname to AdClickHandler.
        if (commentViewHolder.comment.getIsAd() == 1) {
            commentViewHolder.loadMoreView.setOnClickListener(null);
            commentViewHolder.avatar.setOnClickListener(null);
            commentViewHolder.firstLine.setOnLongClickListener(null);
            commentViewHolder.firstLine.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    //评论区浏览广告
                    EventReporter.getInstance().report(
                            new ReportEvent(KGRingApplication.getContext(),
                                    TrackEvent.AD_VIDEO_COMMENT_TRAFFIC_CLICK)
                                    .setFileSize(commentViewHolder.comment.getAdInfo().open_type
                                            .equals("app") ?
                                            "" :
                                            "")
                                    .setIntVar1(commentViewHolder.comment.getVideoId()+""));

                    AdClickHandler.handleAdClick(context, commentViewHolder.comment.getAdInfo(), commentViewHolder.comment.getVideoId(),
                            imageUrl,commentViewHolder.comment.getFrom_info().getNickname(),"");
                }
            });
        } else {
            // In normal rows both the load-more view and the first line report onItemClick with
            // the same comment and position, so the listener can tell them apart only by the view
            // it receives.
            commentViewHolder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(v, commentViewHolder.comment, i);
                    }
                }
            });

            commentViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (commentViewHolder.comment.getFrom_info() != null) {
                        // The context is cast to Activity, so the adapter must be built with an
                        // Activity context for avatar taps to work.
                        PageNavigator.openSpacePage((Activity) context,
                                commentViewHolder.comment.getFrom_info().getUser_id(), false);
                    }
                }
            });
            commentViewHolder.firstLine.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(v, commentViewHolder.comment, i);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            commentViewHolder.firstLine.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(v, commentViewHolder.comment, i);
                    }
                }
            });
        }
    }

    public int getItemCount() {
        return this.comments.size();
    }

    /**
     * i is the view type, which the holder stores as its position.
     */
    public CommentViewHolder createCommentViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_board, viewGroup, false);
        return new CommentViewHolder(inflate, i);
    }

    /**
     * Only logs after the default recycling work.
     */
    public void onViewRecycled(CommentViewHolder commentViewHolder) {
        super.onViewRecycled(commentViewHolder);
        Logger.logDebugTagged(logTag, "into onViewRecycled");
    }

    /**
     * The framework entry points cast to CommentViewHolder; the cast holds because every holder
     * comes from onCreateViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onCreateViewCustom((CommentViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    /**
     * RecyclerView calls this overload, which delegates to the CommentViewHolder one above.
     */
    @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        onViewRecycled((CommentViewHolder) holder);
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }
}
