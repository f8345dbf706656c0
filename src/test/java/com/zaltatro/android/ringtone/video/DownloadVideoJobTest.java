package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zaltatro.android.ringtone.activity.DownloadVideoDetailActivity;
import com.zaltatro.android.ringtone.firstpage.video.VideoListActivity;
import com.zaltatro.android.ringtone.model.VideoConstant;
import com.zaltatro.android.ringtone.model.VideoShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.RingServer;

/**
 * Job 53: a video handed over with its sound at an address is downloaded, kept as a local ring
 * file, and opened in the video list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadVideoJobTest {

    @Test
    public void sharedVideoSoundIsDownloadedThenTheVideoOpens() throws Exception {
        RingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoShow video = new VideoShow();
        video.jump_type = VideoConstant.JUMP_VIDEO_AUDIO;
        video.content = "Shared dog";
        video.ringPath = "http://api.ring.example/stub/video?id=1007";
        Intent intent = new Intent(app, DownloadVideoDetailActivity.class).putExtra("video_show", video);
        Activity page = Robolectric.buildActivity(DownloadVideoDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 5 && !page.isFinishing(); i++) {
            VideoPages.settle();
        }

        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(6, list.getIntExtra("VIDEO_TYPE", 0));
        VideoShow opened = list.getParcelableExtra("VIDEO_INFO");
        assertTrue(new File(opened.ringPath).length() > 0);
        assertTrue(page.isFinishing());
    }
}
