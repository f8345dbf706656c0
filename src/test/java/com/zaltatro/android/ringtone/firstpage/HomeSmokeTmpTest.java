package com.zaltatro.android.ringtone.firstpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.activity.*;
import com.zaltatro.android.ringtone.fragment.KGRingtoneTabActivity;
import com.zaltatro.android.ringtone.firstpage.classify.ClassifySongTabActivity;
import com.zaltatro.android.ringtone.firstpage.diy.*;
import com.zaltatro.android.ringtone.firstpage.life.LiveListActivity;
import com.zaltatro.android.ringtone.firstpage.adolescent.AdolescentActivity;
import com.zaltatro.android.ringtone.model.ClassiflyTabList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

@RunWith(RobolectricTestRunner.class)
public class HomeSmokeTmpTest {
    @Before public void s() { System.setProperty("home.log", "1"); RingServer.start(); }

    private void run(Class<? extends Activity> c, Bundle b) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        if (b != null) i.putExtras(b);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), sb);
        System.out.println("SMOKE " + c.getSimpleName() + " finishing=" + a.isFinishing() + " texts: " + sb);
    }
    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }
    @Test public void play() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.os.IBinder b = Robolectric.buildService(com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService.class), b);
        KGMainActivity a = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        View row = find(a.getWindow().getDecorView(), "Morning Bell");
        System.out.println("SMOKE row=" + row);
        while (row != null && row.getId() != com.zaltatro.android.ringtone.R.id.line_first_ll) row = (View) row.getParent();
        row.performClick();
        for (int k = 0; k < 150; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        StringBuilder sb = new StringBuilder(); dump(a.getWindow().getDecorView(), sb);
        System.out.println("SMOKE play playing=" + com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil.getPlayName() + " bar=" + a.playbackBar + " texts " + sb);
    }
    private View find(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = find(((ViewGroup) v).getChildAt(i), t); if (r != null) return r; }
        return null;
    }
    @Test public void svc() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService svc = Robolectric.buildService(com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService.class).create().get();
        android.os.IBinder b = svc.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.zaltatro.android.ringtone.kgplayback.RingtonePlaybackService.class), b);
        com.zaltatro.android.ringtone.model.Ringtone r = new com.zaltatro.android.ringtone.model.Ringtone(); r.setId("1002"); r.setSong("Rain on Glass");
        java.util.List<com.zaltatro.android.ringtone.model.Ringtone> l = new java.util.ArrayList<>(); l.add(r);
        com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil.setPendingListAt(l, 0);
        for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("SMOKE bound=" + com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil.isBound() + " list=" + svc.getPlayerManager().getPlaylist());
        com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil.setPendingListAt(l, 0);
        for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("SMOKE bound=" + com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil.isBound() + " list=" + svc.getPlayerManager().getPlaylist() + " cur=" + svc.getPlayerManager().getCurrentId());
        svc.getPlayerManager().playAt(0);
        for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("SMOKE cur=" + svc.getPlayerManager().getCurrentId());
    }
    @Test public void main() throws Exception { run(KGMainActivity.class, null); }
    @Test public void tab() throws Exception { run(KGRingtoneTabActivity.class, null); }
    @Test public void classify() throws Exception { ClassiflyTabList.SonInfot s = new ClassiflyTabList.SonInfot(); s.setTag_id("301"); Bundle b = new Bundle(); b.putSerializable("song_info", s); run(ClassifySongTabActivity.class, b); }
    @Test public void topic() throws Exception { Bundle b = new Bundle(); b.putInt("topicid", 101); b.putString("name", "T"); run(KGTopicRingtoneActivity.class, b); }
    @Test public void singer() throws Exception { Bundle b = new Bundle(); b.putString("singerName", "Lin Yue"); run(SingerHomePageActivity.class, b); }
    @Test public void pack() throws Exception { Bundle b = new Bundle(); b.putInt("ctId", 1); b.putString("chartname", "P"); run(PackRingtoneHomePageActivity.class, b); }
    @Test public void diy() throws Exception { run(KGDiySquareActivity.class, null); }
    @Test public void diy2() throws Exception { run(DiySquareActivity.class, null); }
    @Test public void tool() throws Exception { run(MainToolActivity.class, null); }
    @Test public void live() throws Exception { Bundle b = new Bundle(); b.putString("live_app_id", "1"); run(LiveListActivity.class, b); }
    @Test public void kid() throws Exception { Bundle b = new Bundle(); b.putString("FROM_INFO", "setting"); run(AdolescentActivity.class, b); }
}
