/*
 * Decodes a string with AccountCodec, returning an empty string for null or empty input or when
 * decoding throws.
 */
package com.zaltatro.android.ringtone.util;

import com.zaltatro.android.util.StringUtils;

public class SafeStringUtils {

    public static String decodeSafely(String cipher) {
        String result = "";
        try {
            result = StringUtils.isEmptyOrNull(cipher)
                    ? result
                    : AccountCodec.decode(cipher);
        } catch (Exception e) {
        }
        return result;
    }
}
