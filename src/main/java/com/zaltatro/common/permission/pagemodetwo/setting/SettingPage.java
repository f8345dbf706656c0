/*
 * Opens the system page where the user allows this package to change system settings, started for
 * a result with the caller's request code, so the caller can recheck the grant when it returns.
 */
package com.zaltatro.common.permission.pagemodetwo.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zaltatro.common.permission.source.PermissionSource;

/**
 * The system page that lets the app change system settings.
 */
public class SettingPage {
    private final PermissionSource source;

    public SettingPage(PermissionSource source) {
        this.source = source;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.fromParts("package", source.getContext().getPackageName(), null));
        source.startActivityForResult(intent, requestCode);
    }
}
