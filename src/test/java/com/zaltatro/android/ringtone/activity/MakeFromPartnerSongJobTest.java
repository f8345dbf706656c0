/*
 * Builds DownloadMakeFileActivity directly, with the partner extras the main page would forward,
 * then polls the main looper every 20 ms for up to 250 rounds. A downloadable URL must lead to an
 * EDIT intent for the cutter whose data path is a RIFF file and whose songName is the handed-over
 * name, and the download page must finish. A URL with no song behind it must leave an AskDialog
 * showing and no started activity. open, used by both tests, starts the ring server and grants
 * storage permissions first.
 */
package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.ringtone.dialog.AskDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

/**
 * A partner app hands over a song (nav_page_to, song_url, ...); the main page forwards it to
 * DownloadMakeFileActivity, which downloads the song from the server and opens the cutter on the file;
 * a song that cannot be downloaded leaves the user a retry dialog instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeFromPartnerSongJobTest {

    @Test
    public void downloadsTheHandedOverSongAndOpensTheCutter() throws Exception {
        DownloadMakeFileActivity page = open("http://api.ring.example/stub/audio?id=1003");

        Intent cutter = null;
        // Ends on the first started intent, or after about five seconds of sleeps.
        for (int i = 0; i < 250 && cutter == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            cutter = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull("the cutter opens once the song is downloaded", cutter);
        assertEquals(KGMusicMakeActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, cutter.getAction());
        assertEquals("City Lights", cutter.getStringExtra("songName"));
        File song = new File(cutter.getData().getPath());
        assertTrue(song.isFile());
        // Reads the first four bytes; a file that starts with the RIFF tag holds WAV data rather
        // than an empty or text body.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(song)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedDownloadOffersARetryInsteadOfTheCutter() throws Exception {
        DownloadMakeFileActivity page = open("http://api.ring.example/stub/no-such-song.mp3");
        Dialog dialog = null;
        for (int i = 0; i < 250 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof AskDialog && dialog.isShowing());
        // Checked once the retry dialog is showing: by then no activity has been started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private static DownloadMakeFileActivity open(String songUrl) {
        localserver.RingServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extras are collected in a bare intent first and then copied onto the intent for the
        // download page.
        Intent extras = new Intent()
                .putExtra("nav_page_to", "kg_make")
                .putExtra("song_url", songUrl)
                .putExtra("song_name", "City Lights")
                .putExtra("singer_name", "Lin Yue")
                .putExtra("source_type", "ktv");
        // KGMainActivity forwards the extras as they came (see its nav_page_to branch)
        Intent next = new Intent(RuntimeEnvironment.getApplication(), DownloadMakeFileActivity.class).putExtras(extras);
        return Robolectric.buildActivity(DownloadMakeFileActivity.class, next).setup().get();
    }
}
