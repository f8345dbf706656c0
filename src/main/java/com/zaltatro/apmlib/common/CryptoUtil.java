/*
 * Computes MD5 of bytes or of text, as lower-case hex. A failure, a null text or an unknown
 * charset gives an empty string instead of an exception.
 */
package com.zaltatro.apmlib.common;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class CryptoUtil {

    public String digest(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x pads each byte to two digits, so 10 becomes "0a" and a digest is always 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String md5(String text) {
        return sign(text, "UTF-8");
    }

    public String sign(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return digest(text.getBytes(charset));
        } catch (Exception e) {
            return "";
        }
    }

    public static String digestString(String text) {
        return new CryptoUtil().md5(text);
    }
}
