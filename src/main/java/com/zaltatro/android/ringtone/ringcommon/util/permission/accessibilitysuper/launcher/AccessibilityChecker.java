/*
 * Checks whether this app's AccessibilitySuperService appears in the system's list of enabled
 * accessibility services.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.service.AccessibilitySuperService;

/**
 * Whether the app's accessibility service is switched on.
 */
public class AccessibilityChecker {
    public static boolean isEnabled(Context context) {
        // The setting is a colon-separated list of package/class component names, and it is null
        // or empty when nothing is enabled.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        // Full form is the package, a slash, then the class's qualified name. Each list entry is
        // compared against it ignoring case.
        String service = context.getPackageName() + "/" + AccessibilitySuperService.class.getName();
        for (String item : enabled.split(":")) {
            if (item.equalsIgnoreCase(service)) {
                return true;
            }
        }
        return false;
    }
}
