/*
 * Runs the ringtone cutter on generated WAV files. The save test mounts external storage,
 * registers free space, writes a 20-second tone and registers its duration with the shadow media
 * player and metadata retriever. It then opens the cutter with an EDIT intent carrying the file
 * path and gives the waveform time to load. Next it presses save, accepts the name dialog, and
 * polls the ringtone database until a made ringtone appears, whose file must be a shorter cut of
 * the song. The refusal test writes a short WAV under an .ac3 name and waits for an AboutDialog
 * naming that format.
 */
package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.AboutDialog;
import com.zaltatro.android.ringtone.model.Ringtone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The cutter opens on a song file (EDIT intent with its path, as the song center and the
 * download page open it), reads its waveform, and "save" with the offered name cuts the selection
 * into a new file that is recorded as a made ringtone; formats it cannot edit are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CutRingtoneJobTest {

    @Test
    public void savingCutsTheSelectionIntoAMadeRingtone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks, 50000 of them free and available, so a free-space check on
        // external storage finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "song.wav");
        writeWav(song, 20);
        // the device's media framework knows the file as a playable 20 s song
        DataSource source = DataSource.toDataSource(song.getAbsolutePath());
        // MediaInfo takes the duration, 20000 ms, and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");

        // Uri.parse of a plain path gives a URI with no scheme, whose path is the file path.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getAbsolutePath()))
                .setClass(RuntimeEnvironment.getApplication(), KGMusicMakeActivity.class)
                .putExtra("songName", "Sea Breeze");
        KGMusicMakeActivity cutter = Robolectric.buildActivity(KGMusicMakeActivity.class, edit).setup().get();
        // 100 rounds of settle, each 20 ms of looper time plus a 20 ms real sleep, give background
        // work about two seconds to read the waveform before save is pressed.
        for (int i = 0; i < 100; i++) {
            settle();
        }

        cutter.findViewById(R.id.ringtone_btn_save).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertNotNull("save asks for the ringtone's name", nameDialog);
        // OK is pressed without typing, so the offered name is kept.
        nameDialog.findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();

        Ringtone made = null;
        // Polls for up to 250 rounds, about ten seconds; the inner loop keeps the last ringtone
        // the list returns.
        for (int i = 0; i < 250 && made == null; i++) {
            settle();
            for (Ringtone r : RingtoneDao.listDownloadedRingtones(cutter)) {
                made = r;
            }
        }
        assertNotNull("the cut is recorded as a made ringtone", made);
        File cut = new File(made.getFilePath());
        assertTrue(cut.isFile());
        // The cut must be larger than 512 bytes yet smaller than the 20 s source (44 header bytes
        // plus 320000 data bytes), so only a part of the song was written.
        assertTrue(cut.length() > 512 && cut.length() < song.length());
        // then the made ringtone's page opens
        assertEquals(RingtoneDetailActivity.class.getName(), shadowOf(cutter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFormatTheCutterCannotEditIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File song = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "film.ac3");
        // Valid WAV data under an .ac3 name: the test expects a refusal for the name's format even
        // though the bytes could be read.
        writeWav(song, 2);
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getAbsolutePath()))
                .setClass(RuntimeEnvironment.getApplication(), KGMusicMakeActivity.class);
        KGMusicMakeActivity cutter = Robolectric.buildActivity(KGMusicMakeActivity.class, edit).setup().get();
        Dialog alert = null;
        // Waits until the latest dialog is an AboutDialog; any other dialog shown meanwhile does
        // not end the wait.
        for (int i = 0; i < 100 && !(alert instanceof AboutDialog); i++) {
            settle();
            alert = ShadowDialog.getLatestDialog();
        }
        assertTrue(alert instanceof AboutDialog);
        // the callers hand AboutDialog the message first: it names the refused format
        assertTrue(((TextView) alert.findViewById(R.id.search_view_mEditText)).getText().toString().contains(".ac3"));
    }

    /**
     * Advances main-looper time by 20 ms and also sleeps 20 ms, so both posted UI work and
     * background threads get to run.
     */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }

    /** A 16-bit mono 8 kHz PCM WAV of the given length: a tone whose loudness rises and falls. */
    private static void writeWav(File file, int seconds) throws Exception {
        // n is the sample count: at 8000 samples per second, 20 seconds give 160000 samples and
        // 320000 data bytes.
        int rate = 8000, n = rate * seconds;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The RIFF size field is the file length minus its first 8 bytes: the 36 bytes of header
        // that follow, plus the data.
        b.write("RIFF".getBytes("US-ASCII")); le(b, 36 + n * 2, 4); b.write("WAVEfmt ".getBytes("US-ASCII"));
        // fmt chunk of size 16: PCM format 1, one channel, the sample rate, a byte rate of rate*2
        // (two bytes per mono sample), block align 2 and 16 bits per sample.
        le(b, 16, 4); le(b, 1, 2); le(b, 1, 2); le(b, rate, 4); le(b, rate * 2, 4); le(b, 2, 2); le(b, 16, 2);
        b.write("data".getBytes("US-ASCII")); le(b, n * 2, 4);
        for (int i = 0; i < n; i++) {
            // Loudness swings between 1000 and 7000 over a two-second period (sin of i·π/rate),
            // giving the waveform peaks and dips; a 440 Hz sine is scaled by it.
            double loud = 4000 + 3000 * Math.sin(i * Math.PI / rate);
            le(b, (int) (Math.sin(2 * Math.PI * 440 * i / rate) * loud), 2);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.toByteArray());
        }
    }

    /**
     * Writes the low "bytes" bytes of v, least significant first, as WAV requires; higher bits are
     * dropped, so a negative sample written with 2 bytes becomes its 16-bit two's-complement form.
     */
    private static void le(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b.write((v >> (8 * i)) & 0xff);
        }
    }
}
