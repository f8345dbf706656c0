/*
 * Computes MD5 digests and writes them as lowercase hexadecimal, two characters per byte, so each
 * result is 32 characters long.
 */
package com.studio.autoupdate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5ofByte(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Example: byte 0xAB is -85 when signed. Shifting gives -6, masking with 0x0f
                // gives 10, which is 'a', and the low nibble gives 'b'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getMD5ofStr(String str) {
        return getMD5ofByte(str.getBytes());
    }
}
