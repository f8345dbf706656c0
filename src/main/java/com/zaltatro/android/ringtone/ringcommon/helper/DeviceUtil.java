/*
 * Groups device helpers: dp-to-px conversion, a persistent hashed device id, the app version code,
 * a coarse network-type label and view background helpers. getDeviceId and getOrCreateDeviceId
 * return the id saved in the "ringCommonPref" preferences. If none is saved, generateDeviceId
 * hashes the system ANDROID_ID, or a random 64-bit value, with md5 and stores it through
 * saveString. Later calls then read the same hash back. Network classification checks the active
 * connection first and consults the telephony network type only for non-wifi connections.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zaltatro.android.ringtone.ringcommon.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 设备相关工具类
 */
public class DeviceUtil {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * The id methods are instance methods, so callers need a DeviceUtil object, unlike the static
     * helpers.
     */
    public String getDeviceId(Context context) {
        return getOrCreateDeviceId(context);
    }

    public String getOrCreateDeviceId(Context context) {
        String deviceId = loadString(context, Settings.Secure.ANDROID_ID, "");
        // A stored literal "null" string is treated as missing, the same as an empty value.
        if (deviceId == null || deviceId.equals("") || deviceId.equals("null")) {
            deviceId = generateDeviceId(context);
        }
        return deviceId;
    }

    private String generateDeviceId(Context context) {

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Falls back to a random 64-bit value in hex when the system id is null, equals the one
        // listed value, or is shorter than 15 characters.
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
            SecureRandom secRand = new SecureRandom();
            androidId = new BigInteger(64, secRand).toString(16);
        }

        // Only the MD5 hex of the id is kept, so every later call returns this hash rather than
        // the raw system value.
        String deviceId = md5(androidId);

        // Saved under a key whose name is the Settings.Secure.ANDROID_ID constant string, which
        // getOrCreateDeviceId reads back.
        saveString(context, Settings.Secure.ANDROID_ID, deviceId);
        return deviceId;
    }

    public static String md5(final String s) {
        String result = s;
        // Null or empty input is returned unchanged, and if MD5 is unavailable the input comes
        // back unhashed.
        if (s != null && !"".equals(s)) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset.
                md5.update(s.getBytes());
                result = new BigInteger(1, md5.digest()).toString(16);
                // BigInteger drops leading zero digits, so the loop pads the hex back to the full
                // 32 characters of a 128-bit digest.
                while (result.length() < 32) {
                    result = "0" + result;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static void saveString(Context context, String name, String value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("ringCommonPref", Context.MODE_PRIVATE)
                .edit();
        editor.putString(name, value);
        // commit writes to disk synchronously; its success flag is not checked.
        editor.commit();
    }


    public static String loadString(Context context, String name, String defaultValue) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("ringCommonPref",
                Context.MODE_PRIVATE);
        return sp.getString(name, defaultValue);
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        // Returns 1 if the package lookup fails.
        int versionCode = 1;
        try {

            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getNetworkType(Context context) {
        return networkTypeName(context);
    }

    private static String networkTypeName(Context context) {
        String result = "unknown";
        ConnectivityManager manager = getConnectivityManager(context);
        result = resolveNetworkType(context, manager);
        return result;
    }

    private static ConnectivityManager getConnectivityManager(final Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static String resolveNetworkType(final Context context, final ConnectivityManager manager) {
        // Returns "unknown" when there is no connectivity service or the query throws, and
        // "nonetwork" when there is no active network.
        if (null == manager) {
            return "unknown";
        }
        NetworkInfo activeNetwork = null;
        try {
            activeNetwork = manager.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return "nonetwork";
            }
        } catch (Exception ex) {
            return "unknown";
        }

        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        }

        /* 检查数据流量 */
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int networkType = tm.getNetworkType();
            // Maps the telephony network type codes onto "4G", "3G" and "2G". Any code not listed
            // reaches the default, is logged only while Logger is enabled, and is reported as
            // "3G".
            switch (networkType) {
                case 13:
                    return "4G";
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 17:
                    return "3G";
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return "2G";
                default:
                    if (Logger.isEnabled()) {
                        String str = "getNetworkType returns a unknown value:" + networkType;
                        Logger.logDebugTagged("kugou", str);
                    }
                    return "3G";
            }
        }

        // Without a telephony service a non-wifi connection is also reported as "3G".
        return "3G";
    }

    public static Drawable createRoundedDrawable(Context context, int fillColor, int strokeColor) {
        GradientDrawable gd = new GradientDrawable();
        // The stroke is 0.5 dp, which dpToPx rounds to 1 px at density 1 or 2 (0.5 + 0.5 = 1.0 and
        // 1.0 + 0.5 = 1.5, both truncated to 1).
        gd.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.common_corner_radius_9_0));
        gd.setColor(fillColor);
        final int strokeWidth = DeviceUtil.dpToPx(context, 0.5f);
        gd.setStroke(strokeWidth, strokeColor);
        return gd;
    }

    public static void setBackground(View view, Drawable background) {
        final int paddingLeft = view.getPaddingLeft();
        final int paddingTop = view.getPaddingTop();
        final int paddingRight = view.getPaddingRight();
        final int paddingBottom = view.getPaddingBottom();

        // Setting a background can replace the view's padding with the drawable's, so the padding
        // read above is restored right after.
        view.setBackgroundDrawable(background);

        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * 获取当前Sdk版本
     */
    public static int getSdkVersion() {
        // Raw API level of the running system.
        return android.os.Build.VERSION.SDK_INT;
    }
}
