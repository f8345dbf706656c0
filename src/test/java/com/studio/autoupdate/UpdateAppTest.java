/*
 * Runs the app's update check and records what its listener is handed. check resets status to -1,
 * starts the check through KGRingApplication and drives the main looper until the listener fires
 * or about four seconds pass. RingServer is started before each test and again after it, and the
 * UpdateApp singleton is exited after each test so state does not carry over.
 */
package com.studio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zaltatro.android.ringtone.app.KGRingApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import localserver.RingServer;

/**
 * The app's update check (KGRingApplication.initUpdateApp, as Settings starts it) asks the update server (the
 * server stand-in, which keeps one latest release, 4.6.0) and compares the served version code with the
 * installed one (457 in the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {
    /**
     * -1 is the no-answer-yet value check polls on.
     */
    private int status = -1;
    private UpdateInfo info;

    @Before
    public void setUp() {
        RingServer.start();
    }

    @After
    public void tearDown() {
        UpdateApp.getInstance(RuntimeEnvironment.getApplication()).exit();
        RingServer.start();
    }

    private void check() throws InterruptedException {
        status = -1;
        KGRingApplication.getMyApplication().initUpdateApp(new UpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateInfo updateInfo) {
                status = updateStatus;
                info = updateInfo;
            }
        }, null);
        // Up to 200 rounds of 20 ms, about four seconds.
        for (int i = 0; i < 200 && status == -1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        check();
        // Served code 460 is above the installed 457, so this is the status for an offered update.
        assertEquals(7, status);
        assertEquals("4.6.0", info.versionName);
        assertEquals("460", info.versionCode);
        assertEquals("http://applink.example/stub/release.apk", info.url);
    }

    @Test
    public void theNewestVersionIsNoUpdateAndAFailedCheckGivesNoInfo() throws Exception {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Raising the installed versionCode to the served 460 leaves nothing newer.
        installed.versionCode = 460;
        check();
        assertEquals(2, status);

        // the update server cannot be reached
        UpdateApp.getInstance(RuntimeEnvironment.getApplication()).exit();
        // Binding port 0 and closing it at once gives a port nothing listens on; setting
        // http.proxyPort to it is how the test makes the server unreachable.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        check();
        assertEquals(6, status);
        // check does not reset info, so null here means the failed check passed null.
        assertNull(info);
    }
}
