package com.zaltatro.android.ringtone.vshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.vshow.activity.PhoneCallActivity;
import com.zaltatro.android.ringtone.vshow.service.CallType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Job 46: a call placed through the app as default dialer opens the in-call screen with the caller's number; tapping mute in the
 * controls mutes the microphone and tells the in-call service.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallJobTest {

    @Test
    public void placedCallShowsNumberAndMuteTogglesMicrophone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        PhoneCallActivity.startPhoneCall(app, "13800000046", CallType.CALL_OUT);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PhoneCallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals("138-0000-0046", ((TextView) page.findViewById(R.id.user_phone)).getText().toString());

        View item = find(page.getWindow().getDecorView(), "静音");
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.zaltatro.android.movecall.call_default_page_set_mute", sent.get(sent.size() - 1).getAction());
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().replace(" ", "").startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
