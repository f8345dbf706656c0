/*
 * Robolectric tests of PhoneCallActivity and its manifest entries. Call pages are started with
 * PhoneCallActivity.startPhoneCall, and the intent the application shadow recorded is built into
 * the activity, as the system would start it. Before each test a SIM operator is set on the shadow
 * telephony manager, because the call page closes without one. Checks read views, AudioManager
 * state, the app's sent broadcasts, ShadowPowerManager's wake locks and the package manager's
 * resolved activity and service entries, with the main looper idled after actions so posted work
 * has run.
 */
package com.zaltatro.android.ringtone.vshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.telecom.InCallService;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.vshow.activity.PhoneCallActivity;
import com.zaltatro.android.ringtone.vshow.service.CallType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.List;

/**
 * A call placed through the app as default dialer opens the in-call screen with the caller's number; tapping mute in the
 * controls mutes the microphone and tells the in-call service.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallJobTest {

    /** The call page closes at once without a usable SIM. */
    @Before
    public void simIsIn() {
        // Any non-empty operator gives the page a SIM; the value itself is not checked anywhere
        // here.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
    }

    @Test
    public void placedCallShowsNumberAndMuteTogglesMicrophone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Outgoing call; the page must stay open and show the number.
        PhoneCallActivity.startPhoneCall(app, "13800000046", CallType.CALL_OUT);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PhoneCallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        // The page formats the 11-digit number in groups of 3, 4 and 4 with dashes.
        assertEquals("138-0000-0046", ((TextView) page.findViewById(R.id.user_phone)).getText().toString());

        // Found by prefix with spaces removed, then the loop climbs to the first parent with a
        // click listener, since the label itself may not take taps.
        View item = find(page.getWindow().getDecorView(), "静音");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
        // Only the last broadcast sent is checked, so it must be the set-mute action.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.zaltatro.android.movecall.call_default_page_set_mute", sent.get(sent.size() - 1).getAction());
        // on a device the microphone and speaker switches and the page's return to front need these
        List<String> asked = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Both permissions must be in the manifest's requested list.
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.REORDER_TASKS)));
    }

    /** A second call (a number not in the contacts) reaches the open call page, a single instance, which then lists both calls. */
    @Test
    public void secondCallIsListedOnTheOpenCallPage() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneCallActivity.startPhoneCall(app, "13800000046", CallType.CALL_OUT);
        // The first page stays open while the second call is started.
        ActivityController<PhoneCallActivity> page = Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PhoneCallActivity.startPhoneCall(app, "13900000047", CallType.CALL_IN);
        Intent second = shadowOf(app).getNextStartedActivity();
        // Single-instance launch means the system hands the second intent to the open page; the
        // test does this with newIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, app.getPackageManager().resolveActivity(second, 0).activityInfo.launchMode);
        page.newIntent(second);
        assertEquals(View.VISIBLE, page.get().findViewById(R.id.call_list).getVisibility());
        // The second call row may carry text before the number, so only the ending is checked.
        assertTrue(((TextView) page.get().findViewById(R.id.call_2)).getText().toString().endsWith("13900000047"));
    }

    /** The call goes active, is held and goes active again; when the call page closes no proximity lock is left held. */
    @Test
    public void closedCallPageLeavesNoProximityLockHeld() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneCallActivity.startPhoneCall(app, "13800000046", CallType.CALL_OUT);
        ActivityController<PhoneCallActivity> page = Robolectric.buildActivity(PhoneCallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The active-state broadcast makes the page acquire a proximity wake lock.
        app.sendBroadcast(new Intent("com.zaltatro.android.movecall.call_active_state_notify"));
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        // The same action sent again may create a new lock, so after destroy both the first lock
        // and the latest one must be released.
        app.sendBroadcast(new Intent("com.zaltatro.android.movecall.call_active_state_notify"));
        shadowOf(Looper.getMainLooper()).idle();
        page.pause().stop().destroy();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The dialer role needs a DIAL handler and an in-call screen: a number dialled elsewhere is handed to the system call. */
    @Test
    public void dialledNumberIsHandedToTheSystemCall() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage restricts resolution to this app, so the check proves the app itself handles
        // DIAL.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")).setPackage(app.getPackageName());
        assertEquals(PhoneCallActivity.class.getName(), app.getPackageManager().resolveActivity(dial, 0).activityInfo.name);
        Activity page = Robolectric.buildActivity(PhoneCallActivity.class, dial).setup().get();
        // The page forwards the dialled number as ACTION_CALL with the same tel URI and closes
        // itself.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertTrue(page.isFinishing());
        // The in-call service must declare the in-call UI meta-data flag as true for the dialer
        // role.
        ResolveInfo inCall = app.getPackageManager().resolveService(new Intent(InCallService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        assertTrue(inCall.serviceInfo.metaData.getBoolean(TelecomManager.METADATA_IN_CALL_SERVICE_UI));
    }

    /**
     * Depth-first search for the first TextView whose text, with spaces removed, starts with the
     * given text; unlike VideoPages.find it does not skip hidden views.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().replace(" ", "").startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
