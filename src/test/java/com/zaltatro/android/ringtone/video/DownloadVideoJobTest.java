/*
 * Follows a partner app's hand-over across three activities. WecomeActivity is built with the
 * "kg_*" extras, the intent it starts builds KGMainActivity, and the intent that one starts must
 * open DownloadVideoDetailActivity. That page fetches the sound at kg_ring_path from the local
 * ring server, starts VideoListActivity and finishes; the test settles until it finishes and then
 * checks the list intent, the downloaded file and the DownloadDao record keyed by the same
 * address.
 */
package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.activity.DownloadVideoDetailActivity;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.WecomeActivity;
import com.zaltatro.android.ringtone.database.DownloadDao;
import com.zaltatro.android.ringtone.down.DownloadManager;
import com.zaltatro.android.ringtone.firstpage.video.VideoListActivity;
import com.zaltatro.android.ringtone.model.VideoConstant;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.RingServer;

/**
 * A video a partner app hands over (through the launcher and the main screen) with its sound at
 * an address is downloaded, kept as a local ring
 * file and in the download records, and opened in the video list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadVideoJobTest {

    @Test
    public void sharedVideoSoundIsDownloadedThenTheVideoOpens() throws Exception {
        RingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        // The secret-agreement flag is stored as accepted before the launcher is built, so the
        // launcher starts from the agreed state.
        CommonPrefs.saveBoolean(app, PrefKeys.ringTongSecretAgree450Key, true);
        // Every extra is passed as a string, the jump type included, with kg_ring_path naming the
        // local server's stub video route for id 1007.
        Intent handOver = new Intent(app, WecomeActivity.class).putExtra("kg_from_type", "2")
                .putExtra("kg_jump_type", String.valueOf(VideoConstant.JUMP_VIDEO_AUDIO)).putExtra("kg_video_name", "Shared dog")
                .putExtra("kg_ring_path", "http://api.ring.example/stub/video?id=1007");
        // The launcher's next started intent is the main screen's, which is built from it so the
        // hand-over extras travel on.
        Intent main = shadowOf(Robolectric.buildActivity(WecomeActivity.class, handOver).setup().get()).getNextStartedActivity();
        Intent intent = shadowOf(Robolectric.buildActivity(KGMainActivity.class, main).setup().get()).getNextStartedActivity();
        assertEquals(DownloadVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(DownloadVideoDetailActivity.class, intent).setup().get();
        // At most five rounds of settle(100), stopping early once the page finishes after starting
        // the list.
        for (int i = 0; i < 5 && !page.isFinishing(); i++) {
            SearchJobTest.settle(100);
        }

        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
        // The default 0 of getIntExtra would show the type extra was missing, so reading 6 proves
        // the page set it.
        assertEquals(6, list.getIntExtra("VIDEO_TYPE", 0));
        VideoShow opened = list.getParcelableExtra("VIDEO_INFO");
        // The VideoShow's ringPath names the downloaded file, which must be non-empty.
        assertTrue(new File(opened.ringPath).length() > 0);
        // the finished download is recorded in the app's download table
        assertEquals(DownloadManager.STATE_SUCCEEDED, DownloadDao.getInstance().queryAll("key = ?", new String[]{handOver.getStringExtra("kg_ring_path")}, null).get(0).getState());
        // Only after starting the list does the page finish itself, so this holds only if the
        // whole download path ran.
        assertTrue(page.isFinishing());
    }
}
