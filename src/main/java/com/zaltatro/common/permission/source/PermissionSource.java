/*
 * Base for permission sources. Subclasses supply the Context and the activity launching. This
 * class lazily caches the package manager, the app-ops service and the target SDK, and uses them
 * to answer whether the app may install packages.
 */
package com.zaltatro.common.permission.source;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;

/**
 *         各种权限源的包装方式
 */
public abstract class PermissionSource {
  private PackageManager packageManager;
  private AppOpsManager appOpsManager;
  private int targetSdk;

  public abstract Context getContext();

  public abstract void startActivity(Intent intent);
  public abstract void startActivityForResult(Intent intent, int requestCode);

  private int getTargetSdk() {
    // A value under 14 counts as not yet loaded. The field starts at 0, so the first call reads
    // it, and an app targeting below 14 reads it again on every call.
    if (targetSdk < 14)
      targetSdk = getContext().getApplicationInfo().targetSdkVersion;
    return targetSdk;
  }

  private PackageManager getPackageManager() {
    if (packageManager == null)
      packageManager = getContext().getPackageManager();
    return packageManager;
  }

  private AppOpsManager getAppOpsManager() {
    if (appOpsManager == null)
      appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
    return appOpsManager;
  }

  public final boolean canInstallPackages() {
    // Devices below O always report true.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Apps targeting O or later use the PackageManager query. Older targets on an O device go
        // through the app-ops check by reflection.
        if (getTargetSdk() < Build.VERSION_CODES.O) {
          try {
            // 66 是“安装未知来源应用”对应的 AppOps 操作码
            Class clazz = AppOpsManager.class;
            Method checkOp = clazz.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            int invoke = (int) checkOp.invoke(getAppOpsManager(), 66, Process.myUid(), getContext().getPackageName());
            return invoke == AppOpsManager.MODE_ALLOWED;
          } catch (Exception ignore) {
          }
        } else
          return getPackageManager().canRequestPackageInstalls();
      } else
        return true;
    } else
      return true;
    // Reached only when the reflective call throws; installing is then reported as allowed.
    return true;
  }
}
