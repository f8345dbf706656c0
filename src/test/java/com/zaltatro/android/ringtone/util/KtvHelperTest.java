package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 78: "sing" opens the karaoke app when it is installed, its web page otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KtvHelperTest {

    @Test
    public void singWithoutKaraokeAppOpensItsWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KtvHelper.webUrl = "http://ktv.example/sing";

        KtvHelper.getInstance().gotoKtv(activity, "Song");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zaltatro.android.ringtone.webview.WebViewForClientActivity", next.getComponent().getClassName());
        assertEquals("http://ktv.example/sing", next.getStringExtra("key_url"));
    }
}
