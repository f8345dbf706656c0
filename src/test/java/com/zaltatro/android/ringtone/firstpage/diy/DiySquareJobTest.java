package com.zaltatro.android.ringtone.firstpage.diy;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltatro.android.ringtone.firstpage.HomeFeedJobTest;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;

/**
 * Job 10: the DIY square (home "DIY" shortcut) shows the users' uploaded ringtones under its
 * recommended / hottest / newest tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class DiySquareJobTest {

    @Test
    public void squareListsUploadedRingtones() throws Exception {
        RingServer.start();
        KGDiySquareActivity page = Robolectric.buildActivity(KGDiySquareActivity.class).setup().get();
        final View root = page.getWindow().getDecorView();
        assertTrue(SignIn.until(() -> HomeFeedJobTest.find(root, "最新") != null && HomeFeedJobTest.find(root, "Morning Bell (remix)") != null));
    }
}
