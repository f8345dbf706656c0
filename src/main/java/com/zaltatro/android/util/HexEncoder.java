/*
 * Turns text into two lower-case hex digits per UTF-8 byte, high nibble first.
 */
package com.zaltatro.android.util;

import java.nio.charset.Charset;

/**
 * Text to lower-case hex of its UTF-8 bytes.
 */
public class HexEncoder {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public String toHex(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask removes the sign bits of a negative byte after the shift, so 0xC3 gives
            // index 12 ('c').
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
