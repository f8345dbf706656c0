/*
 * Hosts the video screens chosen by the VIDEO_TYPE extra. handleIntent runs from onCreate and on
 * every new intent. Types 0, 2 and 7 to 10 put a fragment in the container, and types 3 to 6 open
 * a video detail page when their extras allow it, post event 114 and finish at once. A boolean
 * kept in the saved instance state records whether the activity is being recreated.
 */
package com.zaltatro.android.ringtone.firstpage.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.video.fragment.VideoRingCenterFragment;

public class VideoListActivity extends BaseWorkerShowFragmentActivity {

    public FragmentManager fragmentManager;
    VideoCenterFragment centerFragment;
    private boolean isRestarted;
    /**
     * Defaults to 0, so an intent with no extras shows the center fragment; on a later intent with
     * no extras, videoType and videoFrom keep their previous values.
     */
    int videoType = 0;
    String videoFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setupWindow(getWindow());
        // isRestarted is true only when onSaveInstanceState stored the flag; the putBoolean below
        // changes only the incoming bundle.
        if (savedInstanceState != null){
            isRestarted = savedInstanceState.getBoolean("is_activity_resart", false);
            savedInstanceState.putBoolean("is_activity_resart", false);
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        handleIntent(newIntent);
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            videoType = bundle.getInt("VIDEO_TYPE");
            videoFrom = bundle.getString("VIDEO_FROM");
        }
        fragmentManager = getSupportFragmentManager();
        if (videoType == 0) {
            centerFragment = VideoCenterFragment.newInstance(videoFrom);
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), centerFragment);
        }else if (2 == videoType) {
            // PAGE_TYPE defaults to 0, including when there are no extras.
            VideoRingCenterFragment videoRingCenterFragment = VideoRingCenterFragment.newInstance(bundle != null ? bundle.getInt("PAGE_TYPE", 0) : 0);
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), videoRingCenterFragment);
        } else if (3 == videoType) {
            if (bundle != null) {
                PageNavigator.openVideoDetailById(this, bundle.getString("VIDEO_ID"), 0, "");
            }
            // The event is posted even when there are no extras; type 3 tags it with an empty
            // string, while types 4 to 6 use videoFrom.
            EventData eventData = new EventData(114);
            eventData.tag = "";
            EventHelper.postEvent(eventData);
            finish();
        } else if (4 == videoType) {
            if (bundle != null) {
                PageNavigator.openVideoDetailById(this, bundle.getString("VIDEO_ID"), 0, videoFrom);
            }
            EventData eventData = new EventData(114);
            eventData.tag = videoFrom;
            EventHelper.postEvent(eventData);
            finish();
        } else if (5 == videoType) {
            EventData eventData = new EventData(114);
            eventData.tag = videoFrom;
            EventHelper.postEvent(eventData);
            finish();
        } else if (6 == videoType) {
            if (bundle != null) {
                VideoShow videoShow = bundle.getParcelable("VIDEO_INFO");
                if (videoShow != null) {
                    PageNavigator.openVideoDetailWithShow(this, videoShow, videoFrom);
                }
            }
            EventData eventData = new EventData(114);
            eventData.tag = videoFrom;
            EventHelper.postEvent(eventData);
            finish();
        } else if (7 == videoType) {
            VideoClassifyFragment videoClassifyFragment = VideoClassifyFragment.newInstance();
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), videoClassifyFragment);
        } else if (8 == videoType) {
            // Reads the same extras again; the list fragment is shown only if they exist, and it
            // uses the "VIDEO_ClASSIFY_ID" key exactly as spelled.
            Bundle classificationBundle = intent.getExtras();
            if (classificationBundle != null) {
                VideoClassificationListFragment videoClassificationListFragment = VideoClassificationListFragment.newInstance(7, classificationBundle.getString("VIDEO_ClASSIFY_ID"));
                FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), videoClassificationListFragment);
            }
        } else if (9 == videoType) {
            // Types 9 and 10 open the list fragment in modes 8 and 9 with no id; any other type
            // value replaces no fragment.
            VideoClassificationListFragment videoClassificationListFragment = VideoClassificationListFragment.newInstance(8, "");
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), videoClassificationListFragment);
        } else if (10 == videoType) {
            VideoClassificationListFragment videoClassificationListFragment = VideoClassificationListFragment.newInstance(9, "");
            FragmentSwitcher.replaceFragment(fragmentManager, getContainerId(), videoClassificationListFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag read back in onCreate when the activity is recreated.
        outState.putBoolean("is_activity_resart", true);
    }
}
