/*
 * Runs one settings or permission screen for a caller, and reports back through a
 * PermissionActivity.Callback once that screen returns. launch stores the callback and an optional
 * target intent in static fields, then starts this activity. The activity opens the target for a
 * result with request code 999 or, with no target, a SettingPage picked by page_mode. Every result
 * ends in callback.onResult and then finish, and finish clears the callback so it fires at most
 * once per launch.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.common.permission.PermissionActivity;

public class NoResultPermissionCheckActivity extends Activity {
    /**
     * Static so that launch can hand these over before the activity instance exists; only one
     * pending request is held, and a second launch overwrites both.
     */
    private static PermissionActivity.Callback callback;
    private static Intent intent;

    public static void launch(Context context, Intent mIntent, PermissionActivity.Callback mcallback) {
        Log.e("z", "norespermissionSetting");
        callback = mcallback;
        intent = mIntent;
        Intent launch = new Intent(context, NoResultPermissionCheckActivity.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(launch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no callback, nothing is waiting for an answer, so the screen closes at once.
        if (callback != null) {
            if (intent == null) {
                // page_mode comes from this activity's own intent, defaulting to 0; 1 and 2 choose
                // the two SettingPage variants, and any other value finishes immediately.
                int mode = getIntent().getIntExtra("page_mode", 0);
                switch (mode) {
                    case 0x01:
                        new com.zaltatro.common.permission.pagemodeone.setting.SettingPage(
                                new com.zaltatro.common.permission.source.ActivitySource(NoResultPermissionCheckActivity.this)).start(999);
                        break;
                    case 0x02:
                        new com.zaltatro.common.permission.pagemodetwo.setting.SettingPage(
                                new com.zaltatro.common.permission.source.ActivitySource(NoResultPermissionCheckActivity.this)).start(999);
                        break;
                    default:
                        finish();
                }
            } else {
                startActivityForResult(intent, 999);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("z", "norespermissionSetting onRequestPermissionsResult" + requestCode + ",");
        // requestCode and grantResults are not checked; any answer counts as a result.
        if (callback != null) {
            callback.onResult();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("z", "norespermissionSetting onActivityResult" + requestCode + "," + resultCode);
        if (callback != null) {
            callback.onResult();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave before a result arrives and the callback runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        Log.e("z", "norespermissionSetting finish");
        // Cleared here, after the result handlers have called it, so a finished request is not
        // reported again.
        callback = null;
        super.finish();
    }
}
