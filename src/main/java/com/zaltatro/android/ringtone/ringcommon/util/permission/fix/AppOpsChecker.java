/*
 * Lazily builds one shared checker that asks the system whether this app may show over the lock
 * screen. On KitKat and later, init looks up AppOpsManager's checkOp method and the MODE_ALLOWED
 * and MODE_ASK constants by reflection. isShowWhenLockedAllowed then reads OP_SHOW_WHEN_LOCKED and
 * calls checkOp with the values init stored. It reports allowed whenever a reflection piece is
 * missing or a call throws.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 权限检查
 */
public class AppOpsChecker {

    /**
     * Created and initialised on the first getInstance call and then reused, so a Context passed
     * on later calls never reaches init.
     */
    private static AppOpsChecker instance;
    private AppOpsManager appOpsManager;
    //权限使用的方法
    private Method checkOpMethod;
    /**
     * Mode values read from AppOpsManager; any lookup that never runs leaves its field at 0.
     */
    private int allowedMode;
    private int askMode;

    public static AppOpsChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppOpsChecker();
            instance.init(context);
        }
        return instance;
    }

    /**
     * All lookups share one try block, so the first one that throws (for example, a constant
     * absent on this ROM) stops the rest and leaves their fields null or 0.
     */
    public void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                checkOpMethod = AppOpsManager.class.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                Field allowedModeField = AppOpsManager.class.getField("MODE_ALLOWED");
                Field askModeField = AppOpsManager.class.getField("MODE_ASK");
                allowedModeField.setAccessible(true);
                askModeField.setAccessible(true);
                allowedMode = allowedModeField.getInt(AppOpsManager.class);
                askMode = askModeField.getInt(AppOpsManager.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查是否允许在锁屏时显示
     */
    public boolean isShowWhenLockedAllowed(Context context) {
        // Starts as true, so only a checkOp result matching neither the allowed nor the ask mode
        // turns it false.
        boolean isShowWhenLockedAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && context != null && appOpsManager != null && checkOpMethod != null) {
            try {
                Field OP_SHOW_WHEN_LOCKED = AppOpsManager.class.getField("OP_SHOW_WHEN_LOCKED");
                if(OP_SHOW_WHEN_LOCKED != null) {
                    OP_SHOW_WHEN_LOCKED.setAccessible(true);
                    int OP_SHOW_WHEN_LOCKED_INT = OP_SHOW_WHEN_LOCKED.getInt(AppOpsManager.class);
                    // checkOp is called with the op code, this process's uid and this package; the
                    // boxed Integer result is unboxed by the cast.
                    int result = (int) checkOpMethod.invoke(appOpsManager, OP_SHOW_WHEN_LOCKED_INT, android.os.Process.myUid(), context.getPackageName());
                    if (result == allowedMode) {
                        isShowWhenLockedAllowed = true;
                    } else if (result == askMode) {
                        isShowWhenLockedAllowed = true;
                    } else {
                        isShowWhenLockedAllowed = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isShowWhenLockedAllowed = true;
            }
        }
        return isShowWhenLockedAllowed;
    }

}
