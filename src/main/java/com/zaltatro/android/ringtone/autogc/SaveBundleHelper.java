/*
 * Copies fields marked with SaveBundle between an object and a Bundle using reflection. saveBundle
 * writes each marked field's current value under its tag, and restore reads the same tags back
 * into the fields. Both methods walk only the fields declared directly on the object's runtime
 * class and skip any field whose tag is empty. Each picks the Bundle putter or getter from the
 * annotation's ValueType. A field round-trips only if the same tag and type are used on both
 * sides.
 */
package com.zaltatro.android.ringtone.autogc;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 保存bundle任务
 */

public class SaveBundleHelper {

    public static void saveBundle(Object object, Bundle outState) {
        if (outState == null) return;
        try {
            if (object == null) return;
            Class<?> clz = object.getClass();
            // getDeclaredFields leaves out inherited fields, so marked fields in a superclass are
            // never saved.
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                SaveBundle annotation = field.getAnnotation(SaveBundle.class);
                if (annotation == null) continue;
                String tag = annotation.tag();
                if (TextUtils.isEmpty(tag)) continue;
                ValueType type = annotation.type();
                try {
                    // This is needed to read private fields. An IllegalAccessException is caught
                    // per field, so the loop moves on to the next field.
                    field.setAccessible(true);
                    Object value = field.get(object);
                    // A null field value is skipped, so its key stays absent from the Bundle.
                    if (value == null) continue;
                    // The cast follows the declared ValueType, not the field's Java type. A
                    // mismatch throws ClassCastException, which only the outer catch handles, so
                    // no later field is saved.
                    if (type.equals(ValueType.LIST)) outState.putParcelableArrayList(tag, (ArrayList) value);
                    else if (type.equals(ValueType.STR)) outState.putString(tag, (String) value);
                    else if (type.equals(ValueType.INT)) outState.putInt(tag, (int) value);
                    else if (type.equals(ValueType.FLOAT)) outState.putFloat(tag, (float) value);
                    Log.e("z", "save " + clz.getName() + ":" + tag + "," + type);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restore(Object object, Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        try {
            if (object == null) return;
            Class<?> clz = object.getClass();
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                SaveBundle annotation = field.getAnnotation(SaveBundle.class);
                if (annotation == null) continue;
                String tag = annotation.tag();
                if (TextUtils.isEmpty(tag)) continue;
                ValueType type = annotation.type();
                try {
                    field.setAccessible(true);
                    Object value = null;
                    // For INT and FLOAT, the Bundle returns 0 when the key is absent, so value is
                    // never null for them and the field is set to 0. For LIST and STR, the field
                    // is left unchanged when the key is absent.
                    if (type.equals(ValueType.LIST)) value = savedInstanceState.getParcelableArrayList(tag);
                    else if (type.equals(ValueType.STR)) value = savedInstanceState.getString(tag);
                    else if (type.equals(ValueType.INT)) value = savedInstanceState.getInt(tag);
                    else if (type.equals(ValueType.FLOAT)) value = savedInstanceState.getFloat(tag);
                    if (value == null) continue;
                    // field.set unboxes Integer and Float into primitive fields. A type mismatch
                    // throws IllegalArgumentException, which reaches the outer catch and ends the
                    // restore for the remaining fields.
                    field.set(object, value);
                    Log.e("z", "save " + clz.getName() + ":" + tag + "," + type);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
