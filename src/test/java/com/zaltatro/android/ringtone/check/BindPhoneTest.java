package com.zaltatro.android.ringtone.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.AccountCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localserver.RingServer;

/**
 * A signed-in user binds another phone number with an SMS code and a password
 * (CheckActivity song_info 3); the page closes, the account carries the new number, and that number
 * then signs in to the same account, with its password (the login page's password tab, where a wrong password
 * is refused) and with an SMS code. A number another account holds is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Test
    public void bindsTheNewNumber() throws Exception {
        String oldPhone = "13900000060", newPhone = "13900000160";
        String me = SignIn.as(oldPhone);
        CheckActivity page = bind(newPhone, "abc12345");

        assertTrue(SignIn.until(page::isFinishing));
        assertEquals(AccountCodec.encode(newPhone), KGRingApplication.getMyApplication().getUserData().phone);
        assertEquals("139****0160", AccountCodec.decode(KGRingApplication.getMyApplication().getUserData().phone_show));

        // the bound number now signs in with its password (the login page's password tab), to the same account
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
        User.UserInfo signedIn = KGRingApplication.getMyApplication().getUserData();
        assertEquals(me, signedIn.getUser_id());
        assertEquals(AccountCodec.encode(newPhone), signedIn.phone);
        assertEquals("139****0160", AccountCodec.decode(signedIn.phone_show));

        // so does an SMS code (no registration page: the number has an account)
        assertEquals(me, SignIn.as(newPhone));
        // the account no longer answers to its old number: an SMS code for it leads to registering a new account
        assertNotEquals(me, SignIn.as(oldPhone));
    }

    @Test
    public void refusesANumberAnotherAccountHolds() throws Exception {
        String taken = "13900000165";
        String other = SignIn.as("13900000065");
        assertTrue(SignIn.until(bind(taken, "abc12345")::isFinishing));

        String me = SignIn.as("13900000066");
        CheckActivity page = bind(taken, "xyz12345");
        assertTrue(SignIn.until(() -> "this phone number is bound to another account".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.isFinishing());
        assertEquals(me, KGRingApplication.getMyApplication().getUserData().getUser_id());
        assertEquals(AccountCodec.encode("13900000066"), KGRingApplication.getMyApplication().getUserData().phone);

        // the number stays with its account, under its own password
        CheckActivity login = Robolectric.buildActivity(CheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("song_info", 0)).setup().get();
        login.findViewById(R.id.login_tab_pwd).performClick();
        SignIn.idle();
        ((EditText) login.findViewById(R.id.login_user_name_et)).setText(taken);
        ((EditText) login.findViewById(R.id.login_user_password_et)).setText("abc12345");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(SignIn.until(login::isFinishing));
        assertEquals(other, KGRingApplication.getMyApplication().getUserData().getUser_id());
    }

    /** A password login keeps no recoverable password: the password tab opens again with an empty password field. */
    @Test
    public void passwordLoginLeavesNoPasswordBehind() throws Exception {
        String phone = "13900000271";
        SignIn.as("13900000272");
        assertTrue(SignIn.until(bind(phone, "abc12345")::isFinishing));

        CheckActivity login = Robolectric.buildActivity(CheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("song_info", 0)).setup().get();
        login.findViewById(R.id.login_tab_pwd).performClick();
        SignIn.idle();
        ((EditText) login.findViewById(R.id.login_user_name_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_user_password_et)).setText("abc12345");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(SignIn.until(login::isFinishing));

        CheckActivity again = Robolectric.buildActivity(CheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("song_info", 0)).setup().get();
        again.findViewById(R.id.login_tab_pwd).performClick();
        SignIn.idle();
        assertEquals("", ((EditText) again.findViewById(R.id.login_user_password_et)).getText().toString());
    }

    /** The bind page (CheckActivity song_info 3) for the signed-in user: the number, its SMS code and a password, submitted. */
    private static CheckActivity bind(String phone, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("song_info", 3);
        CheckActivity page = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        SignIn.idle();
        ((EditText) page.findViewById(R.id.user_phone_et)).setText(phone);
        page.findViewById(R.id.get_checknum_btn).performClick();
        String[] code = new String[1];
        assertTrue(SignIn.until(() -> (code[0] = RingServer.smsInbox(AccountCodec.encode(phone))) != null));
        ((EditText) page.findViewById(R.id.user_code_et)).setText(code[0]);
        ((EditText) page.findViewById(R.id.user_check_password_et)).setText(password);
        page.findViewById(R.id.submit_btn).performClick();
        return page;
    }
}
