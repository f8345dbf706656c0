package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Systems before Android 6: the floating window is an app op, changed on the app's details page.
 */
public class LegacyCompat extends BasePermission {
    @Override
    public boolean canShowOverlay(Context context) {
        return checkAppOp(context, 24);
    }

    @Override
    public void showOverlayRequest(Context context, int requestCode, boolean showGuide) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        launch(context, intent, requestCode, showGuide);
    }
}
