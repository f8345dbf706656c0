/*
 * The three tests share one setup: the local ring server and DownloadServiceBinding are installed,
 * storage and settings permissions are granted, and a RingtoneCollectionActivity is built only to
 * host a RingtoneSetDialog whose call or alarm row is clicked. Results are read from
 * RingtonePrefs, from Settings.System, or from MediaStoreDb, a provider registered under the media
 * store authority that keeps audio rows in an in-memory SQLite table. Because the download and
 * setting finish later, the tests wait with SignIn.until, which returns whether its condition came
 * true, or with repeated SignIn.idle calls.
 */
package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.ContactListActivity;
import com.zaltatro.android.ringtone.collect.RingtoneCollectionActivity;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

import localserver.RingServer;

/**
 * "set as call ringtone" downloads the ringtone in the background and makes it the phone's
 * ringtone; a paid ringtone the user has not bought is neither downloaded nor set.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneSetJobTest {

    /**
     * The url points at the local ring server's stub audio route for that id; isNp goes to is_np,
     * 1 for the paid ringtone and 0 otherwise.
     */
    static Ringtone ring(String id, String song, int isNp) {
        Ringtone ring = new Ringtone();
        ring.setId(id);
        ring.setSong(song);
        ring.setUrl("http://api.ring.example/stub/audio?id=" + id);
        ring.setExtName("wav");
        ring.is_np = isNp;
        return ring;
    }

    @Test
    public void setAsCallRingtone() throws Exception {
        RingServer.start();
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        // the user has let the app write storage and system settings
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();

        RingtoneSetDialog dialog = new RingtoneSetDialog(page);
        dialog.setRingtone(ring("1002", "Rain on Glass", 0));
        dialog.show();
        dialog.findViewById(R.id.rb_call_ll).performClick();

        // SignIn.until returns false if the prefs never receive a call ringtone, so assertTrue
        // fails there instead of on a null below.
        assertTrue(SignIn.until(() -> RingtonePrefs.getCallRingtone(app) != null));
        Ringtone set = RingtonePrefs.getCallRingtone(app);
        assertEquals("1002", set.getId());
        assertEquals("1002", RingtonePrefs.getCurrentCallId(app));
        // A non-empty file at the stored path shows the audio was really downloaded, not only
        // recorded.
        assertTrue(new File(set.getFilePath()).length() > 0);
    }

    @Test
    public void paidRingtoneIsNotSetOrDownloadedUnpaid() throws Exception {
        // This user is signed in but has not bought ringtone 1008, which is built with is_np 1.
        SignIn.as("13800000024");
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();

        RingtoneSetDialog dialog = new RingtoneSetDialog(page);
        dialog.setRingtone(ring("1008", "Golden Hour", 1));
        dialog.show();
        dialog.findViewById(R.id.rb_call_ll).performClick();
        // The ringtone is set again and openContactPicker called directly, so the contact route is
        // tried with the same unpaid ringtone apart from the dialog's row click.
        dialog.setRingtone(ring("1008", "Golden Hour", 1));
        dialog.openContactPicker();
        // Sixty idle rounds give any download or setting time to happen; with no event to wait
        // for, the later checks only mean something after this.
        for (int i = 0; i < 60; i++) SignIn.idle();

        assertNull(RingtonePrefs.getCallRingtone(app));
        assertEquals(0, DownloadServiceClient.getProgressStatus("1008").getStatus());
        // nor does it go to the contact page, where it would be set for a contact
        Intent next;
        // Every started intent is drained, so a contact page started after any other page still
        // fails the test.
        while ((next = shadowOf(page).getNextStartedActivity()) != null) {
            assertNotEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    /**
     * A ringtone already in the device's media store (set as the call ringtone first) is then set as the
     * alarm: its media row is marked as an alarm sound and the alarm names that row.
     */
    @Test
    public void alarmForARingtoneAlreadyInTheMediaStoreMarksItsRow() throws Exception {
        RingServer.start();
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
        MediaStoreDb mediaStore = new MediaStoreDb();
        // The provider is registered before the page is built, so every media store call in this
        // test reads and writes mediaStore.db.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        RingtoneCollectionActivity page = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();

        RingtoneSetDialog dialog = new RingtoneSetDialog(page);
        dialog.setRingtone(ring("1002", "Rain on Glass", 0));
        dialog.show();
        dialog.findViewById(R.id.rb_call_ll).performClick();
        // Waiting for RINGTONE makes sure the call ringtone's media row exists before the alarm
        // click.
        assertTrue(SignIn.until(() -> Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE) != null));

        // A second dialog for the same id clicks the alarm row, which should reuse the row the
        // call ringtone inserted.
        dialog = new RingtoneSetDialog(page);
        dialog.setRingtone(ring("1002", "Rain on Glass", 0));
        dialog.show();
        dialog.findViewById(R.id.rb_alarm_ll).performClick();
        assertTrue(SignIn.until(() -> Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT) != null));
        // In a fresh AUTOINCREMENT table the first row gets id 1, so an alarm naming 1 points at
        // the call ringtone's row; a second insert would have got id 2.
        assertEquals(1, ContentUris.parseId(Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT))));
        Cursor row = mediaStore.db.rawQuery("SELECT is_alarm FROM audio", null);
        assertEquals(1, row.getCount());
        assertTrue(row.moveToFirst());
        // A single row with is_alarm 1 shows the existing row was updated rather than a new one
        // added.
        assertEquals(1, row.getInt(0));
        row.close();
    }

    /** The device's media store, kept in a database: rows are found and changed as its selection and arguments say. */
    static class MediaStoreDb extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database that lives as long as this
         * provider; the field is set before the initializer block below runs, so the table exists
         * before any call.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            return true;
        }
        {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, mime_type TEXT, _size INTEGER, artist TEXT,"
                    + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
        }
        /**
         * The uri and projection are ignored: every query reads whole rows of the audio table,
         * filtered by selection and arguments.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return db.query("audio", null, s, a, null, null, o);
        }
        @Override public String getType(Uri uri) {
            return "audio/*";
        }
        /**
         * The new row id is appended to the given uri; insertOrThrow throws on a failed insert
         * instead of returning -1.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insertOrThrow("audio", null, values));
        }
        @Override public int delete(Uri uri, String s, String[] a) {
            return db.delete("audio", s, a);
        }
        /**
         * Update, like delete, ignores the uri and changes whatever rows the selection matches.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            return db.update("audio", v, s, a);
        }
    }
}
