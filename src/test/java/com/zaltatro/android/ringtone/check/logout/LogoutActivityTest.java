package com.zaltatro.android.ringtone.check.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetec.ktv.invite.InviteFriendActivity;
import com.lanbetec.ktv.invite.KtvFansInviteJobTest;
import com.lanbetec.ktv.utils.SocialNavigator;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.LogoutActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.AccountCodec;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;

/**
 * Deleting the account. The notice page's script hands over to the SMS check (which shows the
 * account's number, masked, and sends the code); a wrong code keeps the account, the right one gets a destroy session and the
 * server removes the user, and with it the user's follows both ways: the lists of those it followed or who
 * followed it no longer hold it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

    @Test
    public void smsCheckThenDestroy() throws Exception {
        String phone = "13900000062";
        SignIn.as(phone); // registers
        SignIn.as(phone); // signs in to the account by SMS code: the number is the one the server keeps
        LogoutActivity page = openSmsCheck();
        assertEquals("139****0062", ((TextView) page.findViewById(R.id.logout_phone)).getText().toString());
        String code = RingServer.smsInbox(AccountCodec.encode(phone));

        EditText codeEdit = (EditText) page.findViewById(R.id.login_user_password_et);
        codeEdit.setText(code.equals("000000") ? "000001" : "000000");
        page.findViewById(R.id.logout_confirm).performClick();
        for (int i = 0; i < 50; i++) SignIn.idle(); // a second tap within a second is ignored
        assertFalse(page.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        codeEdit.setText(code);
        page.findViewById(R.id.logout_confirm).performClick();
        assertTrue(SignIn.until(page::isFinishing));
        assertTrue(KGRingApplication.getMyApplication().isGuest());
    }

    @Test
    public void aDeletedUserLeavesTheFansListsItWasOn() throws Exception {
        String star = SignIn.as("13900000073");
        SignIn.as("13900000074");
        follow(star);
        String leaving = "13900000075", leavingId = SignIn.as(leaving);
        follow(star);
        SignIn.as("13900000073");
        follow(leavingId);
        assertEquals(1, followCount(star));
        SignIn.as(leaving);
        destroy(leaving);

        SignIn.as("13900000073");
        // the deleted user is no longer among those the star follows
        assertEquals(0, followCount(star));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialNavigator.openFansInvite(host);
        InviteFriendActivity fans = Robolectric.buildActivity(InviteFriendActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View root = fans.getWindow().getDecorView();
        int name = com.lanbetec.ktv.R.id.homepage_user_friendName;
        assertTrue(SignIn.until(() -> KtvFansInviteJobTest.texts(root, name).contains("user0074")));
        // user0074 followed since the star last opened the list: a new fan
        assertEquals(Arrays.asList("新的粉丝", "user0074"), KtvFansInviteJobTest.texts(root, name));
    }

    /** The signed-in user follows the user with this id (the follow button's request). */
    private static void follow(String id) throws Exception {
        String answer = Calls.api(l -> RingApi.getInstance().followUser(id, l, new HttpError(0)));
        assertFalse(answer, answer.startsWith("error "));
    }

    /** How many users the user with this id follows, as the profile's counts give it. */
    private static int followCount(String id) throws Exception {
        String answer = Calls.api(l -> RingApi.getInstance().requestFollowCount(id, l, new HttpError(0)));
        return new JSONObject(answer).getJSONObject("response").getInt("notice_count");
    }

    /**
     * The deletion page past its notice: the notice page's script has handed over to the SMS check, which
     * sends the code as it opens. Its send has been answered (so the code in the inbox is the one it sent,
     * and the send button is in its 60 s cooldown).
     */
    private static LogoutActivity openSmsCheck() throws Exception {
        LogoutActivity page = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        SignIn.idle();
        WebView notice = (WebView) page.findViewById(R.id.webview);
        ((LogoutFragment.LogoutJsInterface) shadowOf(notice).getJavascriptInterface("listner")).logoffAccount();
        assertTrue(SignIn.until(() -> KGRingApplication.getMyApplication().logoutPhoneVerifyTime != 0));
        return page;
    }

    /** Deletes the signed-in account, whose number is phone, through the deletion page. */
    private static void destroy(String phone) throws Exception {
        LogoutActivity page = openSmsCheck();
        ((EditText) page.findViewById(R.id.login_user_password_et)).setText(RingServer.smsInbox(AccountCodec.encode(phone)));
        page.findViewById(R.id.logout_confirm).performClick();
        assertTrue(SignIn.until(page::isFinishing));
    }
}
