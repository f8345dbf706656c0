/*
 * Lists installed packages as AppInfo entries of package name and display label, and checks
 * whether one package name is installed; isInstalled is static and needs no instance.
 */
package com.zaltatro.android.ringtone.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询手机上已安装的应用
 */
public class AppInstallChecker {

    private final Context context;

    public AppInstallChecker(Context context) {
        this.context = context;
    }

    /**
     * Flags 0 request only basic package data; when applicationInfo is null the package name
     * stands in as the label.
     */
    public List<AppInfo> getInstalledApps() {
        List<AppInfo> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            AppInfo app = new AppInfo();
            app.setPackagename(info.packageName);
            ApplicationInfo applicationInfo = info.applicationInfo;
            app.setAppname(applicationInfo != null ? String.valueOf(applicationInfo.loadLabel(pm)) : info.packageName);
            apps.add(app);
        }
        return apps;
    }

    /**
     * Null or empty names give false without querying; an unknown name throws
     * NameNotFoundException, which also maps to false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
