/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hex through HexUtil; if MD5
 * is unavailable, digest returns null and so does digestHex.
 */
package com.zaltatro.apmlib.statistics.cscc.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static byte[] digest(byte[] input) {
        byte[] result = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            result =  digester.digest(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
    public static String digestHex(byte[] input) {
        return HexUtil.toHex(digest(input));
    }
}
