/*
 * Builds one key per application package from its installed versionCode and memoizes it in a
 * static concurrent map keyed by package name. a(Context) is the entry point, and the private
 * helpers look up the package info and turn it into a string wrapped in c.
 */
package com.bumptech.glide.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class a {

    private static final ConcurrentMap<String, com.bumptech.glide.load.c> a = new ConcurrentHashMap<>();

    @NonNull
    public static com.bumptech.glide.load.c a(@NonNull Context context) {
        String packageName = context.getPackageName();
        com.bumptech.glide.load.c key = a.get(packageName);
        if (key == null) {
            key = b(context);
            // putIfAbsent settles a race between threads that both missed: the first stored key
            // wins and every caller returns it, so even a random fallback key stays stable for the
            // process.
            com.bumptech.glide.load.c result = a.putIfAbsent(packageName, key);
            if (result != null) {
                key = result;
            }
        }
        return key;
    }

    @NonNull
    private static com.bumptech.glide.load.c b(@NonNull Context context) {
        PackageInfo packageInfo = c(context);
        String versionString = a(packageInfo);
        return new c(versionString);
    }

    @NonNull
    private static String a(@Nullable PackageInfo info) {
        //无包信息时返回随机值
        return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
    }

    @Nullable
    private static PackageInfo c(@NonNull Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is logged rather than thrown, and the null result makes the key
            // random.
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
        }
        return packageInfo;
    }

}
