/*
 * Writes an alarm sound URI into a brand-specific system setting, picked by a case-insensitive
 * match on the device brand; devices matching neither brand get no write at all.
 */
package com.zaltatro.android.ringtone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class AlarmRingtoneHelper {



    /**
     * 设置闹铃
     * @param context
     * @param newUri
     * @param ringtoneType
     * @return
     */

    public static boolean setSystemAlarmRingtone(Context context, Uri newUri, String ringtoneType) {

        Logger.logDebugTagged("debug","android.os.Build.BRAND--==>"+android.os.Build.BRAND);


        ContentResolver contentResolver = context.getContentResolver();
        // A null URI is stored as an empty string rather than skipped.
        String uri = (newUri == null ? "" : newUri.toString());
        try {
            if(android.os.Build.BRAND.equalsIgnoreCase("OPPO")){
                Settings.System.putString(contentResolver, "oppo_default_alarm", uri);
            }
            if(android.os.Build.BRAND.equalsIgnoreCase("vivo")){
                Settings.System.putString(contentResolver, "bbk_alarm_alert", uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // False comes back only when a settings write throws; an unmatched brand still returns
            // true.
            return false;
        }
        return true;
    }




}
