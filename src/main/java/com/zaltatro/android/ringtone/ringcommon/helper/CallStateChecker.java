package com.zaltatro.android.ringtone.ringcommon.helper;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * How a call is answered or rejected.
 */
public class CallStateChecker {
    /**
     * True when the app is the default phone app: its call service then holds the call and is
     * told by broadcast.
     */
    public static boolean shouldUseBroadcast(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecom != null && context.getPackageName().equals(telecom.getDefaultDialerPackage());
    }
}
