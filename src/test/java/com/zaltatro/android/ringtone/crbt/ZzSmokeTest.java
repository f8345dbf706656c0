package com.zaltatro.android.ringtone.crbt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.ringtone.activity.*;
import com.zaltatro.android.ringtone.help.HelpActivity;
import com.zaltatro.android.ringtone.lockscreen_carousel.DismissKeyguardActivity;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZzSmokeTest {
    static void settle() throws Exception {
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }
    static void dump(android.view.View v, String ind) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        String extra = "";
        if (v instanceof android.widget.TextView) extra = " '" + ((android.widget.TextView) v).getText() + "'";
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView) v).getAdapter() != null) extra = " n=" + ((android.widget.AdapterView) v).getAdapter().getCount();
        if (v instanceof android.support.v7.widget.RecyclerView && ((android.support.v7.widget.RecyclerView) v).getAdapter() != null) extra = " n=" + ((android.support.v7.widget.RecyclerView) v).getAdapter().getItemCount();
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + extra);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    <T extends Activity> T start(Class<T> c, Intent i) throws Exception {
        localserver.RingServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.zaltatro.android.ringtone.down.DownloadServiceImpl.class),
                Robolectric.setupService(com.zaltatro.android.ringtone.down.DownloadServiceImpl.class).onBind(null));
        if (i == null) i = new Intent(RuntimeEnvironment.getApplication(), c);
        i.setClass(RuntimeEnvironment.getApplication(), c);
        T a = Robolectric.buildActivity(c, i).setup().get();
        settle();
        dump(a.getWindow().getDecorView(), "");
        for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) if (l.type >= 5 || l.throwable != null) System.out.println("LOG " + l.tag + ": " + l.msg + " " + l.throwable);
        return a;
    }
    @Test public void order() throws Exception {
        ColorRingtoneBean b = new ColorRingtoneBean();
        b.setMusicId("1001"); b.setSongName("song"); b.setSingerName("singer"); b.setPrice("2");
        Intent i = new Intent(); i.putExtra("mColorRingtoneBean", b); i.putExtra("color_type", 0);
        start(OrderColorRingtone.class, i);
    }
    @Test public void member() throws Exception { Intent i = new Intent(); i.putExtra("money", 600); start(OpenMemberRingtoneActivity.class, i); }
    @Test public void classify() throws Exception { start(KGColorClassfyActivity.class, null); }
    @Test public void manage() throws Exception { Intent i = new Intent(); i.putExtra("type", "type_color_ringtone"); start(ManageDetailActivity.class, i); }
    @Test public void help() throws Exception { start(HelpActivity.class, null); }
    @Test public void alarm() throws Exception { start(AlarmRingtoneActivity.class, null); }
    @Test public void repeat() throws Exception { start(ColockRepeatActivity.class, null); }
    @Test public void timer() throws Exception { start(ColockTimerActivity.class, null); }
    @Test public void keyguard() throws Exception { start(DismissKeyguardActivity.class, null); }
}
