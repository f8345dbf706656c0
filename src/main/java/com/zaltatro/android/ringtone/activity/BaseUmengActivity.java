/*
 * Reports each pause and resume of the activity to StatisticsUtil and, on every resume, asks the
 * application to mark the user active; the title-bar behaviour is inherited unchanged.
 */
package com.zaltatro.android.ringtone.activity;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

public class BaseUmengActivity extends BaseCommonTitleActivity {

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume(this);
        KGRingApplication.getMyApplication().toActiveUser();
    }
}
