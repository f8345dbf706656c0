package com.zaltatro.apmlib.common;

/**
 * Makes device strings safe for report params: no whitespace or control characters.
 */
public class StringSanitizer {
    public static String sanitize(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (!Character.isWhitespace(c) && !Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
