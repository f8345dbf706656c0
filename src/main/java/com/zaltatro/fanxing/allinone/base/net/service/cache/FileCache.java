/*
 * Saves and loads raw byte arrays as one file per key in the directory named by a CacheEntry,
 * holding the CacheLocks lock for that key around each file operation. I/O errors are printed, not
 * thrown.
 */
package com.zaltatro.fanxing.allinone.base.net.service.cache;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.common.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @desc 通过文件缓存方式实现缓存
 */
public class FileCache {

    public static class CacheData {
        /**
         * 缓存时间点
         */
        public long lastModified;
        public byte[] bytes;
    }

    /**
     * Treats cacheEntry.file as a directory, creating it or replacing a regular file there with
     * one; the name is key, a dot and version, so key "home" with version 1 gives "home.1".
     */
    private static File cacheFile(String key, CacheEntry cacheEntry) {
        if (cacheEntry.file != null) {
            if (!cacheEntry.file.exists()) {
                cacheEntry.file.mkdirs();
            } else if (cacheEntry.file.isFile()) {
                cacheEntry.file.delete();
                cacheEntry.file.mkdirs();
            }
        }
        return new File(cacheEntry.file, key + "." + cacheEntry.version);
    }

    public static CacheData read(String key, CacheEntry cacheEntry) {
        // Null means an empty key, a null entry, no file, or a failed read, since cacheData stays
        // null when the catch runs.
        if (TextUtils.isEmpty(key) || cacheEntry == null) return null;
        CacheLocks.KeyLock lock = CacheLocks.lockFor(key);
        lock.lock();
        try {
            File file = cacheFile(key, cacheEntry);
            if (!file.exists()) {
                return null;
            }
            FileInputStream fis = null;
            CacheData cacheData = null;
            try {
                fis = new FileInputStream(file);
                byte[] bytes = IoUtils.readBytes(fis);

                cacheData = new CacheData();
                cacheData.bytes = bytes;
                // The timestamp comes from the file on disk, not from cacheEntry.lastModified.
                cacheData.lastModified = file.lastModified();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fis);
            }
            return cacheData;
        } finally {
            lock.unlock();
        }
    }

    public static void write(String key, byte[] bytes, CacheEntry cacheEntry) {
        if (TextUtils.isEmpty(key) || bytes == null || cacheEntry == null) return;
        CacheLocks.KeyLock lock = CacheLocks.lockFor(key);
        lock.lock();
        try {
            File cachePath = cacheFile(key, cacheEntry);
            // The old file is removed first, so a failed write leaves no file or a partial one.
            if (cachePath.exists()) {
                cachePath.delete();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cachePath);
                fos.write(bytes);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fos);
            }
        } finally {
            lock.unlock();
        }
    }
}
