package com.zaltatro.android.ringtone.check.logout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.LogoutActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.AccountCodec;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;

/**
 * Job 62: deleting the account. The notice page's script hands over to the SMS check; a wrong code
 * keeps the account, the right one gets a destroy session and the server removes the user.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

    @Test
    public void smsCheckThenDestroy() throws Exception {
        String phone = "13900000062";
        SignIn.as(phone);
        LogoutActivity page = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        SignIn.idle();

        WebView notice = (WebView) page.findViewById(R.id.webview);
        ((LogoutFragment.LogoutJsInterface) shadowOf(notice).getJavascriptInterface("listner")).logoffAccount();
        SignIn.idle();
        page.findViewById(R.id.login_send_verify_code).performClick();
        String[] code = new String[1];
        assertTrue(SignIn.until(() -> (code[0] = RingServer.smsInbox(AccountCodec.encode(phone))) != null));

        EditText codeEdit = (EditText) page.findViewById(R.id.login_user_password_et);
        codeEdit.setText(code[0].equals("000000") ? "000001" : "000000");
        page.findViewById(R.id.logout_confirm).performClick();
        for (int i = 0; i < 50; i++) SignIn.idle(); // a second tap within a second is ignored
        assertFalse(page.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        codeEdit.setText(code[0]);
        page.findViewById(R.id.logout_confirm).performClick();
        assertTrue(SignIn.until(page::isFinishing));
        assertTrue(KGRingApplication.getMyApplication().isGuest());
    }
}
