/*
 * Shows a VideoPreviewFragment in the video_page container, built from three optional intent
 * extras: a VideoShow parcelable, an OutCallHistoryBean parcelable and a preview int.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.video.fragment.VideoPreviewFragment;

public class VideoPreviewActivity extends BaseUmengActivity {

    private OutCallHistoryBean outCallHistory;
    /**
     * VideoShow对象
     */
    private VideoShow videoShow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        ScreenUtils.setupWindow(getWindow());

        Intent source = getIntent();
        if (source != null && source.hasExtra("video_data")) {
            videoShow = source.getParcelableExtra("video_data");
        }

        if (source != null && source.hasExtra("out_call_video_data")) {
            outCallHistory = source.getParcelableExtra("out_call_video_data");
        }

        // preview stays 0 when its extra is missing. videoShow and outCallHistory stay null when
        // theirs are, or when there is no intent, so newInstance can receive nulls.
        int preview = 0;
        if (source != null && source.hasExtra("preview")) {
            preview = source.getIntExtra("preview", 0);
        }

        VideoPreviewFragment fragment = VideoPreviewFragment.newInstance(preview, videoShow, outCallHistory);
        // The fragment replaces whatever video_page holds, so the container shows only this one
        // fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_page, fragment);
        transaction.commit();
    }
}
