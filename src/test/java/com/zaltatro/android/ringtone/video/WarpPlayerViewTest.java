/*
 * Tests WarpPlayerView on Robolectric's shadow media player, where media info or an exception is
 * registered per data source before a play, so preparing either succeeds with a known duration or
 * fails. After each play the main looper is idled 300 ms so the posted prepare and error callbacks
 * run before asserting. RecordingListener turns callbacks into strings, so one toString comparison
 * checks both which callbacks came and how many. The range test counts live "Timer-" threads
 * before and after playback to check that ranged play leaves none running.
 */
package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaltatro.video.ijk.media.SimplePlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The video player of the call show, lock screen and detail pages: a local video is prepared and
 * loops while the page shows it; a video that cannot be opened is reported to the page's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WarpPlayerViewTest {

    /**
     * Records only prepared and error callbacks, in arrival order; other callbacks keep
     * SimplePlayerListener's behaviour.
     */
    private static class RecordingListener extends SimplePlayerListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
            events.add("prepared");
        }

        @Override
        public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
            events.add("error");
            return true;
        }
    }

    @Test
    public void localVideoPlaysAndBrokenVideoIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String good = "/sdcard/MoveCall/video/good.mp4";
        String broken = "/sdcard/MoveCall/video/broken.mp4";
        // MediaInfo takes the duration and a preparation delay: 3000 ms long and prepared with no
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Setting this source as data source throws the IOException, which the player should
        // report as an error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("cannot open"));

        WarpPlayerView player = new WarpPlayerView(activity);
        activity.setContentView(player);
        RecordingListener listener = new RecordingListener();
        player.playWithListener(good, "hash", listener);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);

        // Exactly one prepared callback and no error.
        assertEquals("[prepared]", listener.events.toString());
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getDuration());

        player.pause();
        assertFalse(player.isPlaying());
        // Stopped before the same view is reused for the broken video, so the second listener sees
        // only the second play.
        player.stopPlayback();

        RecordingListener brokenListener = new RecordingListener();
        player.playWithListener(broken, "hash", brokenListener);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("[error]", brokenListener.events.toString());
        assertFalse(player.isPlaying());
    }

    /** A second range on the same player replaces the first one's position check; stopping ends it. */
    @Test
    public void aNewRangeStopsThePreviousRangeCheck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String good = "/sdcard/MoveCall/video/range.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Baseline taken before the player exists, so timer threads started elsewhere in the JVM
        // are not counted against it.
        int timers = timerThreads();
        WarpPlayerView player = new WarpPlayerView(activity);
        activity.setContentView(player);
        player.playInRange(good, "hash", 0, 3000, new RecordingListener());
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Second range on the same player while the first one still runs.
        player.playInRange(good, "hash", 0, 3000, new RecordingListener());
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        player.stopPlayback();
        // A cancelled timer's thread ends on its own shortly after, so this waits up to 50 times
        // 20 ms for the count to fall back.
        for (int i = 0; i < 50 && timerThreads() > timers; i++) Thread.sleep(20);
        assertEquals(timers, timerThreads());
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number by default; this counts the live
     * ones across the whole JVM.
     */
    private static int timerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.isAlive() && t.getName().startsWith("Timer-")) n++;
        return n;
    }
}
