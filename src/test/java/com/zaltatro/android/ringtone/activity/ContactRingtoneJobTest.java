/*
 * Sets a ringtone for a device contact end to end. A test ContentProvider, registered under the
 * contacts authority and under "media", answers with one contact and keeps the CUSTOM_RINGTONE
 * written to it. setForFirstContact starts the ring server and the download binding, then opens
 * the set dialog from the collection page. It follows the dialog's "to contact" button to the
 * contact list, clicks the first row and confirms. The two tests differ only in the provider class
 * that answers "media", and each checks which row id ends the stored ringtone URI.
 */
package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.collect.RingtoneCollectionActivity;
import com.zaltatro.android.ringtone.dialog.RingtoneSetDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceBinding;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.space.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.RingServer;

/**
 * "set for a contact" in the set dialog opens the contacts; the ringtone is downloaded and
 * written as the chosen contact's own ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRingtoneJobTest {

    /** The device's contacts (one contact) and media store, which Robolectric does not have. */
    public static class DeviceProvider extends ContentProvider {
        /**
         * Shared by all provider instances and the test: update writes it, query returns it as
         * Alice's ringtone, and the test polls it. It is volatile so a value written from any
         * thread is seen by the polling test.
         */
        static volatile String customRingtone;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Media-store queries get an empty cursor with only the _id and _data columns, so no
            // audio file is found there.
            if ("media".equals(uri.getAuthority())) {
                return new MatrixCursor(new String[]{"_id", "_data"});
            }
            // Every other query returns the same single contact, id 7, whatever its URI,
            // projection or selection.
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE});
            contacts.addRow(new Object[]{7L, "Alice", customRingtone});
            return contacts;
        }

        /**
         * Every insert is answered with row 42 appended to the given URI; the first test expects
         * the contact's ringtone URI to end in "/42".
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 42); }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only an update that carries CUSTOM_RINGTONE changes the stored value, and every
            // update reports one row changed.
            if (values.containsKey(ContactsContract.Contacts.CUSTOM_RINGTONE)) {
                customRingtone = values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
            }
            return 1;
        }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public String getType(Uri uri) { return null; }
    }

    @Test
    public void ringtoneIsSetForTheChosenContact() throws Exception {
        // DeviceProvider also answers "media" here, so the media lookup comes back empty.
        setForFirstContact(DeviceProvider.class, "1009", "Night Train");
        // Passes only if the stored ringtone URI ends with the id that insert hands out.
        assertTrue(DeviceProvider.customRingtone.endsWith("/42"));
    }

    /** Sets the ringtone for the first contact through the set dialog and the contact list, with the given media store. */
    private static void setForFirstContact(Class<? extends DeviceProvider> mediaStore, String id, String song) throws Exception {
        RingServer.start();
        DownloadServiceBinding.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both authorities are registered before any activity is built; mediaStore is either
        // DeviceProvider itself or a subclass of it.
        Robolectric.buildContentProvider(DeviceProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(mediaStore).create("media");
        // Cleared so the wait at the end can only end on a value written during this run.
        DeviceProvider.customRingtone = null;

        RingtoneCollectionActivity from = Robolectric.buildActivity(RingtoneCollectionActivity.class).setup().get();
        SignIn.idle();
        Ringtone ring = new Ringtone();
        ring.setId(id);
        ring.setSong(song);
        // The id query parameter repeats the ringtone's id.
        ring.setUrl("http://api.ring.example/stub/audio?id=" + id);
        ring.setExtName("wav");
        RingtoneSetDialog dialog = new RingtoneSetDialog(from);
        dialog.setRingtone(ring);
        dialog.show();
        // The "to contact" button must start ContactListActivity; the intent is taken from the
        // collection page that hosts the dialog.
        dialog.findViewById(R.id.ring_to_contact).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), intent.getComponent().getClassName());
        ContactListActivity page = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.mListView);
        // the loading footer counts as a row until the contacts are in
        assertTrue(SignIn.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));

        // Clicks position 0, the one contact row, before the contact setting button is pressed.
        list.performItemClick(null, 0, 0);
        page.findViewById(R.id.contact_setting).performClick();
        // SignIn.until polls until update has stored a ringtone; a run that never writes one fails
        // this assert.
        assertTrue(SignIn.until(() -> DeviceProvider.customRingtone != null));
    }

    /** A media store that has already indexed every audio file asked for, as row 9. */
    public static class IndexedMediaStore extends DeviceProvider {
        /**
         * Registered only under "media". Any query returns one row with id 9 and _data set to the
         * first selection argument, or null when there is none, so every path looked up shows as
         * already indexed.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor found = new MatrixCursor(new String[]{"_id", "_data"});
            found.addRow(new Object[]{9L, args != null && args.length > 0 ? args[0] : null});
            return found;
        }
    }

    /** A ringtone the device's media store already holds is set for the contact as that store's row. */
    @Test
    public void ringtoneAlreadyInTheMediaStoreIsSetForTheContact() throws Exception {
        // The expected URI ends in row 9 from the query, not in 42 from insert.
        setForFirstContact(IndexedMediaStore.class, "1004", "Old Radio");
        assertTrue(DeviceProvider.customRingtone.endsWith("/9"));
    }
}
