package com.zaltatro.android.ringtone.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.LoginStateCleaner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

/**
 * Logging in with phone and SMS code: the login page (CheckActivity with song_info 0) has the app's
 * server send a code, logs in with it, stores the user and the phone's carrier and closes; a wrong code keeps the guest.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityLoginTest {
    private static final String PHONE = "13812345678";

    @Before
    public void setUp() throws InterruptedException {
        RingServer.start();
        // the phone has an account (registered on its first login) and has signed out since
        SignIn.as(PHONE);
        LoginStateCleaner.clearLoginState();
    }

    private CheckActivity openLoginPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class);
        intent.putExtra("song_info", 0);
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.login_user_name_et)).setText(PHONE);
        return activity;
    }

    private static void loginWith(CheckActivity activity, String code) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_user_password_et)).setText(code);
        activity.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 150 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rightCodeLogsTheUserInAndWrongCodeKeepsTheGuest() throws Exception {
        CheckActivity activity = openLoginPage();
        activity.findViewById(R.id.login_send_verify_code).performClick();
        String sent = null;
        for (int i = 0; i < 150 && sent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            sent = RingServer.smsInbox(AccountCodec.encode(PHONE));
        }
        assertNotNull(sent);

        loginWith(activity, sent.equals("000000") ? "000001" : "000000");
        assertFalse(activity.isFinishing());
        assertTrue(KGRingApplication.getMyApplication().isGuest());

        loginWith(activity, sent);
        assertTrue(activity.isFinishing());
        assertFalse(KGRingApplication.getMyApplication().isGuest());
        assertEquals(AccountCodec.encode(PHONE), KGRingApplication.getMyApplication().getUserData().getPhoneNumber());
        // the server's carrier of the phone (138: carrier 1) is kept where the CRBT flows read it, as registering keeps it
        assertEquals(1, CommonPrefs.getIntOrDefault(RuntimeEnvironment.getApplication(), PrefKeys.currentTKey, 0));
    }

    /** The partner app answers a quick login at the address the token page gives it, to the open token page. */
    @Test
    public void partnerQuickLoginAnswerReachesTheTokenPage() {
        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse("movecall://start.quicklogin"));
        ActivityInfo page = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0).activityInfo;
        assertEquals(TokenActivity.class.getName(), page.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, page.launchMode);
    }
}
