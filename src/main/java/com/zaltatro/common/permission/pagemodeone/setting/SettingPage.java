/*
 * Opens the system details page for the app's own package through the source, started for a result
 * with the caller's request code, so the caller can match the answer by that code when the user
 * leaves.
 */
package com.zaltatro.common.permission.pagemodeone.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zaltatro.common.permission.source.PermissionSource;

/**
 * The app's own details page in the system settings.
 */
public class SettingPage {
    private final PermissionSource source;

    public SettingPage(PermissionSource source) {
        this.source = source;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", source.getContext().getPackageName(), null));
        source.startActivityForResult(intent, requestCode);
    }
}
