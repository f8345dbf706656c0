package com.lanbetec.ktv.message;

import android.app.Application;
import android.content.Intent;

import com.lanbetec.ktv.basics.KTVApplication;
import com.lanbetec.ktv.invite.InviteFriendActivity;
import com.lanbetec.ktv.invite.fragment.KTVFansFriendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KtvScreensProbeTest {
    @Test
    public void messageCenter() throws Exception {
        KTVApplication.init(RuntimeEnvironment.getApplication());
        MessageCenterActivity a = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE fragments=" + a.getSupportFragmentManager().getFragments());
    }

    @Test
    public void fans() throws Exception {
        KTVApplication.init(RuntimeEnvironment.getApplication());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class);
        i.putExtra("bundle_contact_friend", KTVFansFriendFragment.class.hashCode());
        InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class, i).setup().get();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE fragments=" + a.getSupportFragmentManager().getFragments());
    }
}
