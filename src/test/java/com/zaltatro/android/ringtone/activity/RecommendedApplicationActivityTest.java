package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

/**
 * Recommended apps (Settings > 应用推荐, the last row when the switch config turns it on): the list is asked from the ad server; an empty
 * recommendation list shows the empty tip.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedApplicationActivityTest {

    @Test
    public void emptyRecommendationListShowsTheEmptyTip() throws Exception {
        RingServer.start();
        // the start's switch config (stored by the welcome page) turns the recommendation row on
        CommonPrefs.saveString(RuntimeEnvironment.getApplication(), PrefKeys.actionSwitchCfgKey,
                "{\"response\":{\"switch_cfg\":[{\"switchName\":\"app_recommend\",\"switch\":1}]}}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView menu = settings.findViewById(R.id.mListView);
        int last = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(RecommendedApplicationActivity.class.getName(), open.getComponent().getClassName());
        RecommendedApplicationActivity activity = Robolectric.buildActivity(RecommendedApplicationActivity.class, open).setup().get();
        View emptyTip = activity.findViewById(R.id.emtpy_tip);
        for (int i = 0; i < 200 && emptyTip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, emptyTip.getVisibility());
    }
}
