/*
 * Sets the ringtone for a phone's second SIM by writing device-brand-specific system settings
 * keys. The brand is checked case-insensitively, and a branch counts as found once its write
 * succeeds. If no branch marks the ringtone as set, findSecondSimKey scans the system settings
 * provider for a key naming a second ringtone and writes the value there.
 */
package com.zaltatro.android.ringtone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

public class RingtoneSimUtil {

    /**
     * Returns false only when the fallback path throws. It also returns true when the fallback
     * finds no key and writes nothing.
     */
    public static boolean setDualSimRingtone(Context context, Uri uri,
                                             String path) {
        ContentResolver resolver = context.getContentResolver();
        boolean isFind = false;
        String ringtoneValue = "";
        // A null uri is stored as an empty string in the string-based keys. The RingtoneManager
        // branch receives the null uri itself.
        if (uri == null) {
            ringtoneValue = "";
        } else {
            ringtoneValue = uri.toString();
        }

        // OPPO
        if (Build.BRAND.equalsIgnoreCase("OPPO")) {
            // Writing system settings needs the write-settings permission. A failed write is
            // swallowed, isFind stays false, and the fallback then runs.
            try {
                Settings.System.putString(resolver, "ringtone_sim2",
                        ringtoneValue);
                isFind = true;
            } catch (Exception e) {
            }
        }
        // VIVO
        if (Build.BRAND.equalsIgnoreCase("vivo")) {
            try {
                Settings.System.putString(resolver, "ringtone_sim2",
                        ringtoneValue);
                isFind = true;
            } catch (Exception e) {
            }
        }
        // HUAWEI
        if (Build.BRAND.equalsIgnoreCase("Huawei")
                || Build.BRAND.equalsIgnoreCase("honor")) {
            // isFind is set before the write here, so for this brand the fallback is skipped even
            // if the write throws.
            isFind = true;
            try {
                Settings.System.putString(resolver, "ringtone2",
                        ringtoneValue);
                // This brand's second key also receives the file path next to the uri string.
                Settings.System.putString(resolver, "ringtone2_path",
                        path);
                isFind = true;
            } catch (Exception e) {
            }
        }
        if (Build.BRAND.equalsIgnoreCase("TCT")) {
            try {
                Settings.System.putString(resolver, "ringtone2",
                        ringtoneValue);
                isFind = true;
            } catch (Exception e) {
            }
        }
        if (Build.BRAND.equalsIgnoreCase("LeEco")) {
            try {
                Settings.System.putString(resolver, "leui_ringtone_slot2",
                        ringtoneValue);
                isFind = true;
            } catch (Exception e) {
            }
        }

        //三星双卡设置
        if (Build.BRAND.equalsIgnoreCase("samsung")) {
            try {
                // This branch passes the Uri object to RingtoneManager with its own type value,
                // instead of writing a settings string.
                RingtoneManager.setActualDefaultRingtoneUri(context, 128, uri);
                isFind = true;
            } catch (Exception e) {
            }
        }
        // 默认方法
        if (!isFind) {
            try {
                String ringtone2Key = findSecondSimKey(context);
                if (!TextUtils.isEmpty(ringtone2Key)) {
                    Settings.System.putString(resolver, ringtone2Key,
                            ringtoneValue);
                    // The analytics event is sent only after a key was found and written.
                    StatisticsUtil
                            .onEvent(
                                    context,
                                    "V390_dual_card_unknown_machine_call_setting_success");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Queries every row of the system settings provider and reads column 1 as the key name. It
     * returns the first name whose lowercase form contains both "ringtone" and "2", such as
     * "ringtone2" or "ringtone_sim2". It returns null when the query fails or no row matches.
     */
    static String findSecondSimKey(Context context) {
        String ringtoneKey = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    Uri.parse("content://settings/system"), null, null, null,
                    null);
        } catch (Exception e) {
        }
        if (c != null) {
            while (c.moveToNext()) {
                String key = c.getString(1);
                if (key.toLowerCase().indexOf("ringtone") >= 0
                        && key.toLowerCase().indexOf("2") >= 0) {
                    ringtoneKey = key;
                    break;
                }
            }
            // The cursor is closed after the loop, whether the loop exits by break or runs out of
            // rows.
            c.close();
        }
        return ringtoneKey;
    }
}
