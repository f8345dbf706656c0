/*
 * Loads a color state list resource through ContextCompat, which works across platform versions.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

/**
 * Color resources.
 */
public class ColorUtils {
    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }
}
