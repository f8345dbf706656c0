/*
 * Shows video categories as a two-column grid of cover tiles, where entries with list_type 2
 * become a header row holding two shortcut buttons. bindItemHolder gives every row the same tile
 * size, loads the category image with rounded corners and forwards tile clicks to the
 * ItemActionListener set through setItemClickListener. The header's buttons are wired once in the
 * view holder; they open video list pages and report exposure events. When RecyclerView recycles a
 * tile, its pending Glide load for the cover is cleared.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.VideoCategory;
import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.image.RoundedCornerTransformation;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

public class VideoCategoryAdapter extends RecyclerView.Adapter<VideoCategoryAdapter.CategoryViewHolder> {
    private List<VideoCategory> categories = new ArrayList<>();
    private Context context;
    int viewMode = 1;

    public Object host;
    /**
     * Optional; tile clicks are dropped while it is null.
     */
    ItemActionListener itemClickListener;

    public VideoCategoryAdapter(Context context, List<VideoCategory> categories, int viewMode) {
        this.context = context;
        // Keeps the caller's list itself, so the caller's later changes appear once the adapter is
        // notified.
        this.categories = categories;
    }

    @Override
    public int getItemViewType(int position) {
        // A list_type of 2 selects the header layout; any other value selects a category tile.
        return categories.get(position).list_type == 2 ? 2 : 1;
    }

    public CategoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_video_classify_title, parent, false);

        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_list_video_classify, parent, false);
        }
        CategoryViewHolder viewHolder = new CategoryViewHolder(view, viewType);
        return viewHolder;
    }

    public void bindItemHolder(CategoryViewHolder holder, final int i) {
        final VideoCategory category = categories.get(i);
        final int viewType = getItemViewType(i);

        View itemView = holder.rootView;
        // Reuses the row's existing params when it has them, otherwise builds new ones, then
        // overwrites size and margin on every bind, header rows included.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        // Width is half the screen less 16dp on each side, and height keeps a 168:90 ratio: at
        // 1080px and density 3, (1080 - 96) / 2 = 492 wide and 492 * 90 / 168 ≈ 263 high after
        // truncation.
        layoutParams.width = (ScreenUtils.getScreenWidth(context) - ToolUtils.dipToPx(context, 16 * 2)) / 2;
        layoutParams.height = (int) (layoutParams.width * 90 / 168f);
        layoutParams.rightMargin = ToolUtils.dipToPx(context, 5);
        itemView.setLayoutParams(layoutParams);
        if (viewType == 1) {
            holder.name.setText(category.cname);
            // Loading through the application context keeps the request from being tied to the
            // hosting screen's lifecycle; the transformation takes a corner radius argument of 10,
            // and both the source and the transformed image are disk-cached.
            Glide.with(CommonApplication.getAppContext())
                    .load(category.cimg)
                    .centerCrop()
                    .error(R.drawable.ktv_pic_loading)
                    .transform(new RoundedCornerTransformation(10))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.cover);
            // The category and position i are captured at bind time, so a click reports the
            // position the row had when it was last bound.
            final VideoCategory clickedCategory = categories.get(i);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, clickedCategory, i);
                    }
                }
            });
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView background;
        public TextView name;
        public int viewType;
        public ImageView cover;

        /**
         * Header buttons are wired here once per holder because they don't depend on the bound
         * item; tiles get their click handler in bindItemHolder instead.
         */
        public CategoryViewHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;
            this.viewType = viewType;
            if (viewType == 1) {
                cover = (ImageView) itemView.findViewById(R.id.video_classify_img);
                name = (TextView) itemView.findViewById(R.id.video_classify_name);
                background = (ImageView) itemView.findViewById(R.id.video_classify_bg);
            } else if (viewType == 2) {
                itemView.findViewById(R.id.video_call).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the video list page with list type 9, then reports the
                        // incoming-call entry exposure event.
                        PageNavigator.openVideoListPage(context, 9, "");
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_RINGTONE_TAB_ENTER_INCOMING_EXPOSURE));
                    }
                });
                itemView.findViewById(R.id.video_wallpaper).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern with list type 10 and the wallpaper exposure event.
                        PageNavigator.openVideoListPage(context, 10, "");
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(), TrackEvent.VIDEO_RINGTONE_TAB_ENTER_WALLPAPER_EXPOSURE));
                    }
                });
            }
        }

    }


    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int i) {
        bindItemHolder(holder, i);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onViewRecycled(CategoryViewHolder holder) {
        recycleViewHolder(holder);
    }


    public void recycleViewHolder(CategoryViewHolder holder) {
        // Header rows have no cover, so only tiles cancel a Glide request; the base call still
        // runs for every holder.
        if (holder != null && holder.cover != null) {
            Glide.with(KGRingApplication.getMyApplication().getApplication()).clear(holder.cover);
        }
        super.onViewRecycled(holder);
    }

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setHost(Object host) {
        this.host = host;
    }
}
