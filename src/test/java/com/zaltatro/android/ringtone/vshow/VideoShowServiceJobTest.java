package com.zaltatro.android.ringtone.vshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.repository.ContactRepository;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.vshow.service.VideoShowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/**
 * Job 45: the call-show service, started the way the app restarts it, shows the video of a contact
 * who rings, over other apps, with the contact's name; calls from numbers outside the phone book
 * show nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShowServiceJobTest {

    /** The phone book of the device: one contact, id 7, number 13800000045. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID});
            if ("13800000045".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{7L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean windowShows(Application app, String text) {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        for (View view : views) {
            if (shows(view, text)) {
                return true;
            }
        }
        return false;
    }

    private static void ring(Application app, String number) throws InterruptedException {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // the call screen's animation repeats while it rings, so the main looper never idles:
        // run a bounded number of its tasks while the service's worker thread answers
        for (int i = 0; i < 200; i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void ringingContactShowsItsVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        RingtoneContact contact = new RingtoneContact();
        contact.contact_id = "7";
        contact.phone = "13800000045";
        contact.nickname = "Alice";
        contact.video_id = "5";
        contact.video_name = "Mountain rain";
        contact.video_path = new File(app.getFilesDir(), "rain.mp4").getAbsolutePath();
        ContactRepository.getInstance().saveContact(contact);

        KGRingApplication.reStartVshow();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !VideoShowService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(VideoShowService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(VideoShowService.class, started).create().startCommand(0, 1);

        ring(app, "13800000099");
        assertTrue(!windowShows(app, "Alice"));
        ring(app, "13800000045");
        assertTrue(windowShows(app, "Alice"));
    }
}
