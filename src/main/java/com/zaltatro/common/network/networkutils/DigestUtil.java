/*
 * Hashes bytes with MD5 and returns the 16-byte digest as 32 lower-case hex digits, or an empty
 * string if hashing throws.
 */
package com.zaltatro.common.network.networkutils;

import java.security.MessageDigest;

/**
 * MD5 as lower-case hex.
 */
public class DigestUtil {
    public static String digest(byte[] data) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking makes a negative byte print as two digits; for example, -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
