/*
 * Overlay-permission compat that PhoneHelper.selectCompat returns when its matching
 * FloatingPermissionUtils check is the first to succeed. It decides the permission from the app-op
 * mode, with a package-manager fallback. It requests the permission through the configured intent
 * or the platform overlay screen, and uses the same tip resources as BasePermission.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;

public class GioneeCompat extends BasePermission {
  @Override
  public boolean canShowOverlay(Context context) {
    boolean isEnable = false;
    // Below API 19 the result stays false, whereas BasePermission reports true there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      try {
        final int opPersistent = (Integer) ReflectUtils.invokeMethod(appOpsManager, "checkOp", new Class[]{int.class, int.class, String.class}, new Object[]{24, Binder.getCallingUid(), context.getPackageName()});

        // MODE_ALLOWED grants the permission directly, and MODE_DEFAULT defers to whether
        // SYSTEM_ALERT_WINDOW is granted to the package. Any other mode, such as MODE_IGNORED, or
        // a reflection failure leaves the result false.
        if (opPersistent == AppOpsManager.MODE_ALLOWED) {
          isEnable = true;

        } else if (AppOpsManager.MODE_DEFAULT == opPersistent) {
          //辅助判断
          isEnable = context.getPackageManager().checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return isEnable;
  }

  @Override
  public void showOverlayRequest(Context context, int reqCode, boolean bMore) {

    try {
      // A configured intent that resolves is tried first. Otherwise the platform overlay screen
      // for this package opens, and a failure to start it is only logged.
      if(tryConfiguredIntent(context,reqCode,bMore)) {
        return;
      }

      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      launch(context, intent, reqCode, bMore);

    } catch (Exception e) {
      Log.e("GioneeUitls", Log.getStackTraceString(e));
    }
  }

  @Override
  public String getPrimaryTip(Context context) {
    String result;
    if (config != null && !TextUtils.isEmpty(config.pathToast)) {
      result = config.pathToast;
    } else {
      result = context.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt1);
    }
    return result;
  }

  @Override
  public String getSecondaryTip(Context context) {
    String result;
    if (config != null && !TextUtils.isEmpty(config.actToast)) {
      result = config.actToast;
    } else {
      result = context.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt2);
    }
    return result;
  }
}
