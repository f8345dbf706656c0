/*
 * Mutable bean pairing a package name with its display name; both stay null until set.
 */
package com.zaltatro.android.ringtone.model;

/**
 * An app installed on the device.
 */
public class AppInfo {

    private String packagename;
    private String appname;

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }
}
