/*
 * Fills static fields in init() with the application, the screen size, the channel id and details
 * of the current process, for other code to read afterwards.
 */
package com.lanbetec.ktv.basics;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lanbetec.ktv.utils.CommonUtils;

import java.util.List;

public class AppInfo {

    public static KTVApplication application;

    public static int screenWidth;
    public static int screenHeight;

    public static String processName;
    public static boolean isMainProcess;
    public static String channel;

    public static void init() {

        // KTVApplication.application must already be set, since the window and activity services
        // are both read from it.
        Context context = application = KTVApplication.application;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // The swap keeps screenWidth as the shorter side whatever the orientation, e.g. 1920x1080
        // becomes width 1080, height 1920.
        if (screenWidth > screenHeight) {
            int n = screenWidth;
            screenWidth = screenHeight;
            screenHeight = n;
        }

        channel = CommonUtils.getChannelId();

        //get current process info
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        String processName = "";
        // The running process whose pid matches this one supplies the name, and it counts as the
        // main process when that name equals the package name. With no match the name stays empty
        // and isMainProcess is false.
        if (infos != null && infos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : infos) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    isMainProcess = context.getPackageName().equals(processName);
                    AppInfo.processName = processName;
                    return;
                }
            }
        }
        isMainProcess = context.getPackageName().equals(processName);
        AppInfo.processName = processName;
    }
}
