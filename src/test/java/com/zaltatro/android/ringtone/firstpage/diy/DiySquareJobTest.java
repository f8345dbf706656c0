package com.zaltatro.android.ringtone.firstpage.diy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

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
        assertTrue(until(() -> find(root, "最新") != null && find(root, "Morning Bell (remix)") != null));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.call();
    }
}
