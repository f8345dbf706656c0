/*
 * Drives the video set page under Robolectric: each test opens it from a bare caller activity
 * through PageNavigator and builds the started page with VideoPages.next, so every page runs as
 * the system would start it. permissionsGiven grants the permissions and switches the set page
 * asks about before any page opens, and setAndWait taps the set text and waits for the page to
 * finish. Results are read back afterwards from VideoPathRepository, RingtonePrefs,
 * ContactRepository and the local server's counts. The first two tests start RingServer before
 * opening pages, so the server count and the download path can be checked.
 */
package com.zaltatro.android.ringtone.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ProviderInfo;
import android.media.MediaFormat;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.ContactListActivity;
import com.zaltatro.android.ringtone.database.repository.ContactRepository;
import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.FloatingPermissionConfig;
import com.zaltatro.android.ringtone.search.SearchJobTest;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.vshow.VideoShowServiceJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import localserver.RingServer;
import localserver.VideoRoutes;

/**
 * A local video whose sound is already split is set as everyone's incoming-call video: it is
 * stored as the one video in use and the set page closes; the server counts the video as set once more.
 * A video not split yet is split into its picture and its sound, which becomes the ringtone; a video set
 * for a chosen contact is kept with the contact's number.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSetJobTest {

    /**
     * Writes four bytes to a file of this name in the app's files directory and returns its
     * absolute path; a second call with the same name overwrites the file with the same bytes.
     */
    private static String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file.getAbsolutePath();
    }

    /** The permissions the set page asks for, and the one-key permission fix done. */
    private static Application permissionsGiven() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application answers permission checks with granted for each of these, so no
        // runtime permission request has to be answered.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_SETTINGS);
        // the one-key permission fix done: floating window, notification access, auto start, lock screen
        ShadowSettings.setCanDrawOverlays(true);
        // Notification access is read from this secure setting as a list of package/component
        // entries; one entry with the app's own package name marks access as given.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener");
        // Auto start and the lock-screen flag are set directly in the app's own stores.
        PermissionStateHelper.setBootCompletedEnabled(true);
        FloatingPermissionConfig.putBoolean("lockCompletedEnabledCommonKey", true);
        return app;
    }

    /**
     * Polls at most 10 rounds and stops as soon as the page is finishing; it does not fail if the
     * page stays open, so callers assert isFinishing themselves.
     */
    private static void setAndWait(Activity set) throws Exception {
        // VideoPages.tap also scrolls lists and climbs to the nearest parent with a click
        // listener, so the exact clickable view does not need to be known.
        VideoPages.tap(set, "立即设置");
        for (int i = 0; i < 10 && !set.isFinishing(); i++) {
            SearchJobTest.settle(100);
        }
    }

    /**
     * Local video with both ringPath and videoPath filled in, so the set job has an already split
     * video and nothing to download.
     */
    @Test
    public void localVideoIsSetForEveryone() throws Exception {
        Application app = permissionsGiven();
        RingServer.start();
        VideoShow video = new VideoShow();
        // a server video, downloaded before
        video.video_id = VideoRoutes.idOf("Mountain rain");
        // Read before the set so the final check is one more than this value, whatever earlier
        // tests did to the same server entry.
        int setBefore = VideoRoutes.setCount(video.video_id);
        video.content = "Mountain rain";
        video.local = 1;
        video.url = file("rain.mp4");
        video.videoPath = video.url;
        video.ringPath = file("rain.mp3");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The label string is passed on with the video as the page source.
        PageNavigator.openVideoSetPage(caller, video, "详情页");
        Activity set = VideoPages.next(caller);

        setAndWait(set);
        // The stored video in use must be this one and marked as used (isUse 1).
        VideoShow used = VideoPathRepository.getInstance().getUsedVideo();
        assertEquals("Mountain rain", used.content);
        assertEquals(1, used.isUse);
        assertTrue(set.isFinishing());
        // The count changes asynchronously after the page closes, so it is polled up to 100
        // settles until it differs; with setBefore 3 the loop waits for a change and the assert
        // then expects exactly 4, so two reports would fail too.
        for (int i = 0; i < 100 && VideoRoutes.setCount(video.video_id) == setBefore; i++) {
            SearchJobTest.settle(1);
        }
        assertEquals(setBefore + 1, VideoRoutes.setCount(video.video_id));
    }

    /**
     * A video set from its detail page is downloaded and split: its sound becomes the phone's ringtone (the .mp3),
     * its picture the call video (the .ring).
     */
    @Test
    public void videoIsSplitAndItsSoundBecomesTheRingtone() throws Exception {
        Application app = permissionsGiven();
        RingServer.start();
        // the downloaded file's picture and sound tracks, as a device's extractor reads them
        DataSource downloaded = DataSource.toDataSource(new File(StoragePaths.VIDEO_PATH, "ring_" + VideoRoutes.idOf("Dancing dog") + ".mp4").getAbsolutePath());
        // The picture and sound tracks differ in length and bytes, so each file's contents show
        // which track it received.
        byte[] picture = {1, 2, 3}, sound = {4, 5, 6, 7, 8};
        // The tracks are registered on the shadow extractor for the path the download is expected
        // at, ring_<id>.mp4 under StoragePaths.VIDEO_PATH; a download saved elsewhere would be
        // read with no tracks.
        ShadowMediaExtractor.addTrack(downloaded, MediaFormat.createVideoFormat("video/avc", 320, 240), picture);
        ShadowMediaExtractor.addTrack(downloaded, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), sound);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts from the list page so the video is picked the way a user would: list, then
        // detail, then set page.
        PageNavigator.openVideoListPage(caller, 0, "首页");
        Activity home = VideoPages.next(caller);
        VideoPages.tap(home, "Dancing dog");
        Activity detail = VideoPages.next(home);
        VideoPages.tap(detail, "设为来电视频");
        Activity set = VideoPages.next(detail);

        setAndWait(set);
        assertTrue(set.isFinishing());
        Ringtone ringtone = RingtonePrefs.getCallRingtone(app);
        // The ringtone file must hold exactly the five sound bytes, not the picture or the whole
        // download.
        assertArrayEquals(sound, Files.readAllBytes(new File(ringtone.getFilePath()).toPath()));
        VideoShow used = VideoPathRepository.getInstance().getUsedVideo();
        // The call video is the split picture file, ending in .ring and holding only the picture
        // bytes.
        assertTrue(used.videoPath.endsWith(".ring"));
        assertArrayEquals(picture, Files.readAllBytes(new File(used.videoPath).toPath()));
    }

    /** Set for a contact chosen in the phone book: the call show knows the contact by number. */
    @Test
    public void videoIsSetForAChosenContactWithTheirNumber() throws Exception {
        permissionsGiven();
        // Registers the test phone book under the contacts authority, so contact queries made by
        // the pages reach it.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(VideoShowServiceJobTest.PhoneBook.class).create(info);
        VideoShow video = new VideoShow();
        video.video_id = "20002";
        video.content = "Snow";
        video.local = 1;
        video.url = file("snow.mp4");
        video.videoPath = video.url;
        video.ringPath = file("snow.mp3");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PageNavigator.openVideoSetPage(caller, video, "详情页");
        Activity set = VideoPages.next(caller);

        // Opens the choice dialog; the latest dialog is then taken from ShadowDialog.
        set.findViewById(R.id.select_people).performClick();
        Dialog who = ShadowDialog.getLatestDialog();
        RecyclerView items = (RecyclerView) who.findViewById(R.id.choose_list);
        // A RecyclerView has no child rows until it is measured and laid out; a 480x400 layout
        // creates the rows so getChildAt(1) is the second row shown.
        items.measure(0, 0);
        items.layout(0, 0, 480, 400);
        // The second row leads to the contact list page, which is started from the set page.
        items.getChildAt(1).performClick();
        ContactListActivity contacts = (ContactListActivity) VideoPages.next(set);
        ListView list = (ListView) contacts.findViewById(R.id.mListView);
        // Picks the list's first item by position; no row view is needed for performItemClick.
        list.performItemClick(null, 0, 0);
        contacts.findViewById(R.id.contact_setting).performClick();
        SearchJobTest.settle(10);
        // After the contact page confirms, the set page's label shows one chosen contact.
        assertTrue(VideoPages.shows(set, "指定1人"));

        setAndWait(set);
        // The contact saved by the set is found under the key "7" and carries the video's name and
        // the contact's number.
        RingtoneContact saved = ContactRepository.getInstance().getContact("7");
        assertEquals("Snow", saved.video_name);
        assertEquals("13800000045", saved.phone);
    }
}
