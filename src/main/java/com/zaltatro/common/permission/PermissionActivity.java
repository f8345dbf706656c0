/*
 * Shows the system permission prompt or the app's details page from its own activity, then reports
 * back by calling the stored Listener's recheck. requestPermission and permissionSetting store the
 * listener in a static field and start the activity with a mode extra. onCreate starts the prompt
 * or the settings page for that mode. The permission result, the settings result and an unknown
 * mode each end in done. start skips this activity and hands the details page to
 * NoResultPermissionCheckActivity with a Callback.
 */
package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionCheckActivity;

/**
 * Invisible activity that shows the system permission prompt, or the app's settings page, and
 * tells its listener when the user is done. Only one request runs at a time.
 */
public final class PermissionActivity extends Activity {
    private static final String KEY_MODE = "permission_mode";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final int MODE_REQUEST = 1;
    private static final int MODE_SETTING = 2;

    /**
     * This is one static slot for every launch. A request started before the last one finishes
     * overwrites it, so the earlier listener is never called.
     */
    private static Listener listener;

    /**
     * Called after the prompt or the settings page, to check the grant state again.
     */
    public interface Listener {
        void recheck();
    }

    /**
     * Called when the user comes back from a settings page.
     */
    public interface Callback {
        void onResult();
    }

    public static void requestPermission(Context context, String[] permissions, Listener requestListener) {
        listener = requestListener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_MODE, MODE_REQUEST);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        launch(context, intent);
    }

    public static void permissionSetting(Context context, Listener settingListener) {
        listener = settingListener;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(KEY_MODE, MODE_SETTING);
        launch(context, intent);
    }

    /**
     * Opens the app's settings page and calls back when the user returns.
     */
    public static void start(Context context, Callback callback) {
        NoResultPermissionCheckActivity.launch(context, appSettingsIntent(context), callback);
    }

    private static Intent appSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the details page open for this app rather than the list of all
        // apps.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    private static void launch(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore, the prompt or page started on the first creation is still pending, and
        // its result arrives through the callbacks below, so nothing is started twice.
        if (savedInstanceState != null) {
            return;
        }
        int mode = getIntent().getIntExtra(KEY_MODE, 0);
        // Below Android 6 there is no runtime prompt, so MODE_REQUEST falls through to done and
        // the listener rechecks at once.
        if (mode == MODE_REQUEST && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
            // A missing extra becomes an empty array, and MODE_REQUEST doubles as the request
            // code.
            requestPermissions(permissions != null ? permissions : new String[0], MODE_REQUEST);
        } else if (mode == MODE_SETTING) {
            startActivityForResult(appSettingsIntent(this), MODE_SETTING);
        } else {
            done();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        done();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        done();
    }

    private void done() {
        // The slot is cleared before finish and before recheck, so a recheck that starts a new
        // request can store its own listener without it being wiped.
        Listener current = listener;
        listener = null;
        finish();
        if (current != null) {
            current.recheck();
        }
    }
}
