/*
 * Reads the video and its options from arguments that either newInstance builds. When setMergeData
 * gave a non-zero merge type and the system is Jelly Bean MR2 or later, it renders first. Progress
 * from ExportCallback is posted to the progress label. On finish, the video's url switches to the
 * rendered file, the video is marked local, and the file plays. Otherwise the video's own url
 * plays at once. merged is set on the UI thread and read by isMerged and onResume. The player
 * pauses in onPause, restarts in onResume and stops when the view is destroyed.
 */
package com.zaltatro.android.ringtone.video.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.MergeVideo;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.video.WarpPlayerView;
import com.zaltatro.android.ringtone.video.merge.VideoMerger;
import com.zaltatro.sourcemix.core.ExportCallback;
import com.zaltatro.sourcemix.core.SourceMixCleaner;
import com.zaltatro.sourcemix.entity.VideoPhoto;

/**
 * Plays a video full screen. With merge data (a photo set, merge type 1, or an edited video, merge
 * type 2) it first renders the result and then plays that.
 */
public class VideoPreviewFragment extends Fragment {

    private int preview;
    private VideoShow video;
    private OutCallHistoryBean outCallHistory;
    private int videoTarget;
    private int mergeType;
    private VideoPhoto mergePhoto;
    private MergeVideo mergeVideo;
    /**
     * Becomes true only on the UI thread, once rendering has finished. It is volatile so that
     * isMerged sees the value from any thread.
     */
    private volatile boolean merged;

    private WarpPlayerView playerView;
    private TextView progressText;

    public static VideoPreviewFragment newInstance(int preview, VideoShow video, OutCallHistoryBean outCallHistory) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("preview", preview);
        args.putParcelable("video_data", video);
        args.putParcelable("out_call_video_data", outCallHistory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the other factory, but it carries a video target instead of call history. Each factory
     * leaves out the other's key, which reads back as null or 0.
     */
    public static VideoPreviewFragment newInstance(int preview, VideoShow video, int videoTarget) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putInt("preview", preview);
        args.putParcelable("video_data", video);
        args.putInt("video_target", videoTarget);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These values are not kept in the arguments. Call this before onCreateView, which chooses
     * between merging and playing by mergeType. Type 1 uses mergePhoto; any other non-zero type
     * uses mergeVideo.
     */
    public void setMergeData(int mergeType, VideoPhoto mergePhoto, MergeVideo mergeVideo) {
        this.mergeType = mergeType;
        this.mergePhoto = mergePhoto;
        this.mergeVideo = mergeVideo;
    }

    public boolean isMerged() {
        return merged;
    }

    public VideoShow getVideo() {
        return video;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);
        playerView = (WarpPlayerView) view.findViewById(R.id.player_view);
        progressText = (TextView) view.findViewById(R.id.video_progress);
        Bundle args = getArguments();
        if (args != null) {
            preview = args.getInt("preview");
            video = args.getParcelable("video_data");
            outCallHistory = args.getParcelable("out_call_video_data");
            videoTarget = args.getInt("video_target");
        }
        // A blank video spares play and the merge callback from null checks; with no url, play
        // does nothing.
        if (video == null) {
            video = new VideoShow();
        }
        // Rendering needs API 18. On older systems the unmerged url plays instead.
        if (mergeType != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            merge();
        } else {
            progressText.setVisibility(View.GONE);
            play();
        }
        return view;
    }

    private void play() {
        // An empty or null url, such as the blank video made above, is skipped.
        if (!TextUtils.isEmpty(video.url)) {
            playerView.play(video.url, video.video_hash);
        }
    }

    private void merge() {
        progressText.setVisibility(View.VISIBLE);
        ExportCallback callback = new ExportCallback() {
            @Override
            public void onProgress(final int progress) {
                // Each callback posts to the label's view, so the text and state change on the UI
                // thread whatever thread the export reports from.
                progressText.post(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("视频合成中 " + progress + "%");
                    }
                });
            }

            @Override
            public void onFinish() {
                progressText.post(new Runnable() {
                    @Override
                    public void run() {
                        merged = true;
                        // Type 1 renders to the photo set's videoPath; any other type renders to
                        // the edited video's videoOut.
                        video.url = mergeType == 1 ? mergePhoto.videoPath : mergeVideo.videoOut;
                        video.local = 1;
                        progressText.setVisibility(View.GONE);
                        // The post can run after the fragment is detached. In that case the
                        // rendered file is kept in video but not played.
                        if (isAdded()) {
                            play();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                progressText.post(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("视频合成失败");
                    }
                });
            }
        };
        if (mergeType == 1) {
            SourceMixCleaner.exportPhoto(mergePhoto, null, null, callback);
        } else {
            VideoMerger.mergeVideo(mergeVideo, callback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A merge preview that has not finished has nothing to resume yet; its playback starts in
        // onFinish instead.
        if (merged || mergeType == 0) {
            playerView.start();
        }
    }

    @Override
    public void onDestroyView() {
        playerView.stopPlayback();
        super.onDestroyView();
    }
}
