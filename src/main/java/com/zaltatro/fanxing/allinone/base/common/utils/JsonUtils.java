/*
 * Wraps a single lazily created Gson that both methods share; the field is public, so another Gson
 * can be installed in its place.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    public static Gson gson;

    public static <T> T fromJson(String json, Type clazz) {
        T t = null;
        // Empty input, a null type or a parse error all give null; parse errors are logged
        // together with the raw JSON.
        if (TextUtils.isEmpty(json) || clazz == null)
            return t;
        try {
            if (gson == null)
                gson = new Gson();
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(JsonUtils.class.getName(), "JSON utils parse error : " + json);
        }
        return t;
    }

    public static String toJson(Object src) {
        if (gson == null)
            gson = new Gson();
        return gson.toJson(src);
    }
}
