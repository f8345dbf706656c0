/*
 * Drives the call-show service through two screen-on broadcasts and checks what each one opens.
 * The first comes before any lock-screen video is chosen and must start no activity. After
 * VideoUseRepository records a used video, the second must start LockScreenActivity,
 * single-instance, with that video under "video_show". Building the activity from that same intent
 * then checks its static isShowing flag and the label it displays.
 */
package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zaltatro.android.ringtone.database.repository.VideoUseRepository;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.video.lockscreen.LockScreenActivity;
import com.zaltatro.android.ringtone.vshow.service.VideoShowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

/**
 * With a lock-screen video in use, the call-show service opens the video lock screen when
 * the screen turns on, marking the video in use; without one it opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {

    @Test
    public void screenOnOpensTheLockScreenVideo() throws Exception {
        RingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created before either broadcast, so the screen-on events below arrive
        // while it exists.
        Robolectric.buildService(VideoShowService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        SearchJobTest.settle(100);
        // getNextStartedActivity removes what it returns from the queue, so null here means
        // nothing was started without a used video.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        VideoShow video = new VideoShow();
        video.video_id = "5";
        video.content = "Mountain rain";
        video.url = "http://api.ring.example/stub/video?id=1002";
        VideoUseRepository.getInstance().setUsedVideo(video, null);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        SearchJobTest.settle(100);
        // This takes the activity started by the second broadcast only, because the first started
        // none.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        // each screen event goes to the one lock page, not a new one on top
        assertEquals(ActivityInfo.LAUNCH_SINGLE_INSTANCE, app.getPackageManager().resolveActivity(lock, 0).activityInfo.launchMode);
        VideoShow shown = lock.getParcelableExtra("video_show");
        assertEquals("Mountain rain", shown.content);

        // Building from the received intent gives the page the same "video_show" extra the service
        // put in.
        Activity page = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        SearchJobTest.settle(100);
        assertTrue(LockScreenActivity.isShowing);
        assertTrue(VideoPages.shows(page, "当前锁屏"));
    }
}
