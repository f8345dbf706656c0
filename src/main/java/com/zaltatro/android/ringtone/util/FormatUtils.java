package com.zaltatro.android.ringtone.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Text helpers: JSON escaping, lengths that count a Chinese character as two halves, amounts.
 */
public class FormatUtils {

    /** The text with the characters JSON can't hold in a string escaped. */
    public static String escapeJson(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static String encodeQueryValue(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Length in characters where an ASCII character counts a half: "ab中" is 2. */
    public static double getTextLength(String s) {
        return getCharLength(s) / 2.0;
    }

    /** Length where a non-ASCII character counts 2 and an ASCII one 1: "ab中" is 4. */
    public static int getCharLength(String s) {
        if (s == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            len += s.charAt(i) < 128 ? 1 : 2;
        }
        return len;
    }

    /** The part of the text from start whose char length (see getCharLength) fits in length. */
    public static String subStringByCharLength(String s, int start, int length) {
        if (s == null) {
            return "";
        }
        int len = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, start); i < s.length(); i++) {
            char c = s.charAt(i);
            len += c < 128 ? 1 : 2;
            if (len > length) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String cutText(String s, int start, int length) {
        return subStringByCharLength(s, start, length);
    }

    public static String substring(String s, int start, int length) {
        return subStringByCharLength(s, start, length);
    }

    /** A money amount with two decimals; with trimZero, "12.00" becomes "12". */
    public static String formatAmount(String amount, boolean trimZero) {
        if (TextUtils.isEmpty(amount) || "null".equals(amount)) {
            return "0";
        }
        try {
            String s = new BigDecimal(amount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            return trimZero && s.endsWith(".00") ? s.substring(0, s.length() - 3) : s;
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static boolean isInteger(String s) {
        return s != null && Pattern.matches("^-?\\d+$", s);
    }

    /** A name without the extras songs carry: brackets, "feat." parts and spaces around it. */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        return s.replaceAll("[(（\\[【].*?[)）\\]】]", "").replaceAll("(?i)\\s+feat\\..*$", "").trim();
    }
}
