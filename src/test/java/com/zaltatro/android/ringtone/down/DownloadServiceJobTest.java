/*
 * Checks that a ringtone already on disk is not downloaded a second time. The test starts the
 * local ring server, installs the download service binding and grants storage permission. It then
 * asks RingtoneSetter twice, from the collection page, to apply the same ringtone. Each request
 * gets its own recorder, and the test waits until that recorder holds a result. The first result
 * must equal the file's byte length. The second must be 100, with the file length unchanged.
 */
package com.zaltatro.android.ringtone.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.zaltatro.android.ringtone.collect.RingtoneCollectionActivity;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.RingtoneSetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.RingServer;

/**
 * Background downloads run in DownloadServiceImpl; a ringtone already downloaded is handed
 * back from its file (progress 100) instead of being fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceJobTest {

    /**
     * Builds a new Ringtone on every call with the same id, url and extension. The two requests
     * therefore share no object state, only these values.
     */
    static Ringtone ring() {
        Ringtone ring = new Ringtone();
        ring.setId("1006");
        ring.setSong("Little Star");
        ring.setUrl("http://api.ring.example/stub/audio?id=1006");
        ring.setExtName("wav");
        return ring;
    }

    static DownloadCallback recorder(final List<Integer> done) {
        return new DownloadCallback() {
            @Override public void onDownloading(Ringtone r, int progress, int size) {}
            // Only the progress value passed to onSuccess is recorded. Returning true is this
            // callback's answer to the caller.
            @Override public boolean onSuccess(Ringtone r, int progress) { done.add(progress); return true; }
            // A failure adds -1, so a failed download still ends the wait, and then the value
            // check that follows fails.
            @Override public void onFailure(Ringtone r, int progress, Exception e) { done.add(-1); }
            @Override public void onStart(Ringtone r) {}
            @Override public void onProgress(Ringtone r, int progress) {}
            @Override public void onPause(Ringtone r, int progress, int size) {}
        };
    }

    @Test
    public void downloadedRingtoneIsNotFetchedAgain() throws Exception {
        RingServer.start();
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();

        // Callbacks may arrive on another thread while the test polls, so the list is a concurrent
        // CopyOnWriteArrayList.
        final List<Integer> first = new CopyOnWriteArrayList<>();
        Ringtone ring = ring();
        RingtoneSetter.applyRingtone(page, ring, null, 0, recorder(first), false, false, false, false);
        assertTrue(SignIn.until(() -> !first.isEmpty()));
        long length = new File(ring.getFilePath()).length();
        // On a fresh download the progress reported to onSuccess equals the file's length in
        // bytes. For example, a file of 44,144 bytes must report 44144.
        assertEquals(length, (long) first.get(0));

        final List<Integer> again = new CopyOnWriteArrayList<>();
        Ringtone same = ring();
        RingtoneSetter.applyRingtone(page, same, null, 0, recorder(again), false, false, false, false);
        assertTrue(SignIn.until(() -> !again.isEmpty()));
        // On the second request the value is 100 rather than a byte count, which marks the
        // hand-back from the existing file.
        assertEquals(100, (int) again.get(0));
        // The second Ringtone resolves to a file whose length matches the first download, so the
        // file was not rewritten with different content.
        assertEquals(length, new File(same.getFilePath()).length());
    }
}
