/*
 * Builds request signatures. signParams joins each non-null key with its value, sorts the joined
 * strings, wraps them in a fixed key string at both ends and hashes the result with md5Hex. md5Hex
 * returns the MD5 digest as 32 upper-case hexadecimal characters.
 */
package com.zaltatro.android.ringtone.util;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignUtils {
    /**
     * Hashes the UTF-8 bytes of s; on any exception, including a null s, it returns null instead
     * of throwing.
     */
    public static final String md5Hex(String s) {
        char hexChars[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String string = null;
        try {
            byte[] bytes = s.getBytes("utf-8");
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(bytes);
            byte[] md = instance.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte value = md[i];
                // Masking with 0xf after the shift keeps the index in 0..15 even though value is
                // sign-extended; for 0xAB this gives 'A' then 'B'.
                str[k++] = hexChars[value >>> 4 & 0xf];
                str[k++] = hexChars[value & 0xf];
            }
            string = new String(str);
        } catch (Exception e) {
        }
        return string;
    }

    /**
     * Uses the same digest and hex layout as the String overload, applied to the raw bytes with no
     * encoding step.
     */
    public static final String md5Hex(byte[] bytes) {
        char hexChars[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String string = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(bytes);
            byte[] md = instance.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte value = md[i];
                str[k++] = hexChars[value >>> 4 & 0xf];
                str[k++] = hexChars[value & 0xf];
            }
            string = new String(str);
        } catch (Exception e) {
        }
        return string;
    }

    public static String signParams(Map<String, String> params, boolean isNeedParamsEncrypt) {
        List<String> list = new ArrayList<>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            // Entries with null values are dropped. When isNeedParamsEncrypt is true, values that
            // both start with "[" and end with "]" are also left out of the signature.
            if (params.get(key) != null) {
                if (!isNeedParamsEncrypt || !(params.get(key).startsWith("[")
                        && params.get(key).endsWith("]"))) {
                    list.add(key + params.get(key));
                }
            }
        }
        // Sorting covers the joined key-value strings, so {b=1, a=2} signs as "a2" then "b1"
        // whatever the map's iteration order.
        Collections.sort(list);
        StringBuilder sign = new StringBuilder();
        // 签名前后均需增加KEY字符串
        String key = "<SIGN_SECRET>";
        sign.append(key);
        for (String str : list) {
            sign.append(str);
        }
        sign.append(key);
        String token = SignUtils.md5Hex(sign.toString());
        Logger.logDebugTagged("url", "token处理成功" + params.toString());
        return token;
    }

    /**
     * Uses the default in which bracketed values are excluded from the signature.
     */
    public static String signParams(Map<String, String> params) {
        return signParams(params, true);
    }
}
