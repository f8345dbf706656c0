/*
 * Renders a list of comments in a RecyclerView. Each row shows name, relative time, content,
 * avatar, like count and a nested reply list driven by its own CommentReplyAdapter. The object
 * given to setFragment decides which time field is shown and the text of the more view. Row clicks
 * go to the listener from setSwipeListener with the comment's adapter position. Ad rows instead
 * get one click handler that reports an event and hands the ad to AdClickHandler.
 */
package com.zaltatro.android.ringtone.video.comment;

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
import com.zaltatro.android.ringtone.video.detail.AdClickHandler;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private static final String TAG = CommentAdapter.class.getSimpleName();
    /**
     * Kept as passed in, not copied, so the caller must notify the adapter after changing it.
     */
    private final List<UserSpace.CommentList> comments;
    private Context context;
    /**
     * Only tested with instanceof VideoCommentListFragment and passed on to each reply adapter.
     * Set it before rows are bound.
     */
    Object fragment;

    /**
     * May be null, and every forwarding call checks it first.
     */
    ItemActionListener swipeListener;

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

    public CommentAdapter(List<UserSpace.CommentList> list, Context context) {
        this.comments = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type.
        return 1;
    }

    public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_com_comment, parent, false);
        // The view type, always 1, goes into the holder's position field. Click handlers use the
        // position argument of bindHolder instead.
        return new CommentViewHolder(v, viewType);
    }

    public void bindHolder(final CommentViewHolder holder, final int position) {
        this.getItemViewType(position);
        holder.comment = this.comments.get(position);
        // A missing from_info gives an empty name. A null nickname becomes the text "null" through
        // the string concatenation.
        holder.nameView.setText(holder.comment.getFrom_info() != null ? "" + holder.comment.getFrom_info().getNickname() : "");

        if (fragment != null && fragment instanceof VideoCommentListFragment) {
            // Comment-list screens read create_time and others read getCreated_at. When the chosen
            // field is empty, the time view keeps its previous text, which on a recycled holder
            // belongs to another row.
            if (!TextUtils.isEmpty(holder.comment.create_time)) {
                holder.timeView.setText(DateUtil.formatTimeAgo(holder.comment.create_time));
            }

            if (holder.moreView != null) {
                holder.moreView.setText("查看更多评论");
            }

        } else {

            if (!TextUtils.isEmpty(holder.comment.getCreated_at())) {
                holder.timeView.setText(DateUtil.formatTimeAgo("" + holder.comment.getCreated_at()));
            }

            if (holder.moreView != null) {
                holder.moreView.setText("");
            }
        }

        final String imageUrl = holder.comment.getFrom_info() != null ? holder.comment.getFrom_info().getImage_url() : null;
        // An x_type of "1" builds a span from the content and x_name. Any other value is parsed as
        // HTML.
        if ("1".equals(holder.comment.getX_type())) {
            holder.contentView.setText(ToolUtils.buildContentSpan(holder.comment.getContent(), holder.comment.getX_name()));
        } else {
            holder.contentView.setText(Html.fromHtml(holder.comment.getContent(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String id) {
                    // Each img source is taken as a drawable resource id, e.g. src 123 loads
                    // resource 123. A non-numeric source or an undecodable resource yields no
                    // drawable.
                    int rid;
                    try {
                        rid = Integer.parseInt(id);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), rid);
                    if (bitmap == null) {
                        return null;
                    }
                    Drawable drawable = new BitmapDrawable(bitmap) {
                        Rect rect = new Rect();

                        @Override
                        public void draw(Canvas canvas) {
                            Bitmap bitmap = this.getBitmap();
                            // The bitmap is drawn into a rect of its own pixel size at the origin.
                            // One Rect is reused per drawable rather than allocated on each draw.
                            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            canvas.drawBitmap(bitmap, null, rect, this.getPaint());
                        }
                    };
                    // Bounds in raw bitmap pixels set the inline image size in the text layout.
                    drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    return drawable;
                }
            }, null));
        }


        // imageUrl is null when from_info is missing.
        ImageLoader.loadUserAvatar(imageUrl, holder.avatarView);

        // A new reply adapter is made on every bind from the reply list as it stands, which may be
        // null.
        final CommentReplyAdapter adapter = new CommentReplyAdapter(holder.comment.getSub_comment_list(), context);
        adapter.setExtra(fragment);
        // Reply actions are reported with the position of the parent comment
        adapter.setActionListener(new ItemActionListener() {
            @Override
            public void onItemClick(View host, Object o, int subPosition) {
                if (swipeListener != null)
                    swipeListener.onItemClick(host, o, position);
            }

            @Override
            public void onItemLongClick(View host, Object o, int subPosition) {
                if (swipeListener != null)
                    swipeListener.onItemLongClick(host, o, position);
            }
        });
        holder.replyList.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
        holder.replyList.setAdapter(adapter);
        // Replies are shown only when the list is non-null and non-empty.
        if (holder.comment.getSub_comment_list() != null && holder.comment.getSub_comment_list().size() > 0) {
            holder.replyList.setVisibility(View.VISIBLE);
        } else {
            holder.replyList.setVisibility(View.GONE);
        }

        // An is_next_page of 1 shows the load more view, and any other value hides it.
        if (holder.comment.getIs_next_page() == 1) {
            holder.loadMoreView.setVisibility(View.VISIBLE);
        } else {
            holder.loadMoreView.setVisibility(View.GONE);
        }

        int thumbs = holder.comment.thumbs;
        // Zero likes show no text. From 10000 up the count is scaled, e.g. 25000 passes 2.5f to
        // String.format. Smaller counts show as plain numbers, e.g. 742.
        if (thumbs == 0) {
            holder.thumbsView.setText("");
        } else if (thumbs / 10000 > 0) {
            holder.thumbsView.setText(String.format("", thumbs / 10000.0f));
        } else {
            holder.thumbsView.setText(String.valueOf(thumbs));
        }

        //广告点击
        if(holder.comment.getIsAd()==1){
            // Holders are reused, so listeners set by an earlier non-ad binding are cleared here.
            // Only firstLine keeps a click handler on an ad row.
            holder.loadMoreView.setOnClickListener(null);
            holder.thumbsView.setOnClickListener(null);
            holder.avatarView.setOnClickListener(null);
            holder.firstLine.setOnLongClickListener(null);
            holder.firstLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //大数据埋点（点击）
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.AD_VIDEO_COMMENT_TRAFFIC_CLICK)
                            .setFileSize(holder.comment.getAdInfo().open_type.equals("app")?"":"")
                            .setIntVar1(holder.comment.getAdInfo().ad_id + ""));
                    // The ad branch reads getAdInfo and getFrom_info directly, so ad rows need
                    // both set.
                    AdClickHandler.handleAdClick(context, holder.comment.getAdInfo(), holder.comment.getVideoId() ,
                            imageUrl,
                            holder.comment.getFrom_info().getNickname(), "");
                }
            });
        }else{
            //查看更多评论
            holder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Load more, like and row clicks all call onItemClick with the comment and its
                    // position. The host view passed along is what tells them apart.
                    if (swipeListener != null)
                        swipeListener.onItemClick(v, holder.comment, position);
                }
            });

            //点赞
            holder.thumbsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeListener != null)
                        swipeListener.onItemClick(v, holder.comment, position);
                }
            });

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.comment.getFrom_info() != null) {
                        // The context is cast to Activity, so the adapter must be built with an
                        // Activity context for avatar clicks. Nothing happens without from_info.
                        PageNavigator.openSpacePage((Activity) context, holder.comment.getFrom_info().getUser_id(), false);
                    }
                }
            });


            holder.firstLine.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (swipeListener != null)
                        swipeListener.onItemLongClick(v, holder.comment, position);
                    // Returning false leaves the long press unconsumed, so the row's click
                    // listener can also fire when the touch ends.
                    return false;
                }
            });

            holder.firstLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeListener != null)
                        swipeListener.onItemClick(v, holder.comment, position);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list on each call.
        return this.comments.size();
    }

    public void recycleHolder(CommentViewHolder holder) {
        // Keeps the default recycling and only adds a debug log.
        super.onViewRecycled(holder);
        Logger.logDebugTagged(TAG, "into onViewRecycled");
    }

    public void setSwipeListener(ItemActionListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * bindHolder reads this at bind time, so rows already on screen keep their time and more text
     * until they are rebound.
     */
    public void setFragment(Object fragment) {
        this.fragment = fragment;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public int position;
        public View itemView;

        public RoundedImageView avatarView;
        public TextView timeView;
        public TextView nameView;
        public TextView moreView;
        public TextView loadMoreView;
        public EmojiconTextView contentView;
        public RecyclerView replyList;
        public TextView thumbsView;

        public RelativeLayout firstLine;

        public UserSpace.CommentList comment;

        public CommentViewHolder(View view, int position) {
            super(view);
            this.itemView = view;
            this.position = position;
            this.avatarView = (RoundedImageView) view.findViewById(R.id.message_created_image);
            this.nameView = (TextView) view.findViewById(R.id.message_top_name);
            this.contentView = (EmojiconTextView) view.findViewById(R.id.message_top_content);
            this.timeView = (TextView) view.findViewById(R.id.message_top_time);
            this.replyList = (RecyclerView) view.findViewById(R.id.message_reply_recyclerview);
            this.firstLine = (RelativeLayout) view.findViewById(R.id.line_first_ll);
            this.loadMoreView = (TextView) view.findViewById(R.id.msg_loadmore_sublist_tv);
            // moreView and loadMoreView use the same id, so both fields refer to one view. Its
            // text comes from the fragment branch and its visibility from is_next_page.
            this.moreView = (TextView) view.findViewById(R.id.msg_loadmore_sublist_tv);
            this.thumbsView = (TextView) view.findViewById(R.id.comment_thumbs);
        }

        @Override
        public String toString() {
            // Adds the displayed name to the default description for debug output.
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
