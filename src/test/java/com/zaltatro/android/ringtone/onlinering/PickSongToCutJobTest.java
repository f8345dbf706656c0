/*
 * Drives the song center opened with MAKE_MUSIC_ONE 1 against the local RingServer. It polls until
 * the list shows "Little Star", taps that row's download button, and waits for status 1 and a file
 * on disk. It then taps the same button again and expects KGMusicMakeActivity to start with the
 * downloaded file as its data. Storage permissions are granted and DownloadServiceBinding is
 * installed before the activity is built, so the download can run. Each wait calls
 * SearchJobTest.settle(1) once per round, and its round limit (250, 300, 100) turns a stalled step
 * into an assertion failure instead of a hang.
 */
package com.zaltatro.android.ringtone.onlinering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMusicMakeActivity;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.view.DownloadProgressButton;
import com.zaltatro.android.ringtone.search.SearchJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The tools page's "cut a ringtone" opens the song center in cut mode (MAKE_MUSIC_ONE 1); its
 * all-songs page lists the server's recommended songs; the user downloads one and taps it again to
 * open the cutter on the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class PickSongToCutJobTest {

    @Test
    public void downloadedSongOpensTheCutter() throws Exception {
        localserver.RingServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DownloadServiceBinding.install();
        Intent make = new Intent(RuntimeEnvironment.getApplication(), KGRingCenterActivity.class).putExtra("MAKE_MUSIC_ONE", 1);
        KGRingCenterActivity center = Robolectric.buildActivity(KGRingCenterActivity.class, make).setup().get();

        // the recommend list is the server's last category (kids): Little Star, Spring Song
        ListView list = (ListView) center.findViewById(R.id.common_listView);
        Ringtone song = null;
        // The list fills only after the server answers, so the song is searched for again after
        // each settle, for up to 250 rounds.
        for (int i = 0; i < 250 && song == null; i++) {
            SearchJobTest.settle(1);
            song = find(list, "Little Star");
        }
        assertNotNull("the all-songs page lists the server's songs", song);

        downloadButton(list, song).performClick();
        // Status 1, together with an existing file, is what this test requires once the download
        // has finished.
        for (int i = 0; i < 300 && song.getStatus() != 1; i++) {
            SearchJobTest.settle(1);
        }
        assertEquals(1, song.getStatus());
        assertTrue(new File(song.getFilePath()).isFile());

        // With the song now downloaded, the same button is expected to start the cutter instead of
        // downloading again.
        downloadButton(list, song).performClick();
        Intent cutter = null;
        for (int i = 0; i < 100 && cutter == null; i++) {
            SearchJobTest.settle(1);
            cutter = shadowOf(center).getNextStartedActivity();
        }
        assertNotNull(cutter);
        assertEquals(KGMusicMakeActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(song.getFilePath(), cutter.getData().getPath());
    }

    /**
     * Skips items that are not Ringtone objects and returns the first whose song name matches, or
     * null when the adapter is not set yet or no item matches.
     */
    private static Ringtone find(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Ringtone && name.equals(((Ringtone) item).getSong())) {
                return (Ringtone) item;
            }
        }
        return null;
    }

    /** The row's download button, bound for this song (the list binds rows as it lays them out). */
    private static View downloadButton(ListView list, Ringtone song) {
        // An exact 1080x1920 measure and layout makes the ListView create and bind its visible
        // rows, so only rows fitting on that screen are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            DownloadProgressButton button = (DownloadProgressButton) row.findViewById(R.id.song_center_listDownload);
            // The tag under R.id.object holds the Ringtone bound to the row, and comparing by
            // identity picks the row bound to the very object find returned.
            if (button != null && button.getSkinStateButton().getTag(R.id.object) == song) {
                return button.getSkinStateButton();
            }
        }
        throw new AssertionError("no row shows " + song.getSong());
    }
}
