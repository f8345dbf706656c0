package com.zaltatro.android.ringtone.onlinering;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.ringtone.activity.*;
import com.zaltatro.android.ringtone.uploadring.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZzMakeProbeTest {
    static void settle() throws Exception {
        for (int i = 0; i < 100; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }
    <T extends Activity> T start(Class<T> c, Intent i) throws Exception {
        localserver.RingServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        if (i == null) i = new Intent(RuntimeEnvironment.getApplication(), c);
        i.setClass(RuntimeEnvironment.getApplication(), c);
        T a = Robolectric.buildActivity(c, i).setup().get();
        settle();
        return a;
    }
    @Test public void center() throws Exception { Intent i = new Intent(); i.putExtra("MAKE_MUSIC_ONE", 1); start(KGRingCenterActivity.class, i); }
    @Test public void centerMerge() throws Exception { start(KGRingCenterActivity.class, null); }
    @Test public void record() throws Exception { start(RecordActivity.class, null); }
    @Test public void make() throws Exception { start(KGMusicMakeActivity.class, null); }
    @Test public void merge() throws Exception { java.util.ArrayList<com.zaltatro.android.ringtone.model.MakeMusic> l = new java.util.ArrayList<>(); com.zaltatro.android.ringtone.model.Ringtone r = new com.zaltatro.android.ringtone.model.Ringtone(); r.setSong("Morning Bell"); r.setUrl("http://api.ring.example/stub/audio?id=1001"); l.add(com.zaltatro.android.ringtone.model.MakeMusic.ringtoneToMakeMusi(r)); Intent i = new Intent(); i.putParcelableArrayListExtra("RINGLIST", l); start(MakeMusicActivity.class, i); }
    @Test public void downloadMake() throws Exception { Intent i = new Intent(); i.putExtra("nav_page_to", "kg_make"); i.putExtra("song_url", "http://api.ring.example/stub/audio?id=1001"); i.putExtra("song_name", "Morning Bell"); i.putExtra("singer_name", "Lin Yue"); start(DownloadMakeFileActivity.class, i); }
    @Test public void upload() throws Exception { Intent i = new Intent(); i.putExtra("type", 3); start(DiyToUploadActivity.class, i); }
    @Test public void select() throws Exception { start(SelectMusicxActivity.class, null); }
}
