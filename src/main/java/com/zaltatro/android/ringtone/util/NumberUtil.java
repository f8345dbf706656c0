package com.zaltatro.android.ringtone.util;

import java.util.Random;

/**
 * Counts shown in lists (plays, likes, fans).
 */
public class NumberUtil {

    /** 9999 stays as it is; 12345 becomes "1.2万", 123456789 becomes "1.2亿". */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(0, count));
        }
        if (count < 100000000L) {
            return trim(count / 10000.0) + "万";
        }
        return trim(count / 100000000.0) + "亿";
    }

    private static String trim(double value) {
        String s = String.format(java.util.Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** A listen count for a ringtone the server sent none for. */
    public static long randomListenCount() {
        return 10000 + new Random().nextInt(90000);
    }
}
