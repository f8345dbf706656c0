package com.zaltatro.android.ringtone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.studio.autoupdate.MD5Util;
import com.studio.autoupdate.UpdateApp;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.http.HttpHeaders;
import com.zaltatro.android.ringtone.ringcommon.helper.Constants;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.space.SignIn;
import com.zaltatro.android.ringtone.util.CommonPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.RingServer;

/**
 * Settings (Mine tab > settings row). Its rows settle on a tall screen, show a switch or an arrow
 * as their kind implies, and the switches keep what the user set; "check version" asks the update server (the
 * server stand-in), which offers its newer release than the installed 457: the update dialog, the download and
 * the system installer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    // rows in menu order: account, push, auto-play, call page (API 23+), lock video, recommend, about,
    // feedback, help, delete account, check version, clear cache
    private static final int ACCOUNT = 0, PUSH = 1, CALL_PAGE = 3, RECOMMEND = 5, CHECK_VERSION = 10, CLEAR_CACHE = 11;

    private Application app;

    @Before
    public void setUp() {
        RingServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private SettingActivity openSettings() {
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
        return Robolectric.buildActivity(SettingActivity.class, open).setup().get();
    }

    private static View row(ListView menu, int position) {
        return menu.getChildAt(position - menu.getFirstVisiblePosition());
    }

    private static CheckBox toggle(ListView menu, int position) {
        return (CheckBox) row(menu, position).findViewById(R.id.push_broad_off_toggle);
    }

    /**
     * On a tall screen, with the clear-cache row on it, the page settles. Switch rows show the switch, the others
     * the arrow. Push and personal recommendation turned off stay off through the next rebind (here the one that
     * follows cancelling the default-dialer question, which does not take that row's "off" path), and requests
     * then carry Ring-Rec 0. The installed version being the newest, "check version" says so.
     */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void rowsSettleAndSwitchesKeepWhatTheUserSet() throws Exception {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 460;
        installed.versionName = "4.6.0";
        SettingActivity activity = openSettings();
        ListView menu = activity.findViewById(R.id.mListView);
        TextView checkVersion = row(menu, CHECK_VERSION).findViewById(R.id.new_t);
        assertTrue(SignIn.until(() -> "已是最新版本".equals(checkVersion.getText().toString())));
        assertTrue(row(menu, CLEAR_CACHE).isShown());

        assertEquals(View.GONE, row(menu, ACCOUNT).findViewById(R.id.push_broad_off_toggle).getVisibility());
        assertEquals(View.VISIBLE, row(menu, ACCOUNT).findViewById(R.id.rigth_view).getVisibility());
        assertEquals(View.VISIBLE, toggle(menu, PUSH).getVisibility());
        assertEquals(View.GONE, row(menu, PUSH).findViewById(R.id.rigth_view).getVisibility());

        toggle(menu, PUSH).performClick();
        toggle(menu, RECOMMEND).performClick();
        assertFalse(CommonPrefs.getBooleanOrDefault(app, PrefKeys.actionPushTruedKey, true));
        assertEquals(0, CommonPrefs.getIntOrDefault(app, Constants.personRecommendKey, 1));

        toggle(menu, CALL_PAGE).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("是否将动来电设为默认拨号应用", ((TextView) question.findViewById(R.id.promote_text)).getText().toString());
        assertEquals("取消", ((TextView) question.findViewById(R.id.ringtone_common_dialog_btn_cancel)).getText().toString());
        assertEquals("确定", ((TextView) question.findViewById(R.id.ringtone_common_dialog_btn_ok)).getText().toString());
        question.findViewById(R.id.ringtone_common_dialog_btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(toggle(menu, CALL_PAGE).isChecked());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started == null || !Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS.equals(started.getAction()));
        assertFalse(toggle(menu, PUSH).isChecked());
        assertFalse(toggle(menu, RECOMMEND).isChecked());
        assertFalse(CommonPrefs.getBooleanOrDefault(app, PrefKeys.actionPushTruedKey, true));
        assertEquals(0, CommonPrefs.getIntOrDefault(app, Constants.personRecommendKey, 1));
        assertEquals("0", HttpHeaders.getHeaders().get("Ring-Rec"));
    }

    /** The clear-cache row counts each file of the app's storage folder once: 1.5 MB of files shows as 1.43M. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void cacheSizeCountsEachFileOnce() throws Exception {
        File card = new File(new File(StoragePaths.ROOT_DIR).getParentFile(), "card-47");
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        StoragePaths.refresh();
        try {
            write(new File(StoragePaths.ringtoneDir, "downloaded.mp3"), 1_000_000);
            write(new File(StoragePaths.cacheDir, "cached.data"), 500_000);
            ListView menu = openSettings().findViewById(R.id.mListView);
            TextView size = row(menu, CLEAR_CACHE).findViewById(R.id.new_t);
            assertTrue(size.getText().toString(), SignIn.until(() -> "1.43M".contentEquals(size.getText())));
        } finally {
            ShadowEnvironment.setExternalStorageDirectory(card.getParentFile().toPath());
            StoragePaths.refresh();
        }
    }

    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void checkVersionShowsTheUpdateDialogForANewerVersion() throws Exception {
        SettingActivity activity = openSettings();
        ListView menu = activity.findViewById(R.id.mListView);
        menu.performItemClick(menu.getAdapter().getView(CHECK_VERSION, null, menu), CHECK_VERSION, CHECK_VERSION);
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
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // the updater keeps the card's folder it saw first (an earlier test's, when all share one JVM); on a device that is the card
        ShadowEnvironment.setExternalStorageDirectory(new File(UpdateApp.APP_FOLDER).getParentFile().toPath());
        dialog.findViewById(R.id.bt_logout_dailog_exit).performClick();
        Intent install = null;
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // started from the application, it is a new task that may read the package through the unexported provider
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION,
                install.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // the file is the package the update server offers (an APK is a zip)
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(UpdateApp.APP_FOLDER + MD5Util.getMD5ofByte("http://applink.example/stub/release.apk".getBytes()))) {
            assertEquals(2, in.read(head));
        }
        assertEquals("PK", new String(head, "US-ASCII"));
    }
}
