package com.zaltatro.android.ringtone.check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.ringtone.activity.*;
import com.zaltatro.android.ringtone.message.msgcenter.MessageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZzAccountProbeTest {
    private void probe(Class<? extends Activity> c, Intent i) {
        try {
            if (i == null) i = new Intent(RuntimeEnvironment.getApplication(), c);
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            for (int k = 0; k < 20; k++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
            System.out.println("PROBE OK " + c.getSimpleName() + " " + i.getExtras());
        } catch (Throwable t) {
            System.out.println("PROBE FAIL " + c.getSimpleName() + " " + i.getExtras() + " " + t);
            StackTraceElement[] st = t.getStackTrace();
            Throwable cause = t; while (cause.getCause() != null) cause = cause.getCause();
            System.out.println("  cause " + cause);
            for (int k = 0; k < Math.min(12, cause.getStackTrace().length); k++) System.out.println("    at " + cause.getStackTrace()[k]);
        }
    }
    private Intent check(int info) {
        return new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class).putExtra("song_info", info);
    }
    @Test public void p1() { localserver.RingServer.start(); for (int i = 0; i <= 6; i++) probe(CheckActivity.class, check(i)); }
    @Test public void p2() { localserver.RingServer.start(); probe(QuitActivity.class, null); probe(ModifyBackgroundActivity.class, null); probe(LogoutActivity.class, null); }
    @Test public void p3() { localserver.RingServer.start(); probe(MessageListActivity.class, null); probe(KugouLoginActivity.class, null); probe(KugouBindActivity.class, null); probe(SettingActivity.class, null); probe(TokenActivity.class, null);}
}
