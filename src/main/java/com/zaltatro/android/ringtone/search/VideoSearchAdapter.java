/*
 * Shows a list of VideoShow items in a RecyclerView, one inflated row per entry, with a cover
 * image, title, formatted like count and an ad badge. The adapter holds the caller's list
 * reference directly: setVideos swaps it and redraws every row, and getVideos hands the same
 * reference back. Row taps go to VideoClickListener with the holder's current adapter position.
 * Every holder is built by createVideoViewHolder, which is what lets onBindViewHolder cast to
 * VideoViewHolder.
 */
package com.zaltatro.android.ringtone.search;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;

import java.io.File;
import java.util.List;

public class VideoSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inner rather than static, so its click handler can read the adapter's listener field.
     */
    protected class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final TextView nameText;
        private final TextView countText;
        private final ImageView adIcon;

        public VideoViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.video_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_video_name);
            countText = (TextView) itemView.findViewById(R.id.tv_num);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's position at tap time rather than at bind
                    // time; it can be RecyclerView.NO_POSITION while the row is being removed.
                    listener.onItemClick(view, getAdapterPosition());
                }
            });
            adIcon = (ImageView) itemView.findViewById(R.id.adv_icon);
        }
    }

    private final VideoClickListener listener;
    private List<VideoShow> videos;

    public interface VideoClickListener {
        void onItemClick(View view, int position);
    }

    public VideoSearchAdapter(List<VideoShow> videos, VideoClickListener listener) {
        this.listener = listener;
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoViewHolder((VideoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * The given list is kept, not copied, and notifyDataSetChanged rebinds every visible row
     * because no finer change is known.
     */
    public void setVideos(List<VideoShow> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void onQueryChanged(String s) {
    }

    public List<VideoShow> getVideos() {
        return videos;
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_video_for_search, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindVideoViewHolder(VideoViewHolder holder, int position) {
        VideoShow video = videos.get(position);

        holder.nameText.setText(video.content);
        // The cover source is chosen in order: a non-empty video_gif goes through ImageLoader;
        // otherwise a non-empty cover_url goes through Glide with the source data cached on disk;
        // otherwise a local file path is used.
        if (!TextUtils.isEmpty(video.video_gif)) {
            ImageLoader.loadImage(video.video_gif, holder.coverImage,
                    R.drawable.ktv_pic_loading);
        } else if (!TextUtils.isEmpty(video.cover_url)) {
            Glide.with(holder.itemView.getContext())
                    .load(video.cover_url)
                    .dontAnimate()
                    .placeholder(R.drawable.ktv_pic_loading)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(holder.coverImage);
        } else {
            // A url without "http" is treated as a local file path and loaded through a file Uri;
            // when it contains "http", no image request is made here.
            if (!video.url.contains("http")) {
                Glide.with(holder.itemView.getContext())
                        .load(Uri.fromFile(new File(video.url)))
                        .into(holder.coverImage);
            }
        }
        // like count
        if (video.collect_status == 1) {
            holder.countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon_like_pre, 0, 0, 0);
        } else {
            holder.countText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon_like, 0, 0, 0);
        }
        int numCount = video.collect_cnt;
        // Integer division picks the unit: 25000 / 10000 is 2, so it shows "2.5W"; 9999 / 10000 is
        // 0, so it shows "9999". Negative counts also fall to the plain branch.
        if (numCount / 10000 > 0) {
            holder.countText.setText(String.format("%.1fW", numCount / 10000f));
        } else {
            holder.countText.setText(String.valueOf(numCount));
        }

        // Only is_ad equal to 1 shows the badge; it is set to GONE otherwise so a recycled row
        // never keeps an earlier row's badge.
        if (video.is_ad == 1) {
            holder.adIcon.setVisibility(View.VISIBLE);
        } else {
            holder.adIcon.setVisibility(View.GONE);
        }

    }
}
