package com.lanbetec.ktv.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanbetec.ktv.invite.fragment.KTVContactFriendFragment;
import com.lanbetec.ktv.invite.fragment.KTVFansFriendFragment;
import com.lanbetec.ktv.utils.SocialNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 70: the fans and contact-friend entries open the invite screen on the chosen list.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvFansInviteJobTest {

    private InviteFriendActivity open(Intent intent) {
        InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void fansAndContactEntriesOpenTheirLists() {
        // The manifest application (KGRingApplication) has started the KTV module.
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        SocialNavigator.openFansInvite(host);
        Intent fans = shadowOf(host).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), fans.getComponent().getClassName());
        assertTrue(open(fans).getSupportFragmentManager().getFragments().get(0) instanceof KTVFansFriendFragment);

        SocialNavigator.openContactInvite(host);
        Intent contacts = shadowOf(host).getNextStartedActivity();
        assertEquals(1, contacts.getIntExtra("bundle_is_read", 0));
        assertTrue(open(contacts).getSupportFragmentManager().getFragments().get(0) instanceof KTVContactFriendFragment);
    }
}
