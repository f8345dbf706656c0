package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.VideoSetActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.search.SearchActivity;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.RingServer;
import localserver.VideoRoutes;

/**
 * The guide opens after a call ringtone is set, on the video the app fetched at its start;
 * it opens once the video's play address is fetched (and only the first time), shows the steps, and hands
 * the video on to the set page; a video id that is no number opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGuideJobTest {

    /** Before the application starts, so that its start asks the stand-in for the guide video. */
    @BeforeClass
    public static void serverIsUp() {
        RingServer.start();
    }

    /**
     * The app's start fetches the guide video; a call ringtone set while a search result page is open (here
     * one the user made, set without a download) opens the guide on that video.
     */
    @Test
    public void callRingtoneSetOverASearchOpensTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        assertTrue(SignIn.until(() -> KGRingApplication.getMyApplication().videoShowGuide != null));
        Intent intent = new Intent(app, SearchActivity.class);
        intent.putExtra("page_type", 1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.ringtone_classify_search_edtxt)).setText("Rain on Glass");
        search.findViewById(R.id.ringtone_classify_search_button).performClick();
        SearchJobTest.settle(100);

        Ringtone made = new Ringtone();
        made.setId("made-1");
        made.setSong("My tone");
        made.setIsMake(1);
        made.setFilePath(new File(app.getFilesDir(), "my_tone.mp3").getAbsolutePath());
        RingtoneSetDialog dialog = new RingtoneSetDialog(search);
        dialog.setRingtone(made);
        dialog.show();
        dialog.findViewById(R.id.rb_call_ll).performClick();
        SearchJobTest.settle(10);
        Intent guide = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoToGuideActivity.class.getName(), guide.getComponent().getClassName());
        VideoShow video = guide.getParcelableExtra("video_data");
        assertEquals(KGRingApplication.getMyApplication().videoShowGuide.video_id, video.video_id);
        assertFalse(video.url.isEmpty());
        // the guide opens once: not again from the other result tabs, nor on the next call ringtone set
        assertNull(shadowOf(search).getNextStartedActivity());
        dialog.show();
        dialog.findViewById(R.id.rb_call_ll).performClick();
        SearchJobTest.settle(10);
        assertNull(shadowOf(search).getNextStartedActivity());
    }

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
