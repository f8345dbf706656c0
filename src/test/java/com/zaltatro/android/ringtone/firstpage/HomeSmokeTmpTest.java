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
    @Test public void main() throws Exception { run(KGMainActivity.class, null); }
    @Test public void tab() throws Exception { run(KGRingtoneTabActivity.class, null); }
    @Test public void classify() throws Exception { ClassiflyTabList.SonInfot s = new ClassiflyTabList.SonInfot(); s.setTag_id("1"); Bundle b = new Bundle(); b.putSerializable("song_info", s); run(ClassifySongTabActivity.class, b); }
    @Test public void topic() throws Exception { Bundle b = new Bundle(); b.putInt("topicid", 101); b.putString("name", "T"); run(KGTopicRingtoneActivity.class, b); }
    @Test public void singer() throws Exception { Bundle b = new Bundle(); b.putString("singerName", "Lin Yue"); run(SingerHomePageActivity.class, b); }
    @Test public void pack() throws Exception { Bundle b = new Bundle(); b.putInt("ctId", 1); b.putString("chartname", "P"); run(PackRingtoneHomePageActivity.class, b); }
    @Test public void diy() throws Exception { run(KGDiySquareActivity.class, null); }
    @Test public void diy2() throws Exception { run(DiySquareActivity.class, null); }
    @Test public void tool() throws Exception { run(MainToolActivity.class, null); }
    @Test public void live() throws Exception { Bundle b = new Bundle(); b.putString("live_app_id", "1"); run(LiveListActivity.class, b); }
    @Test public void kid() throws Exception { Bundle b = new Bundle(); b.putString("FROM_INFO", "setting"); run(AdolescentActivity.class, b); }
}
