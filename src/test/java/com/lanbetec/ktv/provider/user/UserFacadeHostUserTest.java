package com.lanbetec.ktv.provider.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanbetec.ktv.login.entity.UserInfo;
import com.lanbetec.ktv.utils.LoginGuard;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The KTV module reads the host app's account through UserFacade, which KGRingApplication hands
 * the app's user at start.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFacadeHostUserTest {

    @Test
    public void facadeFollowsTheAppsLoggedInUser() {
        Application app = RuntimeEnvironment.getApplication();

        // A guest has no uid or session, and a guarded KTV action sends them to the login page.
        assertEquals(-1, UserFacade.getUid());
        assertNull(UserFacade.getSessionId());
        assertFalse(LoginGuard.ensureLoggedIn(app));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zaltatro.android.ringtone.check.CheckActivity", login.getComponent().getClassName());

        // Logged in the way the login pages store the user.
        User.UserInfo user = new User.UserInfo();
        user.setUser_id("1234");
        user.setNickname("Ann");
        user.setImage_url("http://img.invalid/ann.png");
        user.setSex(2);
        CommonPrefs.saveString(app, "session_id", "s-1");
        CommonPrefs.saveString(app, "login_user_id", "1234");
        KGRingApplication.getMyApplication().setIsGuest(false);
        KGRingApplication.getMyApplication().setUserData(user);

        assertEquals(1234, UserFacade.getUid());
        assertEquals("Ann", UserFacade.getNickname());
        assertEquals("s-1", UserFacade.getSessionId());
        UserInfo info = UserFacade.getUserInfo();
        assertEquals(1234, info.profile.uid);
        assertEquals("Ann", info.profile.nickname);
        assertEquals("http://img.invalid/ann.png", info.profile.avatar_url);
        assertEquals(2, info.profile.gender);
        assertTrue(LoginGuard.ensureLoggedIn(app));
    }
}
