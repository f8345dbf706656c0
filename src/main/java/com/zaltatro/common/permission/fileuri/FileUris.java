/*
 * Turns a File into a Uri that other apps can open. On Android N and later it goes through
 * FileProvider with the package name plus ".file.path.share" as authority; otherwise it builds a
 * plain file Uri.
 */
package com.zaltatro.common.permission.fileuri;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.zaltatro.common.permission.FileProvider;

import java.io.File;

public class FileUris {

    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".file.path.share";
            uri = FileProvider.getUriForFile(context, authority, file);
        } else
            uri = Uri.fromFile(file);
        return uri;
    }
}
