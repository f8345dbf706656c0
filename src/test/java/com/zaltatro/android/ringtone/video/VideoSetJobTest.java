package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

import localserver.RingServer;
import localserver.VideoRoutes;

/**
 * Job 44: a local video whose sound is already split is set as everyone's incoming-call video: it is
 * stored as the one video in use and the set page closes; the server counts the video as set once more.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSetJobTest {

    private static String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file.getAbsolutePath();
    }

    @Test
    public void localVideoIsSetForEveryone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        // the one-key permission fix done: floating window, notification access, auto start, lock screen
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener");
        PermissionStateHelper.setBootCompletedEnabled(true);
        FloatingPermissionConfig.putBoolean("lockCompletedEnabledCommonKey", true);
        RingServer.start();
        VideoShow video = new VideoShow();
        // a server video, downloaded before
        video.video_id = VideoRoutes.idOf("Mountain rain");
        int setBefore = VideoRoutes.setCount(video.video_id);
        video.content = "Mountain rain";
        video.local = 1;
        video.url = file("rain.mp4");
        video.videoPath = video.url;
        video.ringPath = file("rain.mp3");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoSetPage(caller, video, "详情页");
        Activity set = VideoPages.next(caller);

        VideoPages.tap(set, "立即设置");
        for (int i = 0; i < 10 && !set.isFinishing(); i++) {
            SearchJobTest.settle(100);
        }
        VideoShow used = VideoPathRepository.getInstance().getUsedVideo();
        assertEquals("Mountain rain", used.content);
        assertEquals(1, used.isUse);
        assertTrue(set.isFinishing());
        for (int i = 0; i < 100 && VideoRoutes.setCount(video.video_id) == setBefore; i++) {
            SearchJobTest.settle(1);
        }
        assertEquals(setBefore + 1, VideoRoutes.setCount(video.video_id));
    }
}
