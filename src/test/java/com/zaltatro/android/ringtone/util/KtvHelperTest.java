/*
 * Builds a RingtoneMoreDialog on a bare activity for one ringtone, points KtvHelper.webUrl at a
 * known address and taps the sing row. The started intent must name the web view activity and
 * carry that address under "key_url", and the dialog must be closed afterwards.
 */
package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.model.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "sing" in a ringtone's more-menu opens the karaoke app when it is installed, its web page
 * otherwise, and closes the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class KtvHelperTest {

    @Test
    public void singWithoutKaraokeAppOpensItsWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // webUrl is a static field set directly, so the address the click hands on is known in
        // advance.
        KtvHelper.webUrl = "http://ktv.example/sing";
        Ringtone ringtone = new Ringtone();
        ringtone.setId("78");
        ringtone.setSong("Song");
        ringtone.setType(1);
        ringtone.setSubtype(0);
        RingtoneMoreDialog menu = new RingtoneMoreDialog(activity, ringtone);
        menu.show();

        // No karaoke app is installed in the test's package manager, so the click takes the web
        // page branch.
        menu.findViewById(R.id.sing_ll).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zaltatro.android.ringtone.webview.WebViewForClientActivity", next.getComponent().getClassName());
        assertEquals("http://ktv.example/sing", next.getStringExtra("key_url"));
        assertFalse(menu.isShowing());
    }
}
