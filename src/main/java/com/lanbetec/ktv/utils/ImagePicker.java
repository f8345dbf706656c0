/*
 * Both pick methods start the same ACTION_PICK intent for images with the caller's request code;
 * the result Intent then goes to getPathFromIntent, which turns its URI into a file path.
 */
package com.lanbetec.ktv.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Opens the system gallery and reads the chosen image's file path from the result.
 */
public class ImagePicker {

    private static Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public static void pickImageFromActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(createPickIntent(), requestCode);
    }

    public static void pickImageFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createPickIntent(), requestCode);
    }

    /**
     * Returns the file path of the picked image, or null when the result holds none.
     */
    public static String getPathFromIntent(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // A file: URI already holds the path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Otherwise the media DATA column is read; a null cursor or one with no rows leaves the
        // path null.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is DATA, the only column in the projection.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
