/*
 * Follows the launch path from the welcome screen to the main screen against the local server, and
 * checks that the main screen starts RingScoreActivity on its first setup only. In between, the
 * server's switch is stored in CommonPrefs under ringScoreShowSwitchKey. The second test gives the
 * package manager one market activity and turns on activity checking. It then taps the rating
 * button and reads the intent that was started.
 */
package com.zaltatro.android.ringtone.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.WecomeActivity;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import localserver.RingServer;

/**
 * Rating the app: with the server's switch show_score_and_comment_dialog on, the main screen the
 * launcher opens starts the rating screen once. The rating screen shows its dialog; "rate" opens the first
 * installed market of the list on this app's page, and closing the dialog closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RingScoreActivityTest {

    @Test
    public void theMainScreenStartsThePromptOnceWhenTheServerSwitchIsOn() throws Exception {
        RingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Builds the same MAIN and LAUNCHER intent the launcher would send, so the welcome screen
        // takes its launch path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WecomeActivity.class);
        WecomeActivity welcome = Robolectric.buildActivity(WecomeActivity.class, launch).setup().get();
        // Dismisses the welcome screen's own permission dialog through its open button so the
        // launch can go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_open).performClick();
        // the launcher keeps the server's switches
        assertTrue(SignIn.until(() -> CommonPrefs.getIntOrDefault(app, PrefKeys.ringScoreShowSwitchKey, 0) == 1));
        // Advances the main looper by 300 ms so the welcome screen's delayed start of the main
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(KGMainActivity.class.getName(), next.getComponent().getClassName());

        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class, next).setup().get();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(RingScoreActivity.class.getName(), prompt.getComponent().getClassName());
        // Taking the rating screen through setup is what shows its dialog, which is checked next.
        Robolectric.buildActivity(RingScoreActivity.class, prompt).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the next start of the main screen does not ask again
        KGMainActivity again = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheFirstInstalledMarketAndClosesTheScreen() {
        // The intent matches the market query in action, data and package, so the seeded resolve
        // info answers it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
        market.setPackage("com.xiaomi.market");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.xiaomi.market";
        info.activityInfo.name = "Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, info);
        // With activity checking on, starting an intent that resolves to no activity fails, so
        // only the seeded market can actually be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        RingScoreActivity activity = Robolectric.buildActivity(RingScoreActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ring_score).performClick();
        // Runs work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent carrying the seeded market's package shows that market was the one
        // chosen from the list.
        assertEquals("com.xiaomi.market", started.getPackage());
        // Rating also closes the screen, not only the dialog.
        assertTrue(activity.isFinishing());
    }
}
