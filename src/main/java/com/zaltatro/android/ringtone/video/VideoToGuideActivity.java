/*
 * Hosts the video guide screen. It makes the window full screen with a transparent status bar and
 * reads the VideoShow and a source label from the launching Intent. It then places a
 * VideoGuideFragment built from them into the page container.
 */
package com.zaltatro.android.ringtone.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.video.fragment.VideoGuideFragment;

public class VideoToGuideActivity extends BaseWorkerShowFragmentActivity {

    private VideoShow videoShow;
    private String fromInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.activity_video_show);
        ScreenUtils.setStatusBarTransparent(getWindow());
        Intent intent = getIntent();
        // Either extra may be missing, in which case null goes to the fragment factory for that
        // value.
        if(intent != null && intent.hasExtra("video_data")){
            videoShow = intent.getParcelableExtra("video_data");
        }
        if(intent != null && intent.hasExtra("from_info")){
            fromInfo = intent.getStringExtra("from_info");
        }
        Fragment fragment = VideoGuideFragment.newInstance(videoShow, fromInfo);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, including one restored when the
        // activity is recreated.
        beginTransaction.replace(R.id.video_page, fragment);
        beginTransaction.commit();
    }
}
