/*
 * Stream helpers: closeQuietly closes anything Closeable while ignoring null and every Throwable,
 * and readBytes drains a stream into a byte array.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {

        try {

            if (null != closeable) {

                closeable.close();
            }
        }
        catch (Throwable e) {
        }
    }

    public static byte[] readBytes(InputStream in) throws Exception {

        if (null != in) {

            ByteArrayOutputStream out = null;
            byte[] result = null;
            try {

                out = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks, e.g. a 2500-byte stream arrives as 1024, 1024 and 452
                // bytes.
                byte[] temp = new byte[1024];

                int length = 0;
                while (-1 != (length = in.read(temp))) {

                    out.write(temp, 0, length);
                }
                result = out.toByteArray();
            }
            finally {

                // The input is closed even on failure, so the caller's stream cannot be reused
                // afterwards; read errors still propagate.
                closeQuietly(in);
                closeQuietly(out);
            }
            return result;
        }
        else {
            return null;
        }
    }
}
