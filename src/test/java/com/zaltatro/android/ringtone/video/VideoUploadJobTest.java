package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.crypto.digest.md5.FileHashUtils;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.video.upload.VideoUploadActivity;
import com.zaltatro.sourcemix.entity.VideoPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import localserver.RingServer;
import localserver.VideoRoutes;

/**
 * A made photo video is published with its title and a tag; the upload goes to the upload
 * host, the video is added and its detail page opens. The published video plays the uploaded file, with
 * its hash, its length in milliseconds and the uploaded cover.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadJobTest {

    @Test
    public void madeVideoIsPublishedAndItsDetailOpens() throws Exception {
        SignIn.as("13900000049");
        DownloadServiceBinding.install();
        VideoPhoto photo = new VideoPhoto();
        photo.photoPaths = java.util.Arrays.asList("DCIM/beach.jpg", "DCIM/hill.jpg");  // as the preview page hands it on
        for (String path : new String[]{photo.videoPath, photo.videoCover, photo.videoWebp}) {
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), ("made " + path).getBytes());
        }
        photo.isComplete = true;
        byte[] made = Files.readAllBytes(new File(photo.videoPath).toPath());
        String md5 = FileHashUtils.computeMd5(new File(photo.videoPath));
        // the made video is 15 s long
        ShadowMediaMetadataRetriever.addMetadata(photo.videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoUploadWithPhoto(caller, photo, 1);
        Activity page = VideoPages.next(caller);

        ((EditText) page.findViewById(R.id.upload_to_name)).setText("Beach days");
        page.findViewById(R.id.save_video).performClick();          // don't keep a watermarked copy
        page.findViewById(R.id.video_to_rl).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        SearchJobTest.settle(100);
        View tag = VideoPages.find(tags.getWindow().getDecorView(), "Scenery");
        while (!tag.hasOnClickListeners()) {
            tag = (View) tag.getParent();
        }
        tag.performClick();
        tags.findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        page.findViewById(R.id.upload_diy).performClick();
        SearchJobTest.settle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();  // first upload: the agreement
        waitWithClock();

        Intent detail = shadowOf(page).getNextStartedActivity();
        assertNotNull(detail);
        VideoShow shown = (VideoShow) detail.getParcelableExtra("VIDEO_INFO");
        assertEquals("Beach days", shown.content);
        // the upload host keeps the made video (the page uploads it without a suffix), and the video plays it
        assertArrayEquals(made, VideoRoutes.uploaded(md5 + "."));
        assertTrue(shown.url, shown.url.endsWith("/stub/file?name=" + md5 + "."));
        assertEquals(md5, shown.video_hash);
        assertEquals(15000, shown.duration);
        assertTrue("the uploaded cover", shown.cover_url.contains("/stub/file?name="));
        // published, the local copy goes
        assertFalse(new File(photo.videoPath).exists());
    }

    /** Turning the phone on the upload page keeps the title typed so far. */
    @Test
    public void typedTitleSurvivesTurningThePhone() throws Exception {
        DownloadServiceBinding.install();
        VideoPhoto photo = madePhoto();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoUploadWithPhoto(caller, photo, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<VideoUploadActivity> page = Robolectric.buildActivity(VideoUploadActivity.class, intent).setup();
        ((EditText) page.get().findViewById(R.id.upload_to_name)).setText("Beach days");

        page.recreate();
        SearchJobTest.settle(10);
        assertEquals("Beach days", ((EditText) page.get().findViewById(R.id.upload_to_name)).getText().toString());
    }

    /** Offline, the tag sheet lists the tags kept from the last visit once, though both of the page's requests fail. */
    @Test
    public void offlineTagSheetListsTheKeptTagsOnce() throws Exception {
        SignIn.as("13900000050");
        DownloadServiceBinding.install();
        VideoPhoto photo = madePhoto();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoUploadWithPhoto(caller, photo, 1);
        VideoPages.next(caller).finish();       // online: the page keeps the tags it got
        SearchJobTest.serverOutOfReach();
        try {
            PageNavigator.openVideoUploadWithPhoto(caller, photo, 1);
            Activity page = VideoPages.next(caller);
            page.findViewById(R.id.video_to_rl).performClick();
            RecyclerView groups = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.upload_recyclerview);
            assertEquals("one group of tags", 1, groups.getAdapter().getItemCount());
        } finally {
            RingServer.start();
        }
    }

    /** A photo video of two pictures, made: its video, cover and animated cover are on disk. */
    private static VideoPhoto madePhoto() throws Exception {
        VideoPhoto photo = new VideoPhoto();
        photo.photoPaths = java.util.Arrays.asList("DCIM/beach.jpg", "DCIM/hill.jpg");
        for (String path : new String[]{photo.videoPath, photo.videoCover, photo.videoWebp}) {
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), ("made " + path).getBytes());
        }
        photo.isComplete = true;
        return photo;
    }

    /** Lets posted-with-delay steps run: the main looper's clock moves on while the workers work. */
    private static void waitWithClock() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
