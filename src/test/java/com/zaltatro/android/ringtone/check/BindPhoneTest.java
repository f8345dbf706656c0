package com.zaltatro.android.ringtone.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.AccountCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

/**
 * Job 60: a signed-in user binds another phone number with an SMS code and a password
 * (CheckActivity song_info 3); the page closes, the account carries the new number, and that number
 * then signs in with its password (job 57's password tab) while a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Test
    public void bindsTheNewNumber() throws Exception {
        SignIn.as("13900000060");
        String newPhone = "13900000160";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("song_info", 3);
        CheckActivity page = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        SignIn.idle();

        ((EditText) page.findViewById(R.id.user_phone_et)).setText(newPhone);
        page.findViewById(R.id.get_checknum_btn).performClick();
        String[] code = new String[1];
        assertTrue(SignIn.until(() -> (code[0] = RingServer.smsInbox(AccountCodec.encode(newPhone))) != null));
        ((EditText) page.findViewById(R.id.user_code_et)).setText(code[0]);
        ((EditText) page.findViewById(R.id.user_check_password_et)).setText("abc12345");
        page.findViewById(R.id.submit_btn).performClick();

        assertTrue(SignIn.until(page::isFinishing));
        assertEquals(AccountCodec.encode(newPhone), KGRingApplication.getMyApplication().getUserData().phone);

        // the bound number now signs in with its password (the login page's password tab)
        CheckActivity login = Robolectric.buildActivity(CheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("song_info", 0)).setup().get();
        login.findViewById(R.id.login_tab_pwd).performClick();
        SignIn.idle();
        ((EditText) login.findViewById(R.id.login_user_name_et)).setText(newPhone);
        EditText password = (EditText) login.findViewById(R.id.login_user_password_et);
        password.setText("abc12399");
        login.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 50; i++) SignIn.idle(); // a second tap within a second is ignored
        assertFalse(login.isFinishing());
        password.setText("abc12345");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(SignIn.until(login::isFinishing));
    }
}
