/*
 * Opens the system accessibility settings screen from any kind of context.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system accessibility settings with the switch guide.
 */
public class AccessibilityLauncher {
    public static void launch(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // A non-activity context such as a service or the application has no task to start into,
        // so startActivity needs the new-task flag here or it throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
