package com.zaltatro.android.ringtone.ringcommon.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;

/**
 * The state of the permissions the call video needs, as a short text for statistics:
 * floating window, contacts and phone, each 1 (granted) or 0, e.g. "1,0,1".
 */
public class PermissionState {

    public static String getStatus() {
        Context context = KGRingApplication.getContext();
        return (PermissionStateHelper.isFloatingPermissionGranted(context) ? "1" : "0") + ","
                + granted(context, Manifest.permission.READ_CONTACTS) + ","
                + granted(context, Manifest.permission.READ_PHONE_STATE);
    }

    private static String granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? "1" : "0";
    }
}
