/*
 * Static helpers that read device state for APM reports: phone-state permission, a device id,
 * screen and foreground state, and memory in KB. Only check and getImei accept a null context. The
 * screen, foreground and system memory helpers call getSystemService on it directly, and
 * getProcessMemory ignores it.
 */
package com.zaltatro.apmlib.common;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import java.util.List;

/**
 * Device facts for APM reports.
 */
public class DeviceUtil {

    /**
     * True when the phone state may be read, so the device id is available.
     */
    public static boolean check(Context context) {
        // Checks the permission for this process's own pid and uid.
        return context != null && context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The device id; the hardware id is not readable by apps, so the Android id stands in.
     */
    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen off.
        return pm != null && pm.isInteractive();
    }

    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Looks for this process's own entry. Only IMPORTANCE_FOREGROUND counts, so a visible but
        // not foreground process, or one that is not listed, gives false.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 本进程内存占用，KB
     */
    public static long getProcessMemory(Context context) {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        // getTotalPss already reports KB, so unlike the system memory helpers this value is not
        // divided.
        return info.getTotalPss();
    }

    public static long getTotalMemory(Context context) {
        // totalMem is in bytes: 4,294,967,296 bytes gives 4,194,304 KB.
        return memoryInfo(context).totalMem / 1024;
    }

    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem / 1024;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service the MemoryInfo fields keep their defaults of 0, so both memory
        // helpers then return 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }
}
