package com.zaltatro.android.ringtone.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.zaltatro.android.ringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rating the app: the rating screen shows its dialog; "rate" opens the first installed market of
 * the list on this app's page, and closing the dialog closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RingScoreActivityTest {

    @Test
    public void rateOpensTheFirstInstalledMarketAndClosesTheScreen() {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
        market.setPackage("com.xiaomi.market");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.xiaomi.market";
        info.activityInfo.name = "Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, info);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        RingScoreActivity activity = Robolectric.buildActivity(RingScoreActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ring_score).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.xiaomi.market", started.getPackage());
        assertTrue(activity.isFinishing());
    }
}
