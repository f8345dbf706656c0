package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zaltatro.android.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;

/**
 * Recommended apps (Settings > 应用推荐): the list is asked from the ad server; an empty
 * recommendation list shows the empty tip.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedApplicationActivityTest {

    @Test
    public void emptyRecommendationListShowsTheEmptyTip() throws Exception {
        RingServer.start();
        RecommendedApplicationActivity activity = Robolectric.buildActivity(RecommendedApplicationActivity.class).setup().get();
        View emptyTip = activity.findViewById(R.id.emtpy_tip);
        for (int i = 0; i < 200 && emptyTip.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, emptyTip.getVisibility());
    }
}
