/*
 * Signs request parameters by wrapping their key=value pairs in a fixed secret and hashing the
 * result with MD5Util.
 */
package com.studio.autoupdate.miracle;

import com.studio.autoupdate.MD5Util;

import java.util.Map;

/**
 * 更新服务请求签名: 按键排序的 key=value 串前后拼接密钥再取 MD5
 */
public class SignUtil {
    private static final String SECRET = "<UPDATE_SIGN_SECRET>";

    public static String getGetSign(Map<String, String> params) {
        StringBuilder builder = new StringBuilder(SECRET);
        // ConcurrentSkipListMap 已按键排序
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Example: {a=1, b=2, sign=x} hashes SECRET + "a=1b=2" + SECRET. The sign entry is
            // skipped, and the order is whatever the map iterates.
            if (!"sign".equals(entry.getKey())) {
                builder.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        builder.append(SECRET);
        return MD5Util.getMD5ofByte(builder.toString().getBytes());
    }
}
