/*
 * Shows server or local videos as a two-column grid of 9:16 cards, each with a cover, title and
 * count line, plus optional user, review-status, status overlay and ad markers. bindItemHolder
 * uses displayMode to choose what the count line shows and the host's type to choose the frame
 * background. It also forwards card clicks, with the bound position, to the ItemActionListener.
 * enableSelection only decides whether the user label also depends on AppUtil.canShowVideoUser().
 * setDisplayMode and setHost don't refresh the list, so they apply from the next bind; recycled
 * cards have their Glide request cleared.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.utils.DateFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.ringtone.OutCall.OutCallSelectVideoFragment;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoShowAdapter extends RecyclerView.Adapter<VideoShowAdapter.ShowViewHolder> {
    /**
     * 2 shows publish time, 5 and 6 show play count, and any other value shows likes; mode 6 also
     * shows the review status icon.
     */
    int displayMode = 1;   // 默认样式
    private List<VideoShow> videos = new ArrayList<>();
    private Context context;
    /**
     * Only its type is checked: the three fragment types tested in bindItemHolder get the blue
     * frame.
     */
    public Object host; // 宿主
    ItemActionListener itemClickListener;
    /**
     * Set only by enableSelection and never cleared in this class.
     */
    private boolean selectable;

    public VideoShowAdapter(Context context, List<VideoShow> videos, int displayMode) {
        this.context = context;
        this.videos = videos;
        this.displayMode = displayMode;
    }

    public ShowViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // One layout serves every position; the viewType argument is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_list_video, parent, false);
        ShowViewHolder viewHolder = new ShowViewHolder(view);
        return viewHolder;
    }

    public void enableSelection() {
        this.selectable = true;
    }

    public void bindItemHolder(ShowViewHolder holder, final int i) {
        View itemView = holder.rootView;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        // Card width is half the screen less 10dp on each side, and height is width * 16 / 9: at
        // 1080px and density 3, (1080 - 60) / 2 = 510 wide and 906 high after truncation.
        layoutParams.width = (ScreenUtils.getScreenWidth(context) - ToolUtils.dipToPx(context, 10 * 2)) / 2;
        layoutParams.height = (int) (layoutParams.width * 16 / 9f);
        layoutParams.rightMargin = ToolUtils.dipToPx(context, 5);
        itemView.setLayoutParams(layoutParams);

        VideoShow video = videos.get(i);

        // Cover source order: the GIF if present, else cover_url, else the url itself when it
        // contains no "http" and is therefore taken as a local file path; a remote url with no
        // cover starts no load.
        if(!TextUtils.isEmpty(video.video_gif)){
            // gif图片
            ImageLoader.loadImage(video.video_gif, holder.cover, R.drawable.ktv_pic_loading);
        }
        else {
            if (TextUtils.isEmpty(video.cover_url)) {
                if (!video.url.contains("http")) {
                    Glide.with(context).load(Uri.fromFile(new File(video.url))).into(holder.cover);
                }
            } else {
                Glide.with(context).load(video.cover_url).centerCrop().placeholder(R.drawable.ktv_pic_loading).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.cover);
            }
        }

        // The undercarriage overlay shows for status -1 or 2; both branches set visibility because
        // holders are reused.
        if (video.status == -1 || video.status == 2) {

            holder.undercarriage.setVisibility(View.VISIBLE);
        } else {
            holder.undercarriage.setVisibility(View.GONE);
        }
        if (host instanceof VideoCenterFragment || host instanceof VideoClassificationListFragment || host instanceof OutCallSelectVideoFragment) {
            holder.roundBg.setBackgroundResource(R.drawable.video_round_blue);
        } else {
            holder.roundBg.setBackgroundResource(R.drawable.video_round);
        }


        // The user label requires isUse == 1, and in selection mode it also requires
        // AppUtil.canShowVideoUser().
        if (video.isUse == 1) {
            if (selectable) {
                if (AppUtil.canShowVideoUser()) {
                    holder.userName.setVisibility(View.VISIBLE);
                } else {
                    holder.userName.setVisibility(View.GONE);
                }
            } else {
                holder.userName.setVisibility(View.VISIBLE);
            }

        } else {
            holder.userName.setVisibility(View.GONE);
        }
        holder.title.setText(video.content);

        if (displayMode == 2) {
            holder.countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon_time, 0, 0, 0);

            // published_at is in seconds; multiplying by 1000L keeps the arithmetic in long, since
            // an int product would overflow past about 2.1 million seconds.
            holder.countView.setText(DateFormatter.formatSmartTime(new Date(video.published_at * 1000L)));
        } else if (displayMode == 5 || displayMode == 6) {
            holder.countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_diy_list_icon_play, 0, 0, 0);

            // Counts of 10000 or more go to the format call as a float in units of ten thousand,
            // e.g. 25000 gives 2.5; smaller counts are shown as plain digits.
            if (video.play_cnt / 10000 > 0) {
                holder.countView.setText(String.format("", (float) video.play_cnt / 10000));
            } else {
                holder.countView.setText(String.valueOf(video.play_cnt));
            }
        } else {
            // The like icon is filled when collect_status is 1, and the collect count uses the
            // same ten-thousand split as the play count.
            if (video.collect_status == 1) {
                holder.countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon_like_pre, 0, 0, 0);
            } else {
                holder.countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon_like, 0, 0, 0);
            }
            if (video.collect_cnt / 10000 > 0) {
                holder.countView.setText(String.format("", (float) video.collect_cnt / 10000));
            } else {
                holder.countView.setText(String.valueOf(video.collect_cnt));
            }
        }
        // Status icon appears only in mode 6: status 1 hides it, -1 shows the not-passed label,
        // and 0, 3, 4 or any other value shows the checking label.
        if (displayMode == 6) {
            if (video.status == 0 || video.status == 3 || video.status == 4) {
                holder.statusIcon.setImageResource(R.drawable.video_label_list_check);
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else if (video.status == -1) {
                holder.statusIcon.setImageResource(R.drawable.video_label_list_nopass);
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else if (video.status == 1) {
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setImageResource(R.drawable.video_label_list_check);
                holder.statusIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        // Captures the item and i at bind time, so the listener receives the position from the
        // last bind.
        final VideoShow clickedVideo = videos.get(i);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, clickedVideo, i);
                }
            }
        });

        // The ad tag follows is_ad, and both states are set because holders are reused.
        if (video.is_ad == 1) {
            holder.adTag.setVisibility(View.VISIBLE);
        } else {
            holder.adTag.setVisibility(View.GONE);
        }
    }

    @Override
    public ShowViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createItemHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(ShowViewHolder holder, int i) {
        bindItemHolder(holder, i);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onViewRecycled(ShowViewHolder holder) {
        recycleViewHolder(holder);
    }

    /**
     * 离开屏幕时
     */
    public void recycleViewHolder(ShowViewHolder holder) {
        // Clears the cover's Glide request through the application context so that a late-arriving
        // image isn't placed into a reused card.
        if (holder != null) {
            Glide.with(KGRingApplication.getMyApplication().getApplication()).clear(holder.cover);
        }
        super.onViewRecycled(holder);
    }

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDisplayMode(int display) {
        // Doesn't notify the adapter; cards already on screen keep their old count line until they
        // are bound again.
        this.displayMode = display;
    }


    class ShowViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView cover;
        public ImageView roundBg;
        public TextView title;
        public TextView countView;

        public TextView userName;
        public RelativeLayout itemLayout;
        public RelativeLayout undercarriage;
        public ImageView statusIcon;
        public View adTag;

        public ShowViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Every view is looked up once per holder; bindItemHolder uses each of these ids
            // without a null check.
            cover = (ImageView) itemView.findViewById(R.id.video_img);
            roundBg = (ImageView) itemView.findViewById(R.id.video_round_bg);
            title = (TextView) itemView.findViewById(R.id.tv_video_name);
            countView = (TextView) itemView.findViewById(R.id.tv_num);
            userName = (TextView) itemView.findViewById(R.id.video_user);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_video);
            statusIcon = (ImageView) itemView.findViewById(R.id.video_status);
            undercarriage = (RelativeLayout) itemView.findViewById(R.id.undercarriage_rl);
            adTag = itemView.findViewById(R.id.adv_tag);
            itemLayout.requestLayout();
        }

    }

    public void setHost(Object host) {
        this.host = host;
    }
}
