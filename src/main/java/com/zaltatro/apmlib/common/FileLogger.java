/*
 * Appends a text record to one of two files under the external storage root. logMode 0 selects the
 * bi record file and any other value selects the apm file. Null or empty content is ignored, and
 * nothing is written unless storage reports the mounted state.
 */
package com.zaltatro.apmlib.common;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

public class FileLogger {
    public static void writeLog(String content, int logMode) {
        if (!TextUtils.isEmpty(content)) {
            FileOutputStream fos = null;

            try {
                String state = Environment.getExternalStorageState();
                if (state.equals("mounted")) {
                    String filePath = Environment.getExternalStorageDirectory().getCanonicalPath() + (logMode == 0 ? "/kugou/log/record_bi_file" : "/kugou/log/record_apm_file");
                    File file = new File(filePath);
                    // The first record of a new file gets no marker, so the markers act as
                    // separators between records rather than as a prefix on each one.
                    String recordContent = content;
                    // Records appended to an existing file carry a mode marker
                    if (file.exists()) {
                        recordContent = (logMode == 0 ? "~bi~" : "~apm~") + content;
                    }

                    // Opens the file in append mode. Records are written with the platform default
                    // charset and no trailing newline; any exception is printed and dropped.
                    fos = new FileOutputStream(filePath, true);
                    fos.write(recordContent.getBytes());
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }
}
