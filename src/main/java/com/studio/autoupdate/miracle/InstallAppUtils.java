/*
 * Launches the system package installer for a downloaded APK, using a content URI from FileUris.
 */
package com.studio.autoupdate.miracle;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.permission.fileuri.FileUris;

import java.io.File;

public class InstallAppUtils {

    public static void installApp(Context context, String filePath) {
        File file = new File(filePath);
        // A missing file is ignored without any error or callback.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileUris.getFileUri(context, file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
