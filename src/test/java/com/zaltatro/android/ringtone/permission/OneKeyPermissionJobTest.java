/*
 * Builds a video ringtone with every permission granted except drawing over other apps, follows
 * VideoSetActivity into OneKeyActivity, and clicks through the guide and give-up dialogs that
 * ShadowDialog reports as the latest. The setPage field carries the video page from the shared
 * setup into the two guide tests, which then check whether it finished; its finishing is what
 * shows the setup went on. Two other tests drive the background-page probe and the auto-start
 * prompt straight from the application. The last one reads the app's accessibility service
 * declaration through the package manager.
 */
package com.zaltatro.android.ringtone.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.ServOpenPageTryActivity;
import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionRequestActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.AutoStartPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionItem;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Setting a video ringtone without the floating-window permission opens the one-key
 * permission guide; the guide lists the missing permission and offers to turn it on. Closing it
 * while a permission is still missing asks whether to give up (giving up closes the guide and
 * leaves the video unset); once the permission is on, closing the guide goes on with the setup.
 * The background-page probe (PermissionPreferenceHelper) tells whether its page could open.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyPermissionJobTest {
    /**
     * Set by setVideoWithoutFloatingWindow and null until it runs; it lets a test check whether
     * the video page finished after the guide closed.
     */
    private Activity setPage;

    /**
     * Writes four bytes to a file in the app's files directory and returns its absolute path, so
     * the video's paths point at real files. An existing file with that name is overwritten.
     */
    private static String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file.getAbsolutePath();
    }

    /** The video page's "set", with every permission but the floating window. */
    private void setVideoWithoutFloatingWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants each runtime permission the set flow checks, so the overlay permission is the
        // only one left missing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        // Makes Settings.canDrawOverlays report false, which is the missing floating-window
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        // Lists a component of this package in the secure setting for enabled notification
        // listeners, so notification access reads as on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener");
        // Turns on the auto-start and lock-screen flags in the app's own stores, completing the
        // set of permissions that are on.
        PermissionStateHelper.setBootCompletedEnabled(true);
        FloatingPermissionConfig.putBoolean("lockCompletedEnabledCommonKey", true);
        VideoShow video = new VideoShow();
        video.video_id = "83";
        video.content = "Sea wind";
        video.local = 1;
        video.url = file("wind.mp4");
        // The video and playback paths share one written file, and the ring path uses a second
        // one.
        video.videoPath = video.url;
        video.ringPath = file("wind.mp3");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigator only starts an intent on the caller; that intent is used next to build the
        // real VideoSetActivity with the same extras.
        PageNavigator.openVideoSetPage(caller, video, "详情页");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        setPage = Robolectric.buildActivity(com.zaltatro.android.ringtone.activity.VideoSetActivity.class, intent).setup().get();
        // settle idles the main looper and sleeps 20 ms on each round, so 50 rounds give
        // asynchronous loading about one second before the click.
        SearchJobTest.settle(50);
        setPage.findViewById(R.id.select_setting).performClick();
        SearchJobTest.settle(50);
    }

    @Test
    public void missingFloatingWindowOpensTheGuideAndGrantingItFinishesTheSetup() throws Exception {
        setVideoWithoutFloatingWindow();
        // The guide host is read from the video page's shadow, because the video page is the one
        // that started it.
        Intent oneKeyIntent = shadowOf(setPage).getNextStartedActivity();
        assertEquals(OneKeyActivity.class.getName(), oneKeyIntent.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(OneKeyActivity.class, oneKeyIntent).setup().get();
        SearchJobTest.settle(50);
        Dialog guide = ShadowDialog.getLatestDialog();
        // The guide is a dialog shown by the host activity rather than a separate activity, so it
        // is found through ShadowDialog.
        assertTrue(guide instanceof PermissionGuideDialog && guide.isShowing());
        // A non-empty list shows that at least one missing permission, the overlay, is listed.
        assertTrue(((LinearLayout) guide.findViewById(R.id.permission_list)).getChildCount() > 0);
        Button oneKey = guide.findViewById(R.id.btn_onkey_permission);
        assertEquals("一键开启", oneKey.getText().toString());

        // closing while the floating window is still off asks whether to give up; the user stays
        guide.findViewById(R.id.iv_float_guide_close).performClick();
        Dialog giveUp = ShadowDialog.getLatestDialog();
        assertTrue(giveUp instanceof GiveUpHintDialog && giveUp.isShowing());
        // Cancelling the give-up dialog must leave the guide showing.
        giveUp.findViewById(R.id.cancel).performClick();
        assertTrue(guide.isShowing());

        // the user turns the floating window on and closes the guide: the setup goes on
        ShadowSettings.setCanDrawOverlays(true);
        guide.findViewById(R.id.iv_float_guide_close).performClick();
        // Runs at most ten settles of 50 rounds each, about ten seconds, and stops as soon as the
        // video page finishes.
        for (int i = 0; i < 10 && !setPage.isFinishing(); i++) {
            SearchJobTest.settle(50);
        }
        assertFalse(guide.isShowing());
        assertTrue(host.isFinishing());
        // A false suspended flag on the float-guide singleton shows the guide was not left
        // suspended once it closed.
        assertFalse(OneKeyFloatGuide.getInstance(host).getSuspended());
        // The repository naming this video as the one in use shows the setup really finished, not
        // only that the pages closed.
        assertEquals("Sea wind", VideoPathRepository.getInstance().getUsedVideo().content);
        assertTrue(setPage.isFinishing());
    }

    @Test
    public void givingUpClosesTheGuideAndLeavesTheVideoUnset() throws Exception {
        setVideoWithoutFloatingWindow();
        Intent oneKeyIntent = shadowOf(setPage).getNextStartedActivity();
        Activity host = Robolectric.buildActivity(OneKeyActivity.class, oneKeyIntent).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.iv_float_guide_close).performClick();
        // The latest dialog here is the give-up one, and confirm is the choice to give up.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        SearchJobTest.settle(50);
        assertFalse(guide.isShowing());
        assertTrue(host.isFinishing());
        assertFalse(OneKeyFloatGuide.getInstance(host).getSuspended());
        // The video page staying open shows the setup did not go on.
        assertFalse(setPage.isFinishing());
    }

    @Test
    public void backgroundPageProbeTellsWhetherThePageCouldOpen() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback store a result that the test reads
        // afterwards.
        final Boolean[] result = new Boolean[1];
        PermissionPreferenceHelper.ResultCallback callback = new PermissionPreferenceHelper.ResultCallback() {
            @Override
            public void onResult(boolean lockScreenMode) {
                result[0] = lockScreenMode;
            }
        };

        PermissionPreferenceHelper.initPreferenceThen(app, callback);
        // The probe is started from the application context, so it is read from the application's
        // shadow.
        Intent probe = shadowOf(app).getNextStartedActivity();
        assertEquals(ServOpenPageTryActivity.class.getName(), probe.getComponent().getClassName());
        // isFinishing right after create shows the probe page closes itself as soon as it is
        // created.
        assertTrue(Robolectric.buildActivity(ServOpenPageTryActivity.class, probe).create().get().isFinishing());
        // Advances the main looper clock by 500 ms so the helper's delayed answer reaches the
        // callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(result[0]);

        // the system keeps the page from opening in the background: the flag stays cleared
        PermissionPreferenceHelper.initPreferenceThen(app, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(result[0]);
    }

    /** Leaving the auto-start prompt with the back key answers it as a cancel: the asking flow goes on, nothing is stored. */
    @Test
    public void backOnThePermissionPromptAnswersCancel() {
        Application app = RuntimeEnvironment.getApplication();
        // Auto-start starts off so that requestPermission has something to ask for.
        PermissionStateHelper.setBootCompletedEnabled(false);
        final int[] completed = new int[1];
        // The array counts callbacks; exactly one is expected after the back key.
        new AutoStartPermission().requestPermission(app, new PermissionItem.CompletionCallback() {
            @Override
            public void onComplete() {
                completed[0]++;
            }
        });
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(NoResultPermissionRequestActivity.class.getName(), prompt.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(NoResultPermissionRequestActivity.class, prompt).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // A single completion shows the flow went on, and the flag staying false below shows back
        // was not taken as consent.
        assertEquals(1, completed[0]);
        assertFalse(PermissionStateHelper.isBootCompletedEnabled());
    }

    /** The auto-click guide reads the settings pages' windows: the service asks the system for their events and content. */
    @Test
    public void accessibilityServiceAsksForWindowEventsAndContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves this package's own service for the accessibility action; GET_META_DATA brings
        // along the meta-data that points to its configuration.
        ResolveInfo declared = app.getPackageManager().resolveService(new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        // Calls this AccessibilityServiceInfo constructor by reflection because it is not public
        // in the SDK; it reads the service's capabilities and event types from the resolved
        // meta-data.
        AccessibilityServiceInfo info = AccessibilityServiceInfo.class.getConstructor(ResolveInfo.class, Context.class).newInstance(declared, app);
        // Both checks test one bit of a mask, so other capabilities or event types set alongside
        // do not matter.
        assertTrue((info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_RETRIEVE_WINDOW_CONTENT) != 0);
        assertTrue((info.eventTypes & AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != 0);
    }
}
