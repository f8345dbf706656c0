package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.firstpage.KGRingtoneFirstFragment;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The launcher WecomeActivity, through the manifest's application, reaches KGMainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Application app;

    @Before
    public void setUp() {
        localserver.RingServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void launcherAgreesPrivacyAndOpensHomeTab() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WecomeActivity.class);
        WecomeActivity welcome = Robolectric.buildActivity(WecomeActivity.class, launch).setup().get();

        // Right after setup, the privacy dialog is the latest dialog; permission_open is its agree
        // button, checked through the stored ringTongSecretAgree450Key flag.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        privacy.findViewById(R.id.permission_open).performClick();
        assertTrue(CommonPrefs.getBooleanOrDefault(app, PrefKeys.ringTongSecretAgree450Key, false));

        // The next activity is read only after the main looper has been advanced 300 ms by
        // nextStartedAfterSplash.
        Intent next = nextStartedAfterSplash(welcome);
        assertEquals(KGMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class, next).setup().get();
        // Idling the main looper lets pending fragment transactions run before the home fragment
        // is looked up by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isHomeSelected());
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(KGRingtoneFirstFragment.class.getName());
        assertNotNull(home);
        assertTrue(home.isVisible());
        // the app's servers answer on plain http, which a device allows only when the app says so
        assertTrue((app.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    @Test
    public void songSheetLinkOpensSheetPage() {
        // With the agreement already stored, the link path starts KGMainActivity during setup, so
        // the next line reads it without advancing the looper.
        CommonPrefs.saveBoolean(app, PrefKeys.ringTongSecretAgree450Key, true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("movecall://app?page=ring_sheet&sheet_id=12")).setClass(app, WecomeActivity.class);
        WecomeActivity welcome = Robolectric.buildActivity(WecomeActivity.class, link).setup().get();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(KGMainActivity.class.getName(), next.getComponent().getClassName());
        // The link's sheet_id=12 arrives as the string "12"; KGMainActivity then passes it on to
        // KGTopicRingtoneActivity as the int extra topicid, 12.
        assertEquals("12", next.getStringExtra("sheet_id"));

        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class, next).setup().get();
        Intent sheet = shadowOf(main).getNextStartedActivity();
        assertEquals(KGTopicRingtoneActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(12, sheet.getIntExtra("topicid", 0));
    }

    /**
     * Advances the main looper's clock by 300 ms so delayed posts run, then returns the activity
     * the welcome page started, or null if it started none.
     */
    private Intent nextStartedAfterSplash(WecomeActivity welcome) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(welcome).getNextStartedActivity();
    }
}
