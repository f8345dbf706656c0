/*
 * Reads an optional OutCallUser parcelable and a from_info string from the launching intent and
 * shows them in an OutCallSelectVideoFragment placed in the video_page container.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.ringtone.OutCall.OutCallSelectVideoFragment;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.entity.OutCallUser;

public class VideoSelectActivity extends BaseUmengActivity {

    /**
     * OutCallUser对象
     */
    private OutCallUser outCallUser;

    private String fromInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);

        Intent source = getIntent();
        if (source != null && source.hasExtra("out_call_user_data")) {
            outCallUser = source.getParcelableExtra("out_call_user_data");
        }

        if (source != null && source.hasExtra("from_info")) {
            fromInfo = source.getStringExtra("from_info");
        }

        // Either argument is null when its extra is missing or the activity has no intent, and the
        // fragment is built with those nulls.
        OutCallSelectVideoFragment fragment = OutCallSelectVideoFragment.newInstance(fromInfo, outCallUser);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_page, fragment);
        transaction.commit();
    }
}
