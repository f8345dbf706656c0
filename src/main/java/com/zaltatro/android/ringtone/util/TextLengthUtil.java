package com.zaltatro.android.ringtone.util;

/**
 * Length of input text where a Chinese character counts one and an ASCII one a half.
 */
public class TextLengthUtil {

    public static double getLength(String s) {
        return FormatUtils.getTextLength(s);
    }
}
