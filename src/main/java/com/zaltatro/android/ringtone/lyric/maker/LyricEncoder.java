/*
 * Turns lyric text into a Base64 string in three steps. The text's bytes are zlib-compressed, and
 * each compressed byte is XORed with a 16-byte key cycled by position. The four ASCII bytes k, r,
 * c, 1 are put in front before Base64 encoding.
 */
package com.zaltatro.android.ringtone.lyric.maker;

import android.util.Base64;

import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.DeflaterOutputStream;
import com.zaltatro.framework.lyric.IStateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LyricEncoder {

    public String encodeToBase64(String input) {
        // Base64.DEFAULT inserts line breaks into the result.
        return Base64.encodeToString(toKrcBytes(input), Base64.DEFAULT);
    }

    // zlib-compresses data at the given level (-1: default)
    private static byte[] deflate(byte[] data, int level) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DeflaterOutputStream out = new DeflaterOutputStream(bytes, new Deflater(level));
            out.write(data);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // A write failure yields an empty array, which leaves toKrcBytes with only the four
            // header bytes.
            return new byte[0];
        }
    }

    // 压缩后的数据逐字节异或，前面加上 "krc1" 文件头
    public byte[] toKrcBytes(final String input) {
        final byte[] deflate = deflate(input.getBytes(), -1);
        final byte[] ret = new byte[deflate.length + 4];
        ret[0] = 'k';
        ret[1] = 'r';
        ret[2] = 'c';
        ret[3] = '1';
        for (int i = 0; i < deflate.length; i++) {
            ret[i + 4] = (byte) (deflate[i] ^ IStateListener.XOR_KEY[i % 16]);
        }

        return ret;
    }

}
