package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.collect.KGRingtoneDBFragment;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.RingServer;

/** The "Mine" tab shows the phone's call ringtone and the local count, and opens the local ringtones. */
@RunWith(RobolectricTestRunner.class)
public class MineTabJobTest {

    @Test
    public void mineTabShowsCallRingtoneAndOpensLocalRingtones() throws Exception {
        RingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        File dir = new File(StoragePaths.ringtoneDir);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, "Old Radio.wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[256]);
        out.close();
        // the phone's ringtone is this file
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(file));

        ActivityController<KGMainActivity> controller = Robolectric.buildActivity(KGMainActivity.class).setup();
        KGMainActivity main = controller.get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(KGManageFragment.class.getName());
        assertNotNull(mine);
        // back to the app: the page reads the phone's ringtones again on resume
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final TextView callText = (TextView) mine.getView().findViewById(R.id.call_view).findViewById(R.id.select_music1);
        assertTrue(SignIn.until(() -> "Old Radio".equals(callText.getText().toString())));
        final TextView local = (TextView) mine.getView().findViewById(R.id.ring_local);
        assertTrue(SignIn.until(() -> local.getText().toString().startsWith("本地(")));

        local.performClick();
        assertTrue(SignIn.until(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof KGRingtoneDBFragment) return true;
            }
            return false;
        }));
    }

    /**
     * A user who signs in by SMS code gets the account the server keeps (not the one the register page
     * built): the Mine page shows that account's number, masked, and offers no "bind a phone" link. The
     * header's name, number and counts are on the first screen (avatar, name and number on the header background,
     * the counts below it), and no empty SIM-switch bar shows on a single-SIM phone.
     */
    @Test
    public void mineTabShowsTheNumberOfAUserSignedInBySmsCode() throws Exception {
        SignIn.as("13900000069"); // registers
        SignIn.as("13900000069"); // signs in to the account by SMS code
        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(KGManageFragment.class.getName());
        final TextView phone = (TextView) mine.getView().findViewById(R.id.meanage_login_phone);
        assertTrue(SignIn.until(() -> "139****0069".equals(phone.getText().toString())));
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertNotEquals(View.VISIBLE, mine.getView().findViewById(R.id.meanage_bind_phone).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int id : new int[]{R.id.meanage_login_nickName, R.id.meanage_login_phone, R.id.ring_collect_library, R.id.ring_upload, R.id.user_fans}) {
            assertTrue(mine.getView().findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        // the avatar, name and number lie on the header background, the counts (which the page colours dark) below it
        Rect background = new Rect();
        main.findViewById(R.id.background_images).getGlobalVisibleRect(background);
        for (int id : new int[]{R.id.meanage_login_imag, R.id.meanage_login_nickName, R.id.meanage_login_phone}) {
            Rect on = new Rect();
            mine.getView().findViewById(id).getGlobalVisibleRect(on);
            assertTrue(background.contains(on));
        }
        for (int id : new int[]{R.id.ring_collect_library, R.id.ring_upload, R.id.user_fans, R.id.user_follow}) {
            Rect count = new Rect();
            mine.getView().findViewById(id).getGlobalVisibleRect(count);
            assertTrue(count.top >= background.bottom);
        }
        assertFalse(mine.getView().findViewById(R.id.switch_sim_card_btn).isShown());
    }
}
