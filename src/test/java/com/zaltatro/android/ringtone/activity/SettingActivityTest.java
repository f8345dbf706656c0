package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.studio.autoupdate.UpdateApp;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import localserver.RingServer;

/**
 * Settings (Mine tab > settings row) "check version": the check goes to the update server (here a small server behind the
 * proxy setting) and a newer version than the installed 457 opens the update dialog; confirming downloads it and opens the
 * system installer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"code\":200,\"name\":\"app\",\"versionName\":\"4.6.0\",\"versionCode\":\"460\",\"forceUpdate\":0,\"desc\":\"new\",\"url\":\"http://applink.example/new.apk\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void checkVersionShowsTheUpdateDialogForANewerVersion() throws Exception {
        RingServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        KGMainActivity main = Robolectric.buildActivity(KGMainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(KGManageFragment.class.getName());
        ListView mineList = mine.getView().findViewById(R.id.mListView);
        // the first row below the header is "settings"
        View settingsRow = mineList.getAdapter().getView(mineList.getHeaderViewsCount(), null, mineList);
        settingsRow.findViewById(R.id.color_one).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        // the update server answers a newer version
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // rows in menu order: account, push, auto-play, [call page], lock video, recommend, about,
        // feedback, help, delete account, check version
        int checkVersionRow = Build.VERSION.SDK_INT >= 23 && ToolUtils.isCallPageSupported(activity) ? 10 : 9;
        ListView menu = activity.findViewById(R.id.mListView);
        menu.performItemClick(menu.getAdapter().getView(checkVersionRow, null, menu), checkVersionRow, checkVersionRow);
        Dialog dialog = null;
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.getClass().getSimpleName().equals("LogoutDialog") && dialog.isShowing()) {
                break;
            }
        }
        assertNotNull(dialog);
        assertTrue(dialog.getClass().getSimpleName().equals("LogoutDialog") && dialog.isShowing());

        // confirming downloads the new version and hands it to the system installer through the file provider
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // the updater keeps the card's folder it saw first (an earlier test's, when all share one JVM); on a device that is the card
        ShadowEnvironment.setExternalStorageDirectory(new File(UpdateApp.APP_FOLDER).getParentFile().toPath());
        dialog.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Intent install = null;
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }
}
