/*
 * Resolves a colour resource id to its colour int through ContextCompat.
 */
package com.lanbetec.ktv.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
