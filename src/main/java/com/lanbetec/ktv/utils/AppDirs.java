/*
 * Builds every app folder path once, when the class loads, under the external storage root, and
 * creates those folders on demand. createAppDirectories makes them all when storage is mounted.
 * The getters for download and recommend files recreate their own folder first, so callers still
 * get a usable location if that folder was removed later.
 */
package com.lanbetec.ktv.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class AppDirs {

    public static final String storageRoot = Environment.getExternalStorageDirectory().toString();

    public static final String appRoot = storageRoot + "/MoveCall/BlitzKTV";

    // 下载文件在外部的目录
    public static final String downloadDir = appRoot + "/download";

    public static final String recommendDir = appRoot + "/recommend";

    public static final String cacheDir = appRoot + "/.cache";

    public static final String imageCacheDir = cacheDir + "/image";

    public static final String dataListDir = cacheDir + "/dataList";

    public static final String tempDir = cacheDir + "/temp";

    public static final String coverDir = cacheDir + "/cover";

    public static final String recordSongDir = appRoot + "/recordSong";

    /**
     * 在SDCard创建所需要的目录，不存在才去创建
     */
    public static void createAppDirectories() {
        // Nothing is created while external storage is not mounted; the download and recommend
        // getters still create their folder when called.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ensureDirectory(appRoot);
            ensureDirectory(cacheDir);
            ensureDirectory(imageCacheDir);
            ensureDirectory(dataListDir);
            ensureDirectory(tempDir);
            ensureDirectory(coverDir);
            ensureDirectory(recommendDir);
            ensureDirectory(downloadDir);
            ensureDirectory(recordSongDir);
        }
    }

    /**
     * 检查目录是否存在，不存在，则创建
     *
     * @param dir 文件路径
     */
    private static void ensureDirectory(final String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders, so the call order in
            // createAppDirectories is not required for the nested cache folders.
            file.mkdirs();
        }
    }

    public static File getDownloadFile(String downloadFileName) {
        ensureDirectory(downloadDir);//有可能下载目录没有存在，先创建
        // A null or empty name yields null instead of a File for the download folder itself.
        return !TextUtils.isEmpty(downloadFileName)
                ? new File(downloadDir, downloadFileName)
                : null;
    }

    /**
     * 获取推荐目录下的文件，目录不存在时先创建
     */
    public static File getRecommendFile(String destinationFileName) {
        ensureDirectory(recommendDir);
        return new File(recommendDir, destinationFileName);
    }

    /**
     * 获取临时文件路径
     */
    public static String getTempPath(String tempFileName) {
        // Builds the path only and creates no folder; for example "song.tmp" gives storageRoot +
        // "/MoveCall/BlitzKTV/.cache/temp/song.tmp".
        return tempDir + File.separator + tempFileName;
    }

}
