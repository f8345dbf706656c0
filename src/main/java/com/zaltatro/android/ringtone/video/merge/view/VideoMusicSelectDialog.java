/*
 * Lists background music for a video in a horizontal MusicSelectAdapter and relays choices to the
 * caller's listener. The list comes from the constructor or, when both it and the adapter are
 * empty at show time, from VideoApi. Unless mergeType is 1, a selected placeholder for the video's
 * own sound is prepended. Choices pass through a wrapper that shows a one-time guide for music
 * longer than the video. The more button opens the ring center, and a ringtone picked there
 * reopens the merge or photo preview screen through a global handler.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.onlinering.KGRingCenterActivity;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.search.LoadCallback;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.video.merge.HandlerHolder;
import com.zaltatro.android.ringtone.video.merge.RingtoneHandler;
import com.zaltatro.android.ringtone.video.merge.VideoApi;
import com.zaltatro.android.ringtone.video.merge.VideoMergeActivity;
import com.zaltatro.android.ringtone.video.photo.PhotoPreviewActivity;

import java.util.ArrayList;

public class VideoMusicSelectDialog extends BaseDialog {

    /**
     * Video length in milliseconds, compared with ringtone durations in seconds times 1000.
     */
    private long videoDuration = -1;

    private ArrayList<Ringtone> ringtones = new ArrayList<>();
    private RecyclerView recyclerView;
    private MusicSelectAdapter adapter;
    private View loadingView;
    private View failView;
    private final Activity activity;
    private final OnRingtoneSelectListener listener;
    private int mergeType;

    public VideoMusicSelectDialog(Activity activity, int duration, int mergeType, OnRingtoneSelectListener listener) {
        // Starts with an empty list, so the first show fetches one.
        this(activity, duration, mergeType, new ArrayList<Ringtone>(), listener);

    }

    public VideoMusicSelectDialog(Activity activity, int duration, int mergeType, ArrayList<Ringtone> ringtones, OnRingtoneSelectListener listener) {
        super(activity);
        this.activity = activity;
        this.mergeType = mergeType;
        this.videoDuration = duration;
        this.listener = listener;
        this.ringtones = ringtones;
    }

    @Override
    public void show() {
        super.show();

        // The adapter exists here because Dialog.show runs onCreate on first display.
        if (adapter.getRingtones().size() == 0 && this.ringtones.size() == 0) {
            loadRingtones();
        }

    }

    private void loadRingtones() {
        // Hides the fail view so that a retry from its click handler starts clean.
        loadingView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        VideoApi.fetchRingBackMusic(getContext(), videoDuration, new LoadCallback<ArrayList<Ringtone>>() {
            @Override
            public void onError(String msg, int version) {
                loadingView.setVisibility(View.GONE);
                failView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ArrayList<Ringtone> ringtones) {
                VideoMusicSelectDialog.this.ringtones = ringtones;
                if (mergeType != 1) {
                    // An empty, preselected Ringtone at index 0 matches the adapter's placeholder
                    // row for the video's own sound.
                    Ringtone realRingtone = new Ringtone();
                    realRingtone.setSelected(true);
                    VideoMusicSelectDialog.this.ringtones.add(0, realRingtone);
                }

                // setRingtones also refreshes the adapter.
                adapter.setRingtones(VideoMusicSelectDialog.this.ringtones);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_music_select);
        super.onCreate(savedInstanceState);

        recyclerView = (RecyclerView) findViewById(R.id.content);

        loadingView = findViewById(R.id.loading);
        failView = findViewById(R.id.fail_view);

        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRingtones();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // Starts empty; a list given to the constructor is applied just below, otherwise show
        // triggers a fetch.
        adapter = new MusicSelectAdapter(activity, mergeType, videoDuration, new ArrayList<Ringtone>());

        adapter.setListener(new OnRingtoneSelectListener() {
            @Override
            public void onRingtoneChosen(Ringtone ringtone) {

                if (ringtone != null) {
                    // Music longer than the video: a 30 s ringtone against 15000 ms gives 30000 >
                    // 15000.
                    boolean pay = ringtone.getDuration() * 1000 > videoDuration;

                    if (pay && !CommonPrefs.getBooleanOrDefault(activity, "SHOW_LOCAL_VIDEO_MUSIC_SELECT_HINT", false)) {
                        // The flag is saved before the guide appears, so the guide shows at most
                        // once while the preference stays stored.
                        CommonPrefs.saveBoolean(activity, "SHOW_LOCAL_VIDEO_MUSIC_SELECT_HINT", true);

                        findViewById(R.id.guide_bg).setVisibility(View.VISIBLE);
                        findViewById(R.id.guide_ll).setVisibility(View.VISIBLE);
                        //set guide_head
                        ImageView headView = (ImageView) findViewById(R.id.guide_head);
                        ImageLoader.loadRoundedImage(ringtone.getSmall(), headView, R.drawable.pic_video_make_singer);

                    }
                }

                // A null ringtone, sent when the placeholder row is tapped, skips the guide but is
                // still passed on.
                listener.onRingtoneChosen(ringtone);
            }

            @Override
            public void onRingtoneCut(Ringtone ringtone) {
                listener.onRingtoneCut(ringtone);
            }
        });
        // Shows a preset list straight away instead of the loading view.
        if (ringtones != null && ringtones.size() > 0) {
            adapter.setRingtones(ringtones);
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);


        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the global handler on every tap: mergeType 0 reopens the merge screen,
                // 1 the photo preview, and any other value starts nothing.
                HandlerHolder.handler = new RingtoneHandler() {
                    @Override
                    public void onRingtoneChosen(Context context, Ringtone ringtone) {
                        super.onRingtoneChosen(context, ringtone);
                        Intent intent = null;
                        if (mergeType == 0)
                            intent = new Intent(context, VideoMergeActivity.class);
                        else if (mergeType == 1)
                            intent = new Intent(context, PhotoPreviewActivity.class);
                        if (intent != null) {
                            intent.putExtra("ringtone_data", ringtone);
                            context.startActivity(intent);
                        }
                    }
                };
                //gotoMore
                Intent intent = new Intent(activity, KGRingCenterActivity.class);
                intent.putExtra("MAKE_MUSIC_ONE", 2);
                activity.startActivity(intent);
                // Pauses the playback service once the ring center has been launched.
                PlaybackServiceUtil.pausePlayback();

            }
        });

        findViewById(R.id.guide_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.guide_bg).setVisibility(View.GONE);
                findViewById(R.id.guide_ll).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Does nothing until onCreate has built the adapter; the scroll to the returned index is
     * delayed by 500 ms.
     */
    public void scrollToRingtone(Ringtone ringtone) {

        if (adapter != null) {
            final int position = adapter.selectRingtone(ringtone, mergeType);
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                }, 500);
            }
        }

    }

    public static interface OnRingtoneSelectListener {
        /**
         * Receives null when the original video sound is chosen.
         */
        public void onRingtoneChosen(Ringtone ringtone);

        /**
         * Called when a ringtone in state 1 that is longer than the video is tapped again.
         */
        public void onRingtoneCut(Ringtone ringtone);
    }
}
