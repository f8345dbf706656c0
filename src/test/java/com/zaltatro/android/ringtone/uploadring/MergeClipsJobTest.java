/*
 * Drives the mash-up maker with two generated WAV songs and follows the result through saving and
 * upload. The first test starts the merge page with the RINGLIST extra and polls until both clips
 * are listed. It then taps make, reads the ringtone handed to the upload page, and compares its
 * file with what the upload host stored and what the user's DIY list reports. The second test only
 * checks that a detail page's serial button opens the maker with one ringtone. The song helper
 * writes each WAV file and registers its length with the media player shadow.
 */
package com.zaltatro.android.ringtone.uploadring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.RingtoneDetailActivity;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.firstpage.community.RingtoneDetailJobTest;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.model.MakeMusic;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.Calls;
import com.zaltatro.android.ringtone.space.SignIn;
import com.sing.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The song center's "next" hands the picked songs (RINGLIST) to the merge page, which loads
 * each clip and lists them for the mash-up, then joins them into one ringtone, saves it and hands it to
 * the upload page, which uploads it; a ringtone's detail page opens the same maker.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeClipsJobTest {

    @Test
    public void pickedClipsAreJoinedIntoOneRingtoneAndUploaded() throws Exception {
        String me = SignIn.as("13900000033");
        // The maker reads and writes the song files on external storage, so both permissions and a
        // mounted state are set before the page starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<MakeMusic> picked = new ArrayList<>();
        picked.add(MakeMusic.ringtoneToMakeMusi(song("Rain on Glass")));
        picked.add(MakeMusic.ringtoneToMakeMusi(song("Blue Hills")));
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MakeMusicActivity.class)
                .putParcelableArrayListExtra("RINGLIST", picked);
        MakeMusicActivity page = Robolectric.buildActivity(MakeMusicActivity.class, next).setup().get();

        RecyclerView list = ((PullRefreshLoadRecyclerViewFor5sing) page.findViewById(R.id.com_msg_recyclerview)).getRecyclerView();
        // The clips load off the main thread: up to 250 rounds of running 20 ms of main-looper
        // work and sleeping 20 ms, about 10 s in all, until the adapter lists both.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());

        // "make": the clips are joined into one ringtone, saved as a made ringtone, which goes on to the upload page
        page.findViewById(R.id.make_music_compositional).performClick();
        // Runs the work the make tap posted, so the upload page's start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent upload = shadowOf(page).getNextStartedActivity();
        assertEquals(DiyToUploadActivity.class.getName(), upload.getComponent().getClassName());
        Ringtone made = (Ringtone) upload.getSerializableExtra("RINGTONG");
        assertEquals("Rain on Glass串烧", made.getSong());
        assertNotNull(made.getId());
        assertTrue(made.getDuration() > 0);
        byte[] merged = Files.readAllBytes(new File(made.getFilePath()).toPath());
        // the joined clips are WAV data, and the saved ringtone says so
        assertEquals("RIFF", new String(merged, 0, 4, "US-ASCII"));
        assertEquals("wav", made.getExtName());
        assertTrue(made.getFilePath().endsWith(".wav"));
        assertEquals(1, RingtoneDao.isDownloaded(made));
        // each clip gives its loudest part, about 2 s of its 4 (32,000 bytes at 8 kHz): both are in
        assertTrue(merged.length - 44 > 48000 && merged.length - 44 <= 128000);

        // the upload page uploads it: the uploader's DIY list holds it, with the merged file's bytes
        UploadDiyJobTest.uploadWithCover(UploadDiyJobTest.open(upload));
        JSONArray diy = new JSONObject(Calls.api(l -> RingApi.getInstance().requestUserDiyRings(me, 1, 0, 20, l, new HttpError(0))))
                .getJSONObject("response").getJSONArray("list");
        assertEquals(1, diy.length());
        assertEquals("Rain on Glass串烧", diy.getJSONObject(0).getString("ringName"));
        assertEquals("wav", diy.getJSONObject(0).getString("ext"));
        assertEquals("" + made.getDuration(), diy.getJSONObject(0).getString("duration"));
        // The url's name parameter is the name the host stored the upload under, so the host's
        // bytes can be compared with the merged file.
        String file = Uri.parse(diy.getJSONObject(0).getString("url")).getQueryParameter("name");
        assertArrayEquals(merged, localserver.VideoRoutes.uploaded(file));
    }

    @Test
    public void theDetailPageOpensTheMashUpMaker() throws Exception {
        Ringtone ringtone = new Ringtone();
        ringtone.setId("1001");
        ringtone.setSong("Morning Bell");
        RingtoneDetailActivity detail = RingtoneDetailJobTest.openDetail(ringtone);
        detail.findViewById(R.id.ring_community_open_serial).performClick();
        Intent maker = shadowOf(detail).getNextStartedActivity();
        assertEquals(MakeMusicActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals(1, maker.getParcelableArrayListExtra("RINGLIST").size());
    }

    /** A downloaded song: a short 16-bit PCM WAV file on the device, growing louder each second. */
    private static Ringtone song(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".wav");
        // Four seconds of samples at 8 kHz, two bytes each, so the data part is 64,000 bytes after
        // the 44-byte header.
        int n = 8000 * 4;
        byte[] wav = new byte[44 + n * 2];
        byte[] head = ("RIFF????WAVEfmt ").getBytes("US-ASCII");
        System.arraycopy(head, 0, wav, 0, head.length);
        int[] fmt = {16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x80, 0x3e, 0, 0, 2, 0, 16, 0};
        for (int i = 0; i < fmt.length; i++) wav[16 + i] = (byte) fmt[i];
        System.arraycopy("data".getBytes("US-ASCII"), 0, wav, 36, 4);
        // Writes the data size little-endian; 64,000 is 0x00FA00, which fits in three bytes, so
        // byte 43 stays zero.
        wav[40] = (byte) (n * 2); wav[41] = (byte) ((n * 2) >> 8); wav[42] = (byte) ((n * 2) >> 16);
        for (int i = 0; i < n; i++) {
            // i % 8000 ramps the amplitude from 0 up to 7,999 within each second and drops back to
            // 0 at the next, so every sample stays inside the 16-bit range.
            int v = (int) (Math.sin(i * 0.3) * (i % 8000));
            wav[44 + 2 * i] = (byte) v;
            wav[45 + 2 * i] = (byte) (v >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav);
        }
        // Registers a 4000 ms duration with no preparation delay for this path, so a player opened
        // on the file reports the clip's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Ringtone ringtone = new Ringtone();
        ringtone.setSong(name);
        ringtone.setFilePath(file.getAbsolutePath());
        // Seconds, matching the 4000 ms given to the media player shadow and the 4 s of samples
        // written above.
        ringtone.setDuration(4);
        return ringtone;
    }
}
