/*
 * Turns bytes into lowercase hex text, two characters per byte with the high nibble first; null
 * input gives null.
 */
package com.zaltatro.apmlib.statistics.cscc.crypto;

public class HexUtil {
    protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] md) {
        if (md == null) {
            return null;
        }
        char[] cs = new char[md.length * 2];
        for (int i = 0; i < md.length; i++) {
            // Masking keeps negative bytes in range, so -1 becomes 255 and is written as ff.
            int val = md[i] & 0xff;
            cs[i * 2] = HEX_DIGITS[val >>> 4];
            cs[i * 2 + 1] = HEX_DIGITS[val & 0xf];
        }
        return new String(cs);
    }
}
