/*
 * Robolectric tests of playback helpers. The first test calls MediaConverterManager's error and
 * completion callbacks directly and records which IConvertListener methods each one reaches. The
 * second test builds a VolumeFader on the main looper around a stub player whose setVolume hook,
 * on the first volume of 0, starts a second fade from another thread. It then checks that both
 * fades report an end and neither reports a cancel. Events are collected in a list, in order, and
 * compared as a whole.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.android.ringtone.kgplayback.BasePlayer;
import com.zaltatro.android.ringtone.kgplayback.IConvertListener;
import com.zaltatro.android.ringtone.kgplayback.VolumeFader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cutter converts a song in the playback service and waits for the converter's result on its
 * IConvertListener: an error must arrive as an error and a completion as the finish. The players'
 * volume fader must run a fade asked for while the previous one ends, and report its end.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaConverterManagerTest {

    @Test
    public void converterErrorAndCompletionReachTheirCallbacks() {
        final List<String> events = new ArrayList<String>();
        MediaConverterManager manager = new MediaConverterManager();
        manager.setCallback(new IConvertListener.ConvertListenerStub() {
            @Override
            public void onConvertStart() {
                events.add("start");
            }

            @Override
            public void onConvertProgress(int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onConvertFinish() {
                events.add("finish");
            }

            @Override
            public void onConvertError(int what, int extra) {
                events.add("error " + what + " " + extra);
            }
        });

        // The player argument is null, so the manager must pass on what and extra without touching
        // it: 3 and 9 must arrive as "error 3 9".
        manager.onError(null, 3, 9);
        manager.onCompletion(null);

        // Only these two events may appear: no start or progress, and nothing extra after the
        // error.
        assertEquals(Arrays.asList("error 3 9", "finish"), events);
    }

    @Test
    public void aFadeAskedForWhileTheLastStepEndsStillRunsAndEnds() throws Exception {
        final List<String> events = new ArrayList<String>();
        // One-element arrays let the anonymous classes below set and read the fader and the
        // thread.
        final VolumeFader[] fader = new VolumeFader[1];
        final Thread[] other = new Thread[1];
        VolumeFader.FadeCallback fadeOut = new VolumeFader.FadeCallback() {
            @Override
            public void onFadeEnd() {
                events.add("fade out ended");
            }

            @Override
            public void onFadeCancelled() {
                events.add("fade out cancelled");
            }
        };
        final VolumeFader.FadeCallback fadeIn = new VolumeFader.FadeCallback() {
            @Override
            public void onFadeEnd() {
                events.add("fade in ended");
            }

            @Override
            public void onFadeCancelled() {
                events.add("fade in cancelled");
            }
        };
        BasePlayer player = new BasePlayer() {
            @Override
            public void setVolume(float volume) {
                // the fade-out's last step: another thread asks for a fade-in at this moment
                if (volume == 0f && other[0] == null) {
                    other[0] = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            fader[0].fadeWithCallback(1, fadeIn);
                        }
                    });
                    other[0].start();
                    try {
                        // join(300) holds the fader's step open while the other thread asks for
                        // the new fade, and bounds the wait so a blocked request cannot hang the
                        // test.
                        other[0].join(300);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override public void start() { }
            @Override public int getState() { return 0; }
            @Override public boolean isPlaying() { return false; }
            @Override public void seekTo(int msec) { }
            @Override public int getCurrentPosition() { return 0; }
            @Override protected void detachListeners() { }
            @Override protected void attachListeners() { }
        };
        // The fader runs on the main looper, so its steps advance only when the test idles that
        // looper.
        fader[0] = new VolumeFader(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), player);

        // Starts the fade that reports through fadeOut. Its steps, and the volume-0 hook, run
        // inside the idle below.
        fader[0].fadeWithCallback(2, fadeOut);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits for the other thread to finish asking for its fade before the looper is idled
        // again.
        other[0].join();
        // A second idle runs whatever that late request posted, so the new fade can reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Both fades end in this order, and neither callback reports a cancel.
        assertEquals(Arrays.asList("fade out ended", "fade in ended"), events);
    }
}
