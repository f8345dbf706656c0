/*
 * Holds where FileCache stores a cached file: the directory, and the version that ends each file
 * name.
 */
package com.zaltatro.fanxing.allinone.base.net.service.cache;

import java.io.File;

public class CacheEntry {
    /**
     * 缓存路径
     */
    public File file;
    /**
     * 上次修改时间
     */
    public long lastModified;
    /**
     * 缓存版本，作为缓存文件后缀
     */
    public int version = 1;

    public CacheEntry(File file, long lastModified) {
        this.file = file;
        this.lastModified = lastModified;
    }
}
