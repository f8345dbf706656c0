/*
 * Hosts one VideoDetailFragment. onCreate copies optional intent extras into local values with
 * defaults and records a statistics event for push opens. It builds the fragment with those values
 * only when no fragment with its class-name tag already exists. onSaveInstanceState writes a flag
 * that onCreate reads back into isRestarted on recreation.
 */
package com.zaltatro.android.ringtone.video.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.lanbetec.ktv.utils.bundle.FragmentArgsBuilder;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.ScreenUtils;

import java.util.ArrayList;

/**
 * 视频详情调起Activity
 **/

public class VideoDetailActivity extends BaseWorkerShowFragmentActivity {
    private FragmentManager fragmentManager;
    VideoDetailFragment detailFragment;
    /**
     * True when the activity is recreated from state written by onSaveInstanceState.
     */
    private boolean isRestarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup runs after super.onCreate and before any fragment is attached.
        ScreenUtils.setupWindow(getWindow());
        if (savedInstanceState != null) {
            isRestarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }
        Intent intent = getIntent();
        // These defaults stay in effect for every extra the intent lacks.
        int pageId = 0;
        int videoPos = 0;
        int isShowShare=0;
        int isCommentShow=0;
        String videoId = "";
        String nextPage = "";
        String fromInfo = "";
        VideoShow videoShow = new VideoShow();
        new ArrayList<>();
        if (intent != null) {
            // Because hasExtra guards the read, -3 is used only when PAGE_INDEX exists but is not
            // an int.
            if (intent.hasExtra("PAGE_INDEX"))
                pageId = intent.getIntExtra("PAGE_INDEX", -3);
            if (intent.hasExtra("IS_SHOW_SHARE"))
                isShowShare = intent.getIntExtra("IS_SHOW_SHARE", 0);
            if (intent.hasExtra("IS_COMMENT_SHOW"))
                isCommentShow = intent.getIntExtra("IS_COMMENT_SHOW", 0);
            if (intent.hasExtra("NEXT_PAGE"))
                nextPage = intent.getStringExtra("NEXT_PAGE");
            if (intent.hasExtra("VIDEO_POS"))
                videoPos = intent.getIntExtra("VIDEO_POS", 0);
            if (intent.hasExtra("VIDEO_INFO"))
                videoShow = intent.getParcelableExtra("VIDEO_INFO");
            if (intent.hasExtra("VIDEO_ID"))
                videoId = intent.getStringExtra("VIDEO_ID");
            if (intent.hasExtra("FROM_INFO"))
                fromInfo=intent.getStringExtra("FROM_INFO");
            // The event is recorded only when FROM_PUSH is present and true.
            if (intent.hasExtra("FROM_PUSH") && intent.getBooleanExtra("FROM_PUSH", false))
                StatisticsUtil.onEventWithValue(VideoDetailActivity.this, "V430_Allpush_open", "极光");
            fragmentManager = getSupportFragmentManager();
            // A fragment found under its class name, for example one restored after recreation, is
            // reused with its earlier arguments, and no new one is built.
            detailFragment = (VideoDetailFragment) fragmentManager.findFragmentByTag(VideoDetailFragment.class.getName());
            if (detailFragment == null) {
                detailFragment = new VideoDetailFragment();
                // The argument keys match the intent extra names.
                FragmentArgsBuilder.of(detailFragment).putInt("PAGE_INDEX", Integer.valueOf(pageId))
                        .putInt("VIDEO_POS", Integer.valueOf(videoPos))
                        .putInt("IS_SHOW_SHARE", Integer.valueOf(isShowShare))
                        .putInt("IS_COMMENT_SHOW", Integer.valueOf(isCommentShow))
                        .putString("VIDEO_ID", videoId)
                        .putString("NEXT_PAGE", nextPage)
                        .putString("FROM_INFO", fromInfo)
                        .putParcelable("VIDEO_INFO", videoShow)
                        .build();
                // getContainerId comes from the base activity.
                FragmentSwitcher.replaceFragmentWithoutBackStack(fragmentManager, getContainerId(), detailFragment);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super so the flag sits in outState, and the next onCreate reads it into
        // isRestarted.
        outState.putBoolean("is_activity_resart", true);
    }
}
