/*
 * Builds the header and parameter maps sent with the app's requests from device, telephony,
 * package and stored login data. buildPhoneParams and buildUserParams gather telephony fields
 * inside a try that catches SecurityException, so a denied permission leaves the map partly filled
 * rather than failing. getVersionCode, getMetaData and getNetworkType supply derived values.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.BinaryPrefs;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.HashMap;

public class RequestHeaders {
    public static HashMap<String, String> buildPhoneParams(Context context) {
        // The TelephonyManager is fetched before the try, so only the calls made on it are covered
        // by the SecurityException catch.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        HashMap<String, String> params = new HashMap<String, String>();
        // If any put throws SecurityException, the entries after it are skipped and the partial
        // map is returned.
        try {
            params.put("pubKey", getMetaData(context, "COLOR_RINGTONE_APP_KEY"));
            params.put("privphoneno", ImsiUtils.readPhoneNumberFromContext(context));
            params.put("privimsi", telephonyManager.getSubscriberId());
            params.put("PhoneModel", Build.MODEL);
            params.put("SdkBuilder", Build.VERSION.SDK);
            params.put("ReleaseBuilder", Build.VERSION.RELEASE);
            // getVersionCode gives -1 on failure, so this field then holds the string -1.
            params.put("SdkVersionRingtone", getVersionCode(context)+"");
            params.put("NetworkType", getNetworkType(context));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static HashMap<String, String> buildAuthHeader(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        String authorization;
        // The Authorization value is fixed; the context argument is not read.
        authorization = "OEPAUTH realm=\"OEP\",netMode=\"WIFI\",version=\"S1.0\"";
        params.put("Authorization", authorization);
        return params;
    }

    public static HashMap<String, String> buildAuthHeaderWithImsi(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        String authorization;
        // Same fixed realm string with an IMSI field inserted from ImsiUtils.getSettingImsiType.
        authorization = "OEPAUTH realm=\"OEP\",IMSI=\"" + ImsiUtils.getSettingImsiType(context) + "\",netMode=\"WIFI\",version=\"S1.0\"";
        params.put("Authorization", authorization);
        Logger.logDebugTagged("mytest", "删除头部"+params.toString());
        return params;
    }

    /**
     * The telephony fields come first. A SecurityException there skips the rest of those fields,
     * but the session and Authorization headers are still added.
     */
    public static HashMap<String, String> buildUserParams(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("PhoneModel", Build.MODEL);
            params.put("Imsi", telephonyManager.getSubscriberId());
            params.put("PhoneNmbers", telephonyManager.getLine1Number());
            params.put("SdkBuilder", Build.VERSION.SDK);
            params.put("ReleaseBuilder", Build.VERSION.RELEASE);
            params.put("SdkVersion", getVersionCode(context) + "");
            params.put("NetworkType", getNetworkType(context));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            // The user and session IDs come from stored preferences. Either may be whatever
            // CommonPrefs.getString returns for a missing key.
            params.put("X-USER-ID", CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(), "login_user_id"));
            params.put("X-SESSION-ID", CommonPrefs.getString(KGRingApplication.getMyApplication().getApplication(), "session_id"));

            String authorization;
            authorization = "OEPAUTH realm=\"OEP\",netMode=\"WIFI\",version=\"S1.0\"";
            params.put("Authorization", authorization);

            // X-API-ID joins version name and channel ID into a path, e.g. version 5.0 and channel
            // 12 give android/5.0/12/release.
            params.put("X-API-ID", "android/" + KGRingApplication.getMyApplication().getVersionName() + "/" + KGRingApplication.getMyApplication().getChannelID() + "/release");
            params.put("package", "3");
            // Device ID and Ring-Rec sit in their own try that catches any Exception, so a failure
            // there drops only these two headers.
            try {
                params.put("x-device-id",new DeviceUtil().getDeviceId(KGRingApplication.getMyApplication().getApplication()));
                params.put("Ring-Rec",BinaryPrefs.getBinaryFlag(KGRingApplication.getMyApplication().getApplication()));
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return params;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context base) {
        // Stays -1 when the package lookup throws.
        int code = -1;
        // versionCode is returned whatever flags are used; this flag adds configuration info that
        // is not read here.
        int flags = PackageManager.GET_CONFIGURATIONS;
        try {
            // The package name comes from the application context, so any Context of this app
            // gives the same result.
            code = base.getPackageManager().getPackageInfo(base.getApplicationContext().getPackageName(), flags).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getMetaData(Context context, String metaName) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the meta-data bundle has no entry under metaName.
        return appInfo.metaData.getString(metaName);
    }

    /**
     * (wifi,2G,3G,unknown)
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // No active network gives unknown before any type check.
        if (netInfo == null)
            return "unknown";
        // Any non-Wi-Fi connection, mobile or otherwise, falls through to the telephony network
        // type.
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String ret = "unknown";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // EDGE, GPRS, CDMA, 1xRTT and iDEN map to 2G, and every other value, including LTE and
        // NETWORK_TYPE_UNKNOWN, maps to 3G.
        int netType = tm.getNetworkType();
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                ret = "2G";
                break;
            default:
                ret = "3G";
                break;
        }
        return ret;
    }
}
