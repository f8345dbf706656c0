/*
 * One MergeVideo collects the whole edit. readIntent sets its source path and music, and the
 * filter and music dialogs write into it. takeEdit copies the cut range and rotation from the
 * preview player just before the edit is handed on. The preview player gets the path and the
 * filter, and it is given to the cut dialog, so it shows the edit live. The set and publish
 * buttons both pass this same MergeVideo with merge type 2, the edited-video type.
 */
package com.zaltatro.android.ringtone.video.merge;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.BaseUmengActivity;
import com.zaltatro.android.ringtone.model.MergeVideo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.video.merge.view.FilterDialog;
import com.zaltatro.android.ringtone.video.merge.view.FilterPlayerView;
import com.zaltatro.android.ringtone.video.merge.view.VideoCutDialog;
import com.zaltatro.android.ringtone.video.merge.view.VideoMusicSelectDialog;
import com.zaltatro.sourcemix.entity.FilterInfo;

/**
 * Edits a local video into a video ringtone: cut, filter and music over a live preview, then on
 * to setting it (or publishing it) with the edit as merge data.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoMergeActivity extends BaseUmengActivity implements View.OnClickListener {

    private FilterPlayerView playerView;
    private VideoShow video;
    /**
     * One instance serves the whole activity; each hand-off passes this same object, not a copy.
     */
    private final MergeVideo mergeVideo = new MergeVideo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_merge);
        playerView = (FilterPlayerView) findViewById(R.id.player);
        findViewById(R.id.merge_cut).setOnClickListener(this);
        findViewById(R.id.merge_filter).setOnClickListener(this);
        findViewById(R.id.merge_music).setOnClickListener(this);
        findViewById(R.id.merge_set).setOnClickListener(this);
        findViewById(R.id.merge_publish).setOnClickListener(this);
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity is read the same way. One that carries only
        // ringtone_data keeps the current video and path.
        readIntent(intent);
    }

    /**
     * video_data opens the editor on a video; ringtone_data (back from the ring center) is the
     * music picked for it.
     */
    private void readIntent(Intent intent) {
        VideoShow show = intent.getParcelableExtra("video_data");
        // Each key is optional and handled on its own; an absent key leaves the earlier value in
        // place.
        if (show != null) {
            video = show;
            mergeVideo.videoPath = show.url;
            playerView.setPath(show.url);
        }
        Ringtone ringtone = (Ringtone) intent.getSerializableExtra("ringtone_data");
        if (ringtone != null) {
            mergeVideo.audio = ringtone;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merge_cut:
                // The dialog gets the player; takeEdit later reads the cut range from the player,
                // not from this dialog.
                new VideoCutDialog(this, mergeVideo.videoPath, playerView).show();
                break;
            case R.id.merge_filter:
                FilterDialog filterDialog = new FilterDialog(this);
                filterDialog.setOnFilterSelectListener(new FilterDialog.OnFilterSelectListener() {
                    @Override
                    public void onFilterSelected(FilterInfo info) {
                        mergeVideo.filter = info;
                        playerView.setFilterInfo(info);
                    }
                });
                filterDialog.show();
                break;
            case R.id.merge_music:
                new VideoMusicSelectDialog(this, playerView.getDuration(), 0, new VideoMusicSelectDialog.OnRingtoneSelectListener() {
                    @Override
                    public void onRingtoneChosen(Ringtone ringtone) {
                        // A chosen ringtone without a file path clears the music instead of being
                        // stored.
                        mergeVideo.audio = ringtone.getFilePath() == null ? null : ringtone;
                    }

                    @Override
                    public void onRingtoneCut(Ringtone ringtone) {
                        mergeVideo.audio = ringtone;
                    }
                }).show();
                break;
            case R.id.merge_set:
                // takeEdit runs at the tap, so the latest cut and rotation go along with the data.
                PageNavigator.openVideoSetWithMerge(this, takeEdit(), 2, "本地-视频编辑");
                break;
            case R.id.merge_publish:
                PageNavigator.openVideoUploadWithMerge(this, takeEdit(), 2);
                break;
        }
    }

    /**
     * The cut range and rotation as the preview shows them now.
     */
    private MergeVideo takeEdit() {
        // Takes the values the player holds at this moment and returns the shared instance after
        // updating it.
        mergeVideo.start = playerView.getStart();
        mergeVideo.end = playerView.getEnd();
        mergeVideo.rotate = playerView.getRotate();
        return mergeVideo;
    }

    @Override
    protected void onDestroy() {
        // Releases the player's filter before the activity's own teardown.
        playerView.destroyFilter();
        super.onDestroy();
    }
}
