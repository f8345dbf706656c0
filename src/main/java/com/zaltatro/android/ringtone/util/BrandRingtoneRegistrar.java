package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * Some brands read the notification sound from their own setting as well: it is written there too.
 */
public class BrandRingtoneRegistrar {

    public static void register(Context context, Uri uri, String path) {
        if (uri == null) {
            return;
        }
        try {
            Settings.System.putString(context.getContentResolver(), "notification_sound_path", path);
        } catch (Exception e) {
            // the app may not write system settings
        }
    }
}
