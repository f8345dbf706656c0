/*
 * A lazily created singleton that derives upload and webp temp paths from the directory set by
 * SdkEnvironment.init, and creates those directories when external storage is mounted. getInstance
 * must come after init; otherwise baseDir is null and the derived paths begin with the text null.
 */
package com.zaltatro.sourcemix.config;

import android.os.Environment;

import java.io.File;

/**
 * 简化外部存储（SD卡）路径的操作
 */
public class StorageDirs {


    private static StorageDirs instance = null;
    /**
     * 可读写文件目录（SD卡）
     */
    private final String baseDir = SdkEnvironment.getMoveCallDir();
    /**
     * webp临时目录
     */
    private final String webpTempDir = baseDir + "/.webpTemp";
    /**
     * 文件（即将）上传目录
     */
    public final String uploadDir = baseDir + "/upload";

    StorageDirs() {

        // When storage is not mounted, no directory is created, but the paths are still set.
        if (isExternalStorageMounted()) {
            // 保证目录存在
            ensureDir(baseDir);
            ensureDir(uploadDir);
            ensureDir(webpTempDir);
        }
    }

    private void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static StorageDirs getInstance() {
        if (null == instance) {
            instance = new StorageDirs();
        }
        return instance;
    }

    public String getWebpTempDir(){
        // Re-created on every call in case the directory was removed after construction.
        ensureDir(webpTempDir);
        return webpTempDir;
    }

    /**
     * 外部存储是否已挂载（可读写）
     */
    public boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }



}
