package com.zaltatro.sourcemix.utils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * File helpers of the mix engine: deleting files and folders, names and ids from paths.
 */
public class FileDeleter {

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /**
     * "/sdcard/ring/abc.mp3" gives "abc".
     */
    public static String getNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A stable id for a local file: the MD5 of its path.
     */
    public static String getIdFromPath(String path) {
        if (path == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest(path.getBytes("UTF-8"))));
        } catch (Exception e) {
            return String.valueOf(path.hashCode());
        }
    }
}
