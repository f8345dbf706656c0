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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.repository.ContactRepository;
import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.model.VideoShow;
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

import localserver.RingServer;

/**
 * The call-show service, started the way the app restarts it, shows the video of a contact
 * who rings, over other apps, with the contact's name and number; without a video for everyone,
 * calls from numbers outside the phone book show nothing, with one they show it; the call screen gives the
 * caller's place.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShowServiceJobTest {

    /**
     * The phone book of the device: Alice (id 7, 13800000045) and Bob (id 8, 13800000046), as the
     * contact list, the numbers and the number lookup give them.
     */
    public static class PhoneBook extends ContentProvider {
        static final Object[][] PEOPLE = {{7L, "Alice", "13800000045"}, {8L, "Bob", "13800000046"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] person : PEOPLE) {
                if (uri.getPath().contains("phone_lookup") && !person[2].equals(uri.getLastPathSegment())) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].endsWith("_id") ? person[0] : ContactsContract.Contacts.DISPLAY_NAME.equals(projection[i]) ? person[1]
                            : ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? person[2] : null;
                }
                cursor.addRow(row);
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

    /** The location line of the call screen on show. */
    private static String location(Application app) {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            TextView location = view.findViewById(R.id.location);
            if (location != null) {
                return location.getText().toString();
            }
        }
        return null;
    }

    /** The call screen's window, with the given views' places in it: each shown, with a size, and inside the window. */
    private static View callWindow(Application app, int... ids) {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (window.findViewById(R.id.vedio_view) != null) {
                Rect screen = new Rect(0, 0, window.getWidth(), window.getHeight());
                for (int id : ids) {
                    View view = window.findViewById(id);
                    assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && screen.contains(place(view)));
                }
                return window;
            }
        }
        return null;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void ring(Application app, String number) throws InterruptedException {
        callState(app, TelephonyManager.CALL_STATE_RINGING, number);
    }

    /** The call ends: the call screen closes, and the next call gets one of its own. */
    private static void hangUp(Application app) throws InterruptedException {
        callState(app, TelephonyManager.CALL_STATE_IDLE, "");
    }

    private static void callState(Application app, int state, String number) throws InterruptedException {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, number);
        // the call screen's animation repeats while it rings, so the main looper never idles:
        // run a bounded number of its tasks while the service's worker thread answers
        for (int i = 0; i < 200; i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(10);
        }
    }

    /**
     * Alice rings with her own video filling the window and her name, number and place (the lookup's, by her number's
     * prefix) over it; once a video is set for
     * everyone, Bob (no video of his own) and a stranger ring with it, the stranger's number, unknown to the lookup, with no place.
     */
    @Test
    public void ringingContactShowsItsVideo() throws Exception {
        RingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneBook.class).create(info);
        VideoPathRepository.getInstance().clearUsedVideos();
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
        assertTrue(windowShows(app, "13800000045"));
        assertEquals("北京 移动", location(app));
        // the call video fills the window; the caller, the buttons and 关闭 stand inside it
        View window = callWindow(app, R.id.user_name, R.id.user_phone, R.id.location, R.id.call_off, R.id.call_up, R.id.show_close);
        assertTrue(place(window.findViewById(R.id.vedio_view)).contains(new Rect(0, 0, window.getWidth(), window.getHeight())));

        // set for everyone, as the set page stores it
        VideoShow everyone = new VideoShow();
        everyone.video_id = "3";
        everyone.content = "Sunset over the sea";
        everyone.videoPath = new File(app.getFilesDir(), "sunset.ring").getAbsolutePath();
        everyone.isUse = 1;
        VideoPathRepository.getInstance().saveVideoShow(everyone);
        hangUp(app);
        ring(app, "13800000046");
        assertTrue(windowShows(app, "Bob"));
        assertTrue(windowShows(app, "13800000046"));
        hangUp(app);
        ring(app, "17000000099");
        assertTrue(windowShows(app, "陌生号码"));
        assertTrue(windowShows(app, "17000000099"));
        assertEquals("", location(app));

        // 接听 dragged upwards answers the call, and the call screen goes
        View window2 = callWindow(app, R.id.call_up);
        int[] at = new int[2];
        window2.findViewById(R.id.call_up).getLocationOnScreen(at);
        int x = at[0] + 10, y = at[1] + 10;
        window2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window2.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        window2.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y - 40, 0));
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(!windowShows(app, "17000000099"));
    }
}
