package com.zaltatro.android.ringtone.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.activity.*;
import com.zaltatro.android.ringtone.firstpage.video.*;
import com.zaltatro.android.ringtone.video.detail.VideoDetailActivity;
import com.zaltatro.android.ringtone.video.lockscreen.LockScreenActivity;
import com.zaltatro.android.ringtone.video.upload.*;
import com.zaltatro.android.ringtone.video.photo.*;
import com.zaltatro.android.ringtone.OutCall.*;
import com.zaltatro.android.ringtone.model.VideoShow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

@RunWith(RobolectricTestRunner.class)
public class VideoSmokeTmpTest {
    @Before public void s() { RingServer.start(); }

    private Activity run(Class<? extends Activity> c, Bundle b) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        if (b != null) i.putExtras(b);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), sb);
        System.out.println("SMOKE " + c.getSimpleName() + " finishing=" + a.isFinishing() + " texts: " + sb);
        Intent n = shadowOf(a).getNextStartedActivity();
        if (n != null) System.out.println("SMOKE next " + n.getComponent());
        return a;
    }
    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }
    private Bundle type(int t) { Bundle b = new Bundle(); b.putInt("VIDEO_TYPE", t); b.putString("VIDEO_FROM", "t"); return b; }
    @Test public void list0() throws Exception { run(VideoListActivity.class, type(0)); }
    @Test public void list2() throws Exception { run(VideoListActivity.class, type(2)); }
    @Test public void list7() throws Exception { run(VideoListActivity.class, type(7)); }
    @Test public void list8() throws Exception { Bundle b = type(8); b.putString("VIDEO_ClASSIFY_ID", "2"); run(VideoListActivity.class, b); }
    @Test public void list9() throws Exception { run(VideoListActivity.class, type(9)); }
    @Test public void ringcenter() throws Exception { run(VideoRingcenterListActivity.class, type(1)); }
    @Test public void detailById() throws Exception { Bundle b = new Bundle(); b.putInt("PAGE_INDEX", -2); b.putString("VIDEO_ID", "1"); b.putString("FROM_INFO", "t"); run(VideoDetailActivity.class, b); }
    @Test public void outcall() throws Exception { run(OutCallVideoActivity.class, type(1)); }
    @Test public void select() throws Exception { run(VideoSelectActivity.class, null); }
    @Test public void contacts() throws Exception { run(OutCallContactListActivity.class, null); }
    @Test public void choseUpload() throws Exception { Bundle b = new Bundle(); b.putString("fo", "t"); run(VideoChoseUploadActivity.class, b); }
    @Test public void grid() throws Exception { run(GridImageActivity.class, null); }
    @Test public void lock() throws Exception { run(LockScreenActivity.class, null); }
    @Test public void guide() throws Exception { run(VideoToGuideActivity.class, null); }
    @Test public void download() throws Exception { run(DownloadVideoDetailActivity.class, null); }
    @Test public void videoSet() throws Exception { VideoShow v = new VideoShow(); v.video_id = "1"; v.url = "http://api.ring.example/v/1.mp4"; Bundle b = new Bundle(); b.putParcelable("video_data", v); run(VideoSetActivity.class, b); }
    @Test public void guideDbg() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("SMOKE net " + com.zaltatro.android.ringtone.util.NetworkUtils.getNetworkType(caller));
        VideoShow v = new VideoShow(); v.video_id = localserver.VideoRoutes.idOf("Dancing dog"); v.video_hash = "h";
        System.out.println("SMOKE id " + v.video_id + " use " + com.zaltatro.android.ringtone.model.VideoConstant.isVideoIdCanUse(v));
        com.zaltatro.android.ringtone.net.NetInit.cancelRequest(com.zaltatro.android.ringtone.net.NetApi.get(com.zaltatro.framework.component.api.RingUrls.ringShowVideoPlayUrl + "?video_id=" + v.video_id + "&video_hash=h", new com.zaltatro.android.ringtone.model.ComCallback() {
            public void onResponse(String s) { System.out.println("SMOKE resp " + s); }
            public void onFailure(String s, int c) { System.out.println("SMOKE fail " + s + " " + c); }
        }));
        for (int k = 0; k < 100; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }
    @Test public void upload() throws Exception { run(VideoUploadActivity.class, null); }
}
