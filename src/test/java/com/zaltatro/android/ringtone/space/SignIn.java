package com.zaltatro.android.ringtone.space;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.check.CheckActivity;
import com.zaltatro.android.ringtone.util.AccountCodec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

/** Signs a user in through the login page (phone + SMS code) against the server stand-in. */
public final class SignIn {
    private SignIn() {}

    public static String as(String phone) throws InterruptedException {
        RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class);
        intent.putExtra("song_info", 0);
        CheckActivity page = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        idle();
        ((EditText) page.findViewById(R.id.login_user_name_et)).setText(phone);
        page.findViewById(R.id.login_send_verify_code).performClick();
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            idle();
            code = RingServer.smsInbox(AccountCodec.encode(phone));
        }
        ((EditText) page.findViewById(R.id.login_user_password_et)).setText(code);
        page.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 200 && KGRingApplication.getMyApplication().isGuest(); i++) idle();
        return KGRingApplication.getMyApplication().getUserData().getUser_id();
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    public static boolean until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (done.call()) return true;
            idle();
        }
        return done.call();
    }
}
