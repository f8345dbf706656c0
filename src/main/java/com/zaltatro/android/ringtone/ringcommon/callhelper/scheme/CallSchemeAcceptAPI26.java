/*
 * Answers a ringing call by calling TelecomManager.acceptRingingCall through reflection, so each
 * lookup or invocation failure reaches the caller as one of the declared checked exceptions.
 */
package com.zaltatro.android.ringtone.ringcommon.callhelper.scheme;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallSchemeAcceptAPI26 implements ICallSchemeAccept {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void acceptCall(Context context) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        TelecomManager tm;
        tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        Class<?> clazz;
        clazz = Class.forName("android.telecom.TelecomManager");
        Method method;
        method = clazz.getMethod("acceptRingingCall");
        method.setAccessible(true);
        // If getSystemService returned null, invoking this instance method on a null target throws
        // NullPointerException.
        method.invoke(tm);
    }
}
