/*
 * Shows local video files in a RecyclerView grid of square thumbnails with their durations, mixed
 * with text rows for entries whose list_type is 2. The constructor fixes the tile size from the
 * screen width, and the RecyclerView callbacks hand inflation and binding to createItemHolder and
 * bindItemHolder. Each thumbnail's click handler is set once in its view holder and looks up the
 * live position when clicked. A click pauses playback, then on API 18 and above opens
 * VideoMergeActivity for the clicked video; below that it opens a detail list built from the
 * current videos. The handler reads fragment, source and mergeTag only when the click happens, so
 * their setters apply to later clicks without rebinding.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.DateUtil;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.video.merge.VideoMergeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter<LocalVideoAdapter.LocalViewHolder> {
    private List<VideoShow> videos = new ArrayList<>();
    /**
     * Scratch list rebuilt from the full videos list on every pre-API-18 click and handed to the
     * detail page, so dropping its first entry never shortens the adapter's own list.
     */
    private List<VideoShow> selectedVideos = new ArrayList<>();
    private Context context;
    /**
     * Side length in pixels of each square thumbnail, set in the constructor and not recomputed
     * afterwards.
     */
    int itemSize;
    int viewType = 1;
    private String mergeTag = "";
    // 记录来源
    String source;
    /**
     * Read at click time: when it is a VideoCenterFragment, position 0 is treated as a video like
     * the rest; otherwise position 0 is skipped.
     */
    public Fragment fragment;

    public LocalVideoAdapter(Context context, List<VideoShow> videos, int viewType) {
        this.context = context;
        this.videos = videos;
        // The constructor's viewType is the column count, not the field of the same name, and it
        // must be nonzero; e.g. a 1080px screen at density 3 with 3 columns gives (1080 - 45) / 3
        // = 345px per tile.
        itemSize = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 15)) / viewType;
    }

    public void setVideos(List<VideoShow>videos){
        // Keeps the passed list itself rather than a copy, then redraws every row; later edits to
        // that list show only after another notify.
        this.videos = videos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A list_type of 2 makes a text row (type 2), and any other value, 0 included, makes a
        // thumbnail (type 1); createItemHolder and the view holder handle just these two values.
        return videos.get(position).list_type == 2 ? 2 : 1;
    }


    public LocalViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_list_video_local, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_video_local_info, parent, false);
        }
        LocalViewHolder viewHolder = new LocalViewHolder(view,viewType);
        return viewHolder;
    }

    public void bindItemHolder(LocalViewHolder holder, int i) {

        int type = getItemViewType(i);
        if(type == 1){
            // Glide decodes the thumbnail from the local file path stored in url. The duration is
            // stored in milliseconds and cut to whole seconds before formatting, e.g. 65400
            // becomes 65.
            Glide.with(context).load(Uri.fromFile(new File(videos.get(i).url))).centerCrop().placeholder(R.drawable.ktv_pic_loading).into(holder.cover);
            holder.duration.setText("" + DateUtil.formatDuration((int) videos.get(i).duration / 1000));
        }else{
            // Text rows with empty content are hidden rather than removed; the VISIBLE branch is
            // needed because a recycled holder may have been hidden by an earlier binding.
            if (!TextUtils.isEmpty(videos.get(i).content)) {
                holder.info.setText(videos.get(i).content);
                holder.itemView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public LocalViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(LocalViewHolder holder, int i) {
        bindItemHolder(holder, i);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    class LocalViewHolder extends RecyclerView.ViewHolder {
        public int viewType;       // 类型
        public View rootView;
        public ImageView cover;
        public TextView info;
        public RelativeLayout container;
        public TextView duration;

        /**
         * Finds the views for the given type. Thumbnail holders also get their fixed size and a
         * single click handler here, so the handler calls getAdapterPosition() to find its item
         * rather than using a captured index.
         */
        public LocalViewHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;
            this.viewType = viewType;
            this.rootView = itemView;
            if(viewType==1){
                container = (RelativeLayout)itemView.findViewById(R.id.item_list_video);
                cover = (ImageView) itemView.findViewById(R.id.video_img);
                duration = (TextView) itemView.findViewById(R.id.tv_num);
                // Forces the tile to itemSize by itemSize, whatever size the layout file declares.
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                container.requestLayout();

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Background audio is paused before any video screen opens.
                        if (PlaybackServiceUtil.isServicePlaying()) {
                            PlaybackServiceUtil.pausePlayback();
                        }

                        if (Build.VERSION.SDK_INT >= 18) {
                            // Position 0 opens nothing unless the host fragment is a
                            // VideoCenterFragment, and a position of -1 (holder not currently
                            // bound) fails this test too.
                            if (getAdapterPosition() > 0 || (getAdapterPosition() == 0
                                    && fragment != null && fragment instanceof VideoCenterFragment)) {
                                VideoShow video = videos.get(getAdapterPosition());
                                Intent intent = new Intent(context, VideoMergeActivity.class);
                                intent.putExtra("", mergeTag);
                                // The clicked VideoShow is passed to VideoMergeActivity as the
                                // video_data extra.
                                intent.putExtra("video_data", video);
                                context.startActivity(intent);
                            }
                        } else {
                            try {
                                selectedVideos.clear();
                                selectedVideos.addAll(videos);
                                int index = getAdapterPosition();
                                // 不在VideoCenterFragment中时，跳过第一项
                                if (fragment == null || !(fragment instanceof VideoCenterFragment)) {
                                    index = getAdapterPosition() - 1;
                                    selectedVideos.remove(0);
                                }
                                // The cast requires context to be an Activity; a
                                // ClassCastException or any failure during navigation is caught
                                // and only printed.
                                PageNavigator.openVideoDetailList((Activity) context, (ArrayList) selectedVideos, "", index, 1, source);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            else if(viewType==2){
                info = (TextView)itemView.findViewById(R.id.video_local_show);
            }

        }

    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMergeTag(String mergeTag) {
        this.mergeTag = mergeTag;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
