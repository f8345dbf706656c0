/*
 * Fallback overlay-permission compat, used when none of the device checks in
 * PhoneHelper.selectCompat matches. It decides the permission by SDK level and opens either the
 * configured settings activity or the platform overlay screen for this package. Its tip texts come
 * from config or from its own string resources.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Api23Compat extends BasePermission {
  /*
 * API 23以上的权限由系统提供，不再由OP接口提供
 * 返回True表示有该权限
 *
 * 对应权限名称：android.permission.SYSTEM_ALERT_WINDOW
 */
  @Override
  public boolean canShowOverlay(Context context) {
    // Starts as true, so both a reflection failure on API 23+ and any device below API 19 report
    // the overlay as allowed.
    boolean floatAllowed = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        Method mSettingsCanFlag = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
        floatAllowed = (Boolean) mSettingsCanFlag.invoke(null, context);
      } catch (Exception e) {
        Log.e("Api23CompatImpl", Log.getStackTraceString(e));
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // API 19 to 22 have no canDrawOverlays, so the answer comes from the app-op check with op
      // code 24, which yields false on any error.
      floatAllowed = checkAppOp(context, 24);
    }
    return floatAllowed;
  }

  @Override
  public void showOverlayRequest(Context context, int requestCode, boolean showGuide) {
    try {
      // A configured intent that resolves takes precedence; the platform screen is only the
      // fallback.
      if (tryConfiguredIntent(context, requestCode, showGuide)) {
        return;
      }

      // The action constant is read by reflection. On a platform without it the lookup throws, the
      // exception is logged, and nothing is launched.
      Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
      Intent intent = new Intent(field.get(null).toString());
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      launch(context, intent, requestCode, showGuide);
    } catch (Exception e) {
      Log.e("Api23CompatImpl", Log.getStackTraceString(e));
    }
  }

  @Override
  public String getPrimaryTip(Context context) {
    String result;
    if (config != null && !TextUtils.isEmpty(config.pathToast)) {
      result = config.pathToast;
    } else {
      // These fallback resources differ from the ones BasePermission uses.
      result = context.getResources().getString(R.string.dialog_tips_for_miui_v8_secondary_txt1);
    }
    return result;
  }

  @Override
  public String getSecondaryTip(Context context) {
    String result;
    if (config != null && !TextUtils.isEmpty(config.actToast)) {
      result = config.actToast;
    } else {
      result = context.getResources().getString(R.string.dialog_tips_for_miui_v8_secondary_txt2);
    }
    return result;
  }
}
