/*
 * Defines the app's storage folders as strings under the external storage root and checks whether
 * that storage is mounted.
 */
package com.zaltatro.android.ringtone.util;

import android.os.Environment;

/**
 * 存储路径定义
 */
public class StoragePaths {
    /**
     * Read once when the class is loaded. Every path below is built from it by plain string joins,
     * and each ends in a slash except nnApkDir.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory().toString();
    public static final String moveCallDir = externalRoot + "/MoveCall/";
    public static final String cacheDir = moveCallDir + "cache/";
    public static final String imageLoaderDir = moveCallDir + "imageloader/";
    public static final String downloadDir = moveCallDir + "download/";
    public static final String nnApkDir = downloadDir + "nnapk";
    public static final String marketDir = moveCallDir + "market/";
    public static final String imageDir = cacheDir + "image/";
    public static final String shareImageDir = moveCallDir + "shareImage/";
    public static final String musicScanDir = cacheDir + ".music_scan/";
    public static final String programDir = downloadDir + "program/";

    /**
     * 判断 SD 卡是否已装载
     */
    public static boolean isExternalStorageMounted() {
        // Returns true only when the state equals MEDIA_MOUNTED; any exception gives false.
        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            return false;
        }
    }
}
