/*
 * Wraps one page view of the video detail pager. The constructor looks up the player, the cover
 * image and the title, like, comment, share and set labels once and keeps them as final fields.
 */
package com.zaltatro.android.ringtone.video.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.video.WarpPlayerView;

/**
 * Views of one page of the video detail pager, kept on the page under tag_video_detail.
 */
public class VideoDetailViewHolder {
    public final View itemView;
    public final WarpPlayerView player;
    public final ImageView coverView;
    public final TextView titleText;
    public final TextView likeText;
    public final TextView commentText;
    public final TextView shareText;
    public final TextView setText;

    public VideoDetailViewHolder(View itemView) {
        this.itemView = itemView;
        player = (WarpPlayerView) itemView.findViewById(R.id.player_view);
        coverView = (ImageView) itemView.findViewById(R.id.video_img);
        titleText = (TextView) itemView.findViewById(R.id.video_title);
        likeText = (TextView) itemView.findViewById(R.id.video_like);
        commentText = (TextView) itemView.findViewById(R.id.video_comment);
        shareText = (TextView) itemView.findViewById(R.id.video_share);
        setText = (TextView) itemView.findViewById(R.id.video_set);
        // Storing the holder on its own page view lets code that has only the view get it back
        // with getTag on this id, without repeating the lookups.
        itemView.setTag(R.id.tag_video_detail, this);
    }
}
