/*
 * Copies bytes from a file or an input stream into a target file, and tests whether a path exists,
 * printing I/O errors instead of throwing them. copyFile opens the source and hands it to
 * writeStreamToFile, which replaces the target and streams into it; copyFile then closes the
 * source itself.
 */
package com.lanbetec.ktv.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static void copyFile(final String sourcePath, final String targetPath) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(sourcePath);
            // writeStreamToFile never closes the stream it receives, so closing it in the finally
            // block stays this method's job.
            writeStreamToFile(targetPath, inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void writeStreamToFile(final String filePath, final InputStream inputStream) {
        File file = new File(filePath);
        // The existing target is removed before writing; if opening the output then fails, no file
        // is left at that path.
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[8192];
            int read = -1;
            // Reads up to 8192 bytes per pass and writes only the count returned, so a short last
            // read of 300 bytes writes exactly 300.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 文件是否存在
     *
     * @param file 文件路径
     * @return true 文件存在 ／ false 文件不存在
     */
    public static boolean fileExists(final String file) {
        // Null or empty paths count as missing without building a File.
        if (TextUtils.isEmpty(file)) {
            return false;
        }

        boolean exists = false;
        try {
            File f = new File(file);
            exists = f.exists();
        } catch (Exception e) {
            exists = false;
        }

        return exists;
    }
}
