/*
 * Exercises first-time registration against the local RingServer. codeLogin drives the login page:
 * it sends an SMS code, reads that code from the server's inbox, submits it, and then waits until
 * either the register page shows or the page closes. The first test registers a new phone through
 * SignIn.register and logs in again to check the stored profile. The second checks what the
 * register page refuses. Each test uses its own phone number.
 */
package com.zaltatro.android.ringtone.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localserver.RingServer;

/**
 * Registering after the first login: an SMS-code login of a phone with no account opens the register
 * page (avatar, nickname, sex, password), which creates the account and signs it in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFirstRegisterTest {

    /**
     * Returns the page in whatever state the login left it; the final wait is not asserted, so
     * callers check registerPage or isFinishing themselves.
     */
    private static CheckActivity codeLogin(String phone) throws Exception {
        RingServer.start();
        CheckActivity page = Robolectric.buildActivity(CheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("song_info", 0)).setup().get();
        SignIn.idle();
        ((EditText) page.findViewById(R.id.login_user_name_et)).setText(phone);
        page.findViewById(R.id.login_send_verify_code).performClick();
        String[] code = new String[1];
        // The code is caught inside the polling lambda through a one-element array, because a
        // lambda can read only effectively final locals. The wait ends once the inbox holds a code
        // for the encoded number.
        assertTrue(SignIn.until(() -> (code[0] = RingServer.smsInbox(AccountCodec.encode(phone))) != null));
        ((EditText) page.findViewById(R.id.login_user_password_et)).setText(code[0]);
        page.findViewById(R.id.login_button).performClick();
        SignIn.until(() -> SignIn.registerPage(page) != null || page.isFinishing());
        return page;
    }

    @Test
    public void newPhoneRegistersAndIsSignedIn() throws Exception {
        CheckActivity page = codeLogin("13900000058");
        assertNotNull(SignIn.registerPage(page));
        // A code login alone for an unknown number signs nobody in; the session stays a guest
        // until the register page is submitted.
        assertTrue(KGRingApplication.getMyApplication().isGuest());

        SignIn.register(page, "Ringo", "abc12345");
        assertTrue(SignIn.until(page::isFinishing));
        assertFalse(KGRingApplication.getMyApplication().isGuest());
        assertEquals("Ringo", KGRingApplication.getMyApplication().getUserData().getNickname());
        assertNotNull(KGRingApplication.getMyApplication().getUserData().getUser_id());
        // the register page's password is not kept on the phone
        assertEquals("", CommonPrefs.getString(RuntimeEnvironment.getApplication(), "login_password"));

        // the account exists now: the next code login signs straight in, with what the register page gave
        CheckActivity again = codeLogin("13900000058");
        // A null register page on the second login shows that the account now exists. The
        // nickname, sex 1 and a .jpg image URL are expected to persist from the registration.
        assertNull(SignIn.registerPage(again));
        assertTrue(again.isFinishing());
        User.UserInfo stored = KGRingApplication.getMyApplication().getUserData();
        assertEquals("Ringo", stored.getNickname());
        assertEquals(1, stored.getSex());
        assertTrue(stored.getImage_url().contains(".jpg"));
    }

    @Test
    public void refusesNoAvatarAndEmptyNickname() throws Exception {
        CheckActivity page = codeLogin("13900000158");
        ((EditText) page.findViewById(R.id.user_name_et)).setText("Ringo");
        page.findViewById(R.id.submit_btn).performClick();
        SignIn.idle();
        // A nickname with no avatar chosen is refused first, with the avatar toast.
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

        Thread.sleep(1000); // a second tap within a second (wall clock) is ignored
        SignIn.register(page, "", null);
        SignIn.idle();
        // With an empty nickname the submit button ends up disabled and the nickname error toast
        // shows. The page stays open and the session stays a guest.
        assertFalse(page.findViewById(R.id.submit_btn).isEnabled());
        assertEquals(page.getString(R.string.kg_reg_toast_nickname_err), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertTrue(KGRingApplication.getMyApplication().isGuest());
    }
}
