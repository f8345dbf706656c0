/*
 * Checks that RingtoneDao stores downloaded and made ringtones through the app's providers. Rows
 * are looked up by tone id for download progress and by file path for made tones, and deletion
 * goes through the path as well.
 */
package com.zaltatro.android.ringtone.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zaltatro.android.ringtone.model.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's ringtone providers (manifest authorities) keep the downloaded and the made
 * ringtones for RingtoneDao across the app's processes.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneProvidersJobTest {

    /**
     * Builds a tone with a size of 1200, which is the total that download progress below is
     * measured against.
     */
    private static Ringtone ringtone(String id, String path) {
        Ringtone r = new Ringtone();
        r.setId(id);
        r.setSong("song " + id);
        r.setSinger("singer");
        r.setFilePath(path);
        r.setExtName("mp3");
        r.setSize(1200);
        return r;
    }

    @Test
    public void downloadRowsGoThroughTheRingtoneProvider() {
        Context context = RuntimeEnvironment.getApplication();
        Ringtone r = ringtone("101", "/sdcard/MoveCall/ringtone/a.mp3");

        // Stores 300 of 1200 done with status 0. Progress reads as 300 × 100 / 1200 = 25.
        RingtoneDao.insertSong(context, r, 300, 0);
        assertEquals(25, RingtoneDao.getDownloadProgress(context, "101"));

        // The download finishes: the row is updated, not added again.
        assertEquals(1, RingtoneDao.updateSongProgress(context, r, 1200, 1));
        // After the update reports 1200 of 1200 done, progress reads 100.
        assertEquals(100, RingtoneDao.getDownloadProgress(context, "101"));
        List<Ringtone> all = RingtoneDao.listAllRingtones(context);
        // A single row proves the second write replaced the first instead of adding a duplicate.
        assertEquals(1, all.size());
        assertEquals("song 101", all.get(0).getSong());

        Ringtone loaded = ringtone("101", null);
        // Takes no context. It fills the file path and status of the given tone from the stored
        // row with the same id.
        RingtoneDao.loadDownloadInfo(loaded);
        assertEquals("/sdcard/MoveCall/ringtone/a.mp3", loaded.getFilePath());
        assertEquals(1, loaded.getStatus());

        // An id that was never stored gives -1, which keeps it apart from a stored row at 0
        // progress.
        assertEquals(-1, RingtoneDao.getDownloadProgress(context, "404"));
    }

    @Test
    public void madeRingtonesLiveInTheRingtoneProvidersTable() {
        Context context = RuntimeEnvironment.getApplication();
        Ringtone made = ringtone("m1", "/sdcard/MoveCall/make/cut.mp3");

        RingtoneDao.insertMakeRecord(context, made, 2048, 1);
        // The made tone is found again by its file path, with its id and its made flag set.
        Ringtone found = RingtoneDao.getDownloadedRingtoneByPath(context, "/sdcard/MoveCall/make/cut.mp3");
        assertNotNull(found);
        assertEquals("m1", found.getId());
        assertEquals(1, found.getIsMake());

        RingtoneDao.deleteDownloadFile(context, "/sdcard/MoveCall/make/cut.mp3");
        // Deleting by path removes the row, so the same lookup now returns null.
        assertNull(RingtoneDao.getDownloadedRingtoneByPath(context, "/sdcard/MoveCall/make/cut.mp3"));
    }
}
