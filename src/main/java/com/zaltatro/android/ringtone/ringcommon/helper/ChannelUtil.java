/*
 * Finds the distribution channel from an entry name inside the installed APK and hands it to Umeng
 * with an "m" suffix. readChannelFromApk scans the APK's zip entries for the first name under
 * META-INF/ that starts with "Channel", then takes everything after the first underscore. When no
 * entry or no underscore is found it returns "800". The two public callers add a "404" fallback
 * for an empty result and the suffix. initUmengWithChannel passes the value to UMConfigure.init,
 * and getChannelWithSuffix returns the same string.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    public static void initUmeng(Context context,String UMengAppKey) {
        initUmengWithChannel(context, UMengAppKey);
    }

    /**
     * The channel string built here matches what getChannelWithSuffix returns, so analytics and
     * any other caller see the same suffixed value. The device type is always phone, and null is
     * passed as the last argument.
     */
    public static void initUmengWithChannel(Context mContext, String UMengAppKey) {
        String channel = readChannelFromApk(mContext);
        // readChannelFromApk returns "800" rather than null when nothing is found, so this "404"
        // fallback applies only to an empty result.
        if (TextUtils.isEmpty(channel)) {
            channel = "404";
        }
        channel+="m";
        UMConfigure.init(mContext, UMengAppKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static String getChannelWithSuffix(Context context) {
        String channel = readChannelFromApk(context);
        if (TextUtils.isEmpty(channel)) {
            channel = "404";
        }
        return channel + "m";
    }

    /**
     * Opens the APK file at sourceDir as a zip and walks its entries until the first name starting
     * with "META-INF/Channel"; later matches are ignored.
     */
    public static String readChannelFromApk(Context context) {
        // 默认放在meta-inf/里， 所以需要再拼接一下
        String META_INF = "META-INF/";
        String CHANNEL_FILE_NAME = "Channel";

        String channelName = null;
        String apkFile = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final String entryName = entry.getName();
                if (entryName.startsWith(META_INF + CHANNEL_FILE_NAME)) {
                    channelName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            // A failed open or read is only logged, which leaves channelName null so the "800"
            // default is returned.
            Log.e ("getUmengChannelId", "open zip file failed e=" + e);
        } finally {
            // Closing in finally releases the zip file whether the scan found an entry, broke out
            // early or failed.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e ("getUmengChannelId", "close zip file failed e=" + e);
                }
            }
        }
        String[] pairs = null;
        if (channelName != null) {
            pairs = channelName.split("_");
        }
        // "800" is the result when there is no matching entry or its name has no underscore.
        String result = "800";
        if(pairs != null && pairs.length >= 2) {
            // The result is cut after the first underscore only, so later underscores are kept:
            // "META-INF/Channel_abc_1" gives pairs[0] "META-INF/Channel" and a result of "abc_1".
            result = channelName.substring(pairs[0].length() + 1);
        }
        Log.d("getUmengChannelId", "result =" + result);
        return result;
    }
}
