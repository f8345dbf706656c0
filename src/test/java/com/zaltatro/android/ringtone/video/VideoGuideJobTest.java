package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.ringtone.activity.VideoSetActivity;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.search.SearchJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.RingServer;
import localserver.VideoRoutes;

/**
 * Job 52: the guide opens once the video's play address is fetched, shows the steps, and hands the
 * video on to the set page; a video id that is no number opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGuideJobTest {

    @Test
    public void guideShowsStepsAndHandsTheVideoToTheSetPage() throws Exception {
        RingServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoShow video = new VideoShow();
        video.video_id = VideoRoutes.idOf("Dancing dog");
        video.video_hash = "h3";
        VideoHelper.requestVideoUrl(caller, video);
        SearchJobTest.settle(100);
        Activity guide = VideoPages.next(caller);
        assertTrue(guide instanceof VideoToGuideActivity);
        assertTrue(VideoPages.shows(guide, "如何设置视频铃声"));

        VideoPages.tap(guide, "立即设置");
        Intent set = shadowOf(guide).getNextStartedActivity();
        assertEquals(VideoSetActivity.class.getName(), set.getComponent().getClassName());
        VideoShow handed = set.getParcelableExtra("video_data");
        assertEquals(video.video_id, handed.video_id);
        assertFalse(handed.url.isEmpty());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void videoIdThatIsNoNumberOpensNoGuide() throws Exception {
        RingServer.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoShow video = new VideoShow();
        video.video_id = "ad-1";
        video.video_hash = "h";
        VideoHelper.requestVideoUrl(caller, video);
        SearchJobTest.settle(100);
        assertEquals(null, shadowOf(caller).getNextStartedActivity());
    }
}
