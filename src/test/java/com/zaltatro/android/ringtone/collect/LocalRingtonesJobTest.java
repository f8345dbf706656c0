/*
 * Exercises the local ringtone list of My ringtones, the KGRingtoneDBFragment nested inside the
 * first fragment of RingtoneCollectionActivity. downloadAndOpenLocalList downloads a ringtone
 * through the more menu and then builds the page again so the list is read afresh; ring builds the
 * Ringtone to download, and lists checks the list's adapter for an id. The tests cover a download
 * showing up, deleting in edit mode (which also clears a saved call ringtone, and still works with
 * the page paused and resumed between confirm and OK), the list-changed receiver surviving a view
 * rebuild, and newest-first order for rows inserted straight into the content provider.
 */
package com.zaltatro.android.ringtone.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.database.RingtoneContract.RingtonesTable;
import com.zaltatro.android.ringtone.dialog.RingtoneMoreDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.RingtonePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import localserver.RingServer;

/**
 * A ringtone downloaded from the "more" menu shows in My ringtones → local ringtones; deleting
 * it there also forgets it as the call ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalRingtonesJobTest {

    /** Downloads the ringtone from its "more" menu, then opens My ringtones again; answers its local list. */
    static Fragment downloadAndOpenLocalList(Ringtone ring) throws Exception {
        // The local server and the download service binding are set up before anything downloads,
        // and the storage write permission is granted to the application first.
        RingServer.start();
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();
        // The dialog is never shown; its download action is called directly. The wait ends when
        // the download client reports status 3 for this id.
        new RingtoneMoreDialog(page, ring).downloadRingtone();
        assertTrue(SignIn.until(() -> DownloadServiceClient.getProgressStatus(ring.getId()).getStatus() == 3));

        // A second activity is built after the download, so the local list loads with the new row
        // already stored.
        RingtoneCollectionActivity again = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();
        // The local list is the first child fragment of the page's first fragment; the instanceof
        // check fails the test if that nesting changes.
        Fragment db = again.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        assertTrue(db instanceof KGRingtoneDBFragment);
        return db;
    }

    static Ringtone ring(String id, String song) {
        Ringtone ring = new Ringtone();
        ring.setId(id);
        ring.setSong(song);
        // The URL asks the local server's stub audio for this id, and the file is saved with the
        // wav extension.
        ring.setUrl("http://api.ring.example/stub/audio?id=" + id);
        ring.setExtName("wav");
        return ring;
    }

    /**
     * True when any row's id equals id. Every row is cast to Ringtone, and a null adapter counts
     * as not listed.
     */
    static boolean lists(ListView list, String id) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (id.equals(((Ringtone) list.getAdapter().getItem(i)).getId())) return true;
        }
        return false;
    }

    @Test
    public void downloadedRingtoneShowsInLocalList() throws Exception {
        Fragment db = downloadAndOpenLocalList(ring("1005", "Sea Breeze"));
        final ListView list = (ListView) db.getView().findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> lists(list, "1005")));
    }

    @Test
    public void deletingTheCallRingtoneForgetsIt() throws Exception {
        Ringtone ring = ring("1012", "Blue Hills");
        Fragment db = downloadAndOpenLocalList(ring);
        Application app = RuntimeEnvironment.getApplication();
        // Saved as the call ringtone only after the download, so the delete below is what must
        // clear it.
        RingtonePrefs.saveCallRingtone(app, ring);
        final ListView list = (ListView) db.getView().findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> lists(list, "1012")));

        // 删除 -> select all -> confirm -> OK
        db.getView().findViewById(R.id.ringtone_layer_text_button).performClick();
        ((CheckBox) db.getView().findViewById(R.id.select_all_checkbox)).setChecked(true);
        // This OK on the fragment confirms the selection and opens a dialog; the OK on that latest
        // dialog performs the delete.
        db.getView().findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        // the delete's result has come back too (edit mode left), so it does not land in the next test
        assertTrue(SignIn.until(() -> !lists(list, "1012") && db.getView().findViewById(R.id.select_all_view).getVisibility() == View.GONE));
        assertNull(RingtonePrefs.getCallRingtone(app));
    }

    @Test
    public void rebuiltLocalListStillGetsDownloadBroadcasts() throws Exception {
        RingServer.start();
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();
        Fragment db = page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        assertTrue(db instanceof KGRingtoneDBFragment);

        // the page's view is torn down and built again on the same fragment, as on a return from the back stack
        FragmentManager fm = db.getFragmentManager();
        // commitNow runs each transaction at once: detach destroys the fragment's view, and attach
        // builds a new one on the same instance.
        fm.beginTransaction().detach(db).commitNow();
        fm.beginTransaction().attach(db).commitNow();
        SignIn.idle();

        Intent listChanged = new Intent("com.zaltatro.android.movecall.single.music.listchanged");
        // Robolectric lists the receivers registered for this action; if none remained after the
        // rebuild, the list would no longer hear this broadcast.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(listChanged).isEmpty());
    }

    @Test
    public void deletingWhileTheListReloadsDeletesEverySelectedRingtone() throws Exception {
        downloadAndOpenLocalList(ring("1003", "City Lights"));
        downloadAndOpenLocalList(ring("1007", "Drum Line"));
        ActivityController<RingtoneCollectionActivity> page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup();
        SignIn.idle();
        Fragment db = page.get().getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        final ListView list = (ListView) db.getView().findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> lists(list, "1003") && lists(list, "1007")));

        // 删除 -> select all -> confirm; the user leaves the page and comes back (it reloads its list), then OK
        db.getView().findViewById(R.id.ringtone_layer_text_button).performClick();
        ((CheckBox) db.getView().findViewById(R.id.select_all_checkbox)).setChecked(true);
        db.getView().findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Pausing and resuming while the confirm dialog is open makes the page reload its list
        // before OK is pressed; the delete must still remove both selected rows.
        page.pause().resume();
        confirm.findViewById(R.id.ringtone_common_dialog_btn_ok).performClick();
        assertTrue(SignIn.until(() -> db.getView().findViewById(R.id.select_all_view).getVisibility() == View.GONE));
        assertTrue("a selected ringtone was not deleted", SignIn.until(() -> !lists(list, "1003") && !lists(list, "1007")));
    }

    @Test
    public void newerRingtoneListsFirst() throws Exception {
        // rows as two earlier downloads left them, on 1 and 3 January 2026
        String[][] rows = {{"2001", "Old Bell", "1767225600000"}, {"2002", "New Bell", "1767398400000"}};
        // The second row's download_data is 172800000 ms (two days) later than the first's. It is
        // inserted second but must list first, so the order comes from that column, not from
        // insertion.
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("song_id", row[0]);
            values.put("song", row[1]);
            values.put("song_url", "http://api.ring.example/stub/audio?id=" + row[0]);
            values.put("path", "/sdcard/ring/" + row[0] + ".wav");
            values.put("duration", 10);
            values.put("status", 1);
            values.put("download_data", Long.parseLong(row[2]));
            // Rows go straight into the provider through its content URI; nothing is downloaded
            // for these ids.
            RuntimeEnvironment.getApplication().getContentResolver().insert(RingtonesTable.CONTENT_URI, values);
        }
        RingServer.start();
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();
        Fragment db = page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        final ListView list = (ListView) db.getView().findViewById(R.id.topic_rintone_listview);
        assertTrue(SignIn.until(() -> lists(list, "2001") && lists(list, "2002")));
        assertEquals("New Bell", ((Ringtone) list.getAdapter().getItem(0)).getSong());
    }
}
