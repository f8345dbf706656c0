/*
 * Reports whether external storage is mounted and has at least 10 MB free, and builds File objects
 * for ringtones from their stored path, title and extension. buildUniqueRingtoneFile picks the
 * first unused numbered name in a directory by trying to open each candidate for reading.
 */
package com.zaltatro.android.ringtone.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.model.Ringtone;

import java.io.File;
import java.io.RandomAccessFile;

public class StorageUtils {

    /**
     * 当前外部存储器是否可用
     * @return
     */
    public static boolean isExternalStorageReady() {
        // Same test as isExternalStorageMounted: true only when the state equals MEDIA_MOUNTED.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 是否有充足的空间
     * @return
     */
    public static boolean hasEnoughStorage() {
        // Stays false when storage is not mounted or StatFs throws.
        boolean state = false;

        if (isExternalStorageMounted()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Dividing by 1024 twice gives whole megabytes; 4096-byte blocks with 5000 free
                // give 20,480,000 bytes, truncated to 19, which passes the 10 MB test.
                long mAvailableSpaceInBytes = blockSize * availableBlocks / 1024
                        / 1024;

                if (mAvailableSpaceInBytes >= 10) {
                    state = true;
                }
            } catch (Exception e) {
            }
        }
        return state;
    }

    /**
     * 判断外部存储器
     * @return
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * 获取保存铃音的文件
     * @param dir
     * @param ringtone
     * @return
     */
    public static File buildRingtoneFile(File dir, Ringtone ringtone) {

        File audioFile = null;

        String song = ringtone.getSong();

        if (!TextUtils.isEmpty(song)) {
            // Slashes become dashes so a title cannot add path segments under dir.
            song = song.replace("/", "-");
        }

        // Order of choice: a non-empty filePath, then title plus extension, then title plus .mp3,
        // else null; an empty but non-null title with an extension gives a file named just "."
        // plus the extension.
        if (!TextUtils.isEmpty(ringtone.getFilePath())) {
            audioFile = new File(ringtone.getFilePath());
        } else {
            if (!TextUtils.isEmpty(ringtone.getExtName()) && song != null) {
                // This branch does not check song for empty; a null title falls through to null.
                audioFile = new File(dir, song.trim() + "."
                        + ringtone.getExtName().trim());
            } else {
                if (!TextUtils.isEmpty(song)) {
                    audioFile = new File(dir, song.trim() + ".mp3");
                } else {
                    audioFile = null;
                }
            }
        }
        return audioFile;
    }


    /**
     * 生成唯一的铃声文件
     * @param dir
     * @param ringtone
     * @return
     */
    public static File buildUniqueRingtoneFile(File dir, Ringtone ringtone) {

        String song = ringtone.getSong();

        String newFileName = "";

        String ext = "mp3";

        if (!TextUtils.isEmpty(ringtone.getExtName())) {
            ext = ringtone.getExtName().trim();
        }

        int i = 0;
        // Candidates are song.ext, then song_1.ext up to song_99.ext; a name counts as taken when
        // it opens for reading, and the first one that fails to open is chosen. With a.mp3 and
        // a_1.mp3 present, a_2.mp3 is returned.
        for (; i < 100; i++) { //最多同名100个
            if (i > 0) {
                newFileName = dir.getAbsolutePath() + "/" + song + "_" + i + "."
                        + ext;
            } else {
                newFileName = dir.getAbsolutePath() + "/" + song + "." + ext;
            }

            try {
                RandomAccessFile ra = new RandomAccessFile(new File(
                        newFileName), "r");
                continue;
            } catch (Exception ex) {
                break;
            }
        }
        // 所有名称都已被占用
        if (i >= 100) {
            // The caller then receives a File with an empty path, not null.
            newFileName = "";
        }
        return new File(newFileName);
    }

    /**
     * 生成指定名称的文件，没有扩展名时使用 mp3
     * @param dir
     * @param fileName
     * @param ext
     * @return
     */
    public static File buildFileName(File dir, String fileName, String ext) {

        File audioFile = null;

        if (!TextUtils.isEmpty(ext)) {
            // fileName must be non-null since it is trimmed; an empty ext falls back to .mp3.
            audioFile = new File(dir, fileName.trim() + "." + ext.trim());
        } else {
            audioFile = new File(dir, fileName.trim() + ".mp3");
        }

        return audioFile;
    }

}
