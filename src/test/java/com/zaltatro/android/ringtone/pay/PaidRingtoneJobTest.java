/*
 * Calls PageNavigator.buyAndMakeRingtone with ringtones built here and reads what the calling
 * activity started or which toast appeared. The is_np flag on the ringtone and the sign-in state
 * set before the call choose the outcome: the maker, the sign-in page, or a refusal toast.
 */
package com.zaltatro.android.ringtone.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.ringtone.check.CheckActivity;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.uploadring.MakeMusicActivity;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import localserver.RingServer;

/**
 * Making from a ringtone ("DIY" in the more menu) goes through the pay check: a free one opens the
 * maker, a paid one asks a guest to sign in and, signed in but not bought, is not handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidRingtoneJobTest {

    /**
     * Fills only the id, a song title built from it (id 1008 gives "tone 1008"), and is_np, which
     * these tests set to 0 for a free ringtone and 1 for a paid one.
     */
    private static Ringtone ring(String id, int needPay) {
        Ringtone r = new Ringtone();
        r.setId(id);
        r.setSong("tone " + id);
        r.is_np = needPay;
        return r;
    }

    @Test
    public void freeRingtoneOpensTheMaker() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.buyAndMakeRingtone(from, ring("1001", 0));
        assertEquals(MakeMusicActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidRingtoneSendsAGuestToSignIn() {
        RingServer.start();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.buyAndMakeRingtone(from, ring("1008", 1));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), next.getComponent().getClassName());
        // A second poll returning null shows the sign-in page was the only activity started, so
        // the maker was not opened after it.
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void paidRingtoneNotBoughtIsNotHandedOn() throws Exception {
        SignIn.as("13800000076");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.buyAndMakeRingtone(from, ring("1008", 1));
        // The purchase answer arrives later, so SignIn.until is given the condition that a toast
        // holding the purchase word exists before the full text is compared.
        SignIn.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("购买"));
        assertEquals("该铃声需购买后使用，请先安装微信", ShadowToast.getTextOfLatestToast());
        // Null means the refusal ended the flow and no page was opened.
        assertNull(shadowOf(from).getNextStartedActivity());
    }
}
