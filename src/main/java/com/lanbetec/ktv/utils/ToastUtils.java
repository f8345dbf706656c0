package com.lanbetec.ktv.utils;

import android.widget.Toast;

import com.lanbetec.ktv.basics.AppInfo;

public class ToastUtils {

    /**
     * Makes a short toast on the application context; the caller shows it.
     */
    public static Toast showToast(CharSequence text) {
        return Toast.makeText(AppInfo.application, text, Toast.LENGTH_SHORT);
    }
}
