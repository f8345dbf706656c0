package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The audio files in the app's ringtone folder are scanned into the local (made) ringtone
 * table once; a second scan adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneScannerJobTest {

    @Test
    public void scanAddsEachFileOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(StoragePaths.ringtoneDir);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File song = new File(dir, "my song.mp3");
        FileOutputStream out = new FileOutputStream(song);
        out.write(new byte[512]);
        out.close();

        List<Ringtone> added = RingtoneScanner.scanLocalRingtones(context);
        assertEquals(1, added.size());
        assertEquals("my song", added.get(0).getSong());
        assertEquals(1, RingtoneScanner.countLocalRingtones(context));

        Ringtone stored = RingtoneDao.getDownloadedRingtoneByPath(context, song.getAbsolutePath());
        assertNotNull(stored);
        assertEquals("mp3", stored.getExtName());
        assertEquals(512, stored.getSize());

        assertTrue(RingtoneScanner.scanLocalRingtones(context).isEmpty());
    }

    /** A song put in the folder after an earlier scan gets an id of its own, not the earlier song's. */
    @Test
    public void aLaterScanGivesANewFileItsOwnId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(StoragePaths.ringtoneDir);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        for (File left : dir.listFiles()) {
            if (left.isFile()) assertTrue(left.delete()); // nothing in the folder yet
        }
        File first = new File(dir, "first.mp3");
        FileOutputStream out = new FileOutputStream(first);
        out.write(new byte[512]);
        out.close();
        String firstId = RingtoneScanner.scanLocalRingtones(context).get(0).getId();

        // later the user takes that song out of the folder and puts another one in
        assertTrue(first.delete());
        Thread.sleep(1100);
        File second = new File(dir, "second.mp3");
        out = new FileOutputStream(second);
        out.write(new byte[256]);
        out.close();
        List<Ringtone> added = RingtoneScanner.scanLocalRingtones(context);
        assertEquals(1, added.size());

        assertNotEquals(firstId, added.get(0).getId());
        assertEquals(second.getAbsolutePath(), RingtoneDao.getDownloadedRingtone(context, added.get(0).getId()).getFilePath());
    }
}
