/*
 * Converts objects and lists to JSON, and parses JSON back, with Gson, building a fresh Gson for
 * every call. Failures never reach the caller: each method logs the error and returns null, and
 * null or empty input also gives null. The parsing methods set a date format for Date fields,
 * defaulting to "yyyy-MM-dd HH:mm:ss" when no pattern is given.
 */
package com.zaltatro.android.ringtone.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.util.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 实体对象与JSON转换工具类
 */
public class JsonUtils {

    private static String TAG = "JsonUtils";

    /**
     * 目标对象转换 JSON 字符串
     *
     * @param target 目标对象
     * @return JSON 字符串
     */
    public static String toJsonString(Object target) {
        // Stays null when the target is null or serialization throws, so callers must null-check
        // the result.
        String jsonStr = null;
        if (target != null) {
            Gson gson = new Gson();
            try {
                jsonStr = gson.toJson(target);
            } catch (Exception e) {
                Logger.logErrorTagged(TAG, "" + target.getClass().getName()
                        + "");
                e.printStackTrace();
            }
        }
        return jsonStr;
    }

    /**
     * 目标对象集合转换 JSON 字符串
     *
     * @param target 目标对象集合
     * @return JSON 字符串
     */
    public static <T> String toJsonString(List<T> target) {
        // Same contract as the single-object form: null for a null list or a failed conversion.
        String jsonStr = null;
        if (target != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<T>>() {
            }.getType();
            try {
                jsonStr = gson.toJson(target, type);
            } catch (Exception e) {
                Logger.logErrorTagged(TAG, "目标对象转换 JSON 字符串时，发生异常!");
                e.printStackTrace();
            }
        }
        return jsonStr;
    }

    /**
     * JSON 字符串转换为目标对象
     *
     * @param jsonStr     JSON 字符串
     * @param targetClass 目标对象类
     * @return 目标对象
     */
    public static <T> T fromJson(String jsonStr, Class<T> targetClass) {
        // Passing a null pattern selects the default date format in the three-argument form.
        return fromJson(jsonStr, targetClass, null);
    }

    /**
     * JSON 字符串转换为目标对象
     *
     * @param jsonStr     JSON 字符串
     * @param targetClass 目标对象类
     * @param datePattern 日期时间格式化模式
     * @return 目标对象
     */
    public static <T> T fromJson(String jsonStr, Class<T> targetClass,
                                 String datePattern) {
        T result = null;
        if (!StringUtils.isEmptyOrNull(jsonStr)) {
            GsonBuilder builder = new GsonBuilder();
            // A null or empty pattern falls back to the default, and the chosen pattern is
            // registered for Date fields.
            String pattern = StringUtils.isEmptyOrNull(datePattern) ? "yyyy-MM-dd HH:mm:ss"
                    : datePattern;
            builder.setDateFormat(pattern);
            Gson gson = builder.create();

            try {
                checkJsonString(jsonStr);
                result = gson.fromJson(jsonStr, targetClass);
            } catch (Exception e) {
                Logger.logErrorTagged(TAG, jsonStr + ""
                        + targetClass.getName() + "");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * JSON 字符串转换为目标对象集合
     *
     * @param jsonStr  JSON 字符串
     * @param listType 目标集合类型
     * @return 目标对象集合对象
     */
    public static <T> List<T> fromJsonList(String jsonStr, Type listType) {
        // listType should be a full parameterized type, such as one taken from a TypeToken
        // subclass, because the parsed value is returned unchecked as List<T>.
        return fromJsonList(jsonStr, listType, null);
    }

    /**
     * JSON 字符串转换为目标对象集合
     *
     * @param jsonStr     JSON 字符串
     * @param listType    目标集合类型
     * @param datePattern 时间格式化模式
     * @return 目标对象集合对象
     */
    public static <T> List<T> fromJsonList(String jsonStr, Type listType,
                                           String datePattern) {
        List<T> result = null;
        // Null or empty input returns null, not an empty list.
        if (StringUtils.isEmptyOrNull(jsonStr)) {
            return result;
        }

        GsonBuilder builder = new GsonBuilder();
        String pattern = StringUtils.isEmptyOrNull(datePattern) ? "yyyy-MM-dd HH:mm:ss"
                : datePattern;
        builder.setDateFormat(pattern);
        Gson gson = builder.create();

        try {
            checkJsonString(jsonStr);
            result = gson.fromJson(jsonStr, listType);
        } catch (Exception e) {
            Logger.logErrorTagged(TAG, jsonStr + " 无法转换为目标对象集合!");
            e.printStackTrace();
        }
        return result;
    }

    private static void checkJsonString(String jsonStr) {
    }
}
