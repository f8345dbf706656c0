package com.lanbetec.ktv.utils;

public class PackageNames {

    /**
     * Turns a package name into a file name, e.g. "com.example.app" into "com_example_app".
     */
    public static String toFileName(String packageName) {
        return packageName == null ? "" : packageName.replace('.', '_');
    }
}
