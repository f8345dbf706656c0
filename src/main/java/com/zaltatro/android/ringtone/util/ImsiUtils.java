/*
 * Detects the device's SIM cards through ImsiManager, classifies each card's IMSI into an operator
 * type by prefix, and tracks which card is the target for ringtone settings. scanSimCards fills
 * the static imsiInfo cache and syncs the last-set card number in RingtonePrefs. The lazy getters
 * scan on first use and read the cache afterwards, and clearCache forces the next call to rescan.
 * switchSim flips the target between card 1 and card 2 and persists the choice. The slot helpers
 * turn the setting type into numbers or request-parameter strings, with a non-zero slot saved
 * under PrefKeys.currentTKey taking precedence.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.IMSIInfo;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class ImsiUtils {

    /**
     * Shared cache filled by scanSimCards. It stays null until a scan returns info, and clearCache
     * resets it to null.
     */
    private static IMSIInfo imsiInfo = null;

    public static void scanSimCards(Context context) {
        try {
        // The cache is assigned before the remaining steps. If a SecurityException is thrown
        // later, imsiInfo stays set with only some fields filled, and the lazy getters will not
        // rescan.
        imsiInfo = ImsiManager.getInstance(context.getApplicationContext()).getImsiInfo();
        if (imsiInfo != null) {
            imsiInfo.setImsi0Type(getOperatorType(imsiInfo.getImsi0()));
            // Card 0 uses getOperatorType, whose fallback is an empty string. Card 1 uses
            // getOperatorTypeOrNone, so an empty or unmatched second IMSI is marked "nonecard".
            imsiInfo.setImsi1Type(getOperatorTypeOrNone(imsiInfo.getImsi1()));

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            String defaultImsi = "";
            String defaultImsiType = "";
            // Above Android P, the default value comes from getSimOperator (the operator code) and
            // is not stored as the default IMSI. At P and below, the subscriber ID is used and
            // saved, and the operator code is used only for the type when that ID is empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                defaultImsi = telephonyManager.getSimOperator();
                defaultImsiType = getOperatorType(defaultImsi);
            } else {
                defaultImsi = telephonyManager.getSubscriberId();
                if (!TextUtils.isEmpty(defaultImsi)) {
                    imsiInfo.setDefaultImsi(defaultImsi);
                    defaultImsiType = getOperatorType(defaultImsi);
                } else {
                    defaultImsiType = getOperatorType(telephonyManager.getSimOperator());
                }
            }

            if (defaultImsiType.equals("nonecard") && !TextUtils.isEmpty(imsiInfo.getImsi0())) {
                defaultImsiType = getOperatorType(imsiInfo.getImsi0());
            }
            // The second card is consulted only if the first card's check did not already replace
            // the "nonecard" value.
            if (defaultImsiType.equals("nonecard") && !TextUtils.isEmpty(imsiInfo.getImsi1())) {
                defaultImsiType = getOperatorType(imsiInfo.getImsi1());
            }
            imsiInfo.setDefaultImsiType(defaultImsiType);

            // With two cards, a stored choice of 1 or 2 decides which IMSI supplies the setting
            // type. Any other stored value takes the default type instead, and stores 1 when the
            // default value equals card 0's IMSI, otherwise 2. On newer API levels that default
            // value is the operator code from getSimOperator.
            if (imsiInfo.isDoubleSim()) {
                if (RingtonePrefs.getLastSetSimCard(context) == 1) {
                    String settingImsiType = ImsiUtils.getOperatorType(imsiInfo
                            .getImsi0());
                    imsiInfo.setSettingImsiType(settingImsiType);

                } else if (RingtonePrefs.getLastSetSimCard(context) == 2) {
                    String settingImsiType = ImsiUtils.getOperatorType(imsiInfo
                            .getImsi1());
                    imsiInfo.setSettingImsiType(settingImsiType);

                } else {
                    imsiInfo.setSettingImsiType(defaultImsiType);
                    if (defaultImsi != null
                            && defaultImsi.equals(imsiInfo.getImsi0())) {
                        RingtonePrefs
                                .setLastSetSimCard(context, 1);
                    } else {
                        RingtonePrefs
                                .setLastSetSimCard(context, 2);
                    }
                }
            } else {
                // A single card stores -1, which neither this method's dual-card branch nor
                // switchSim treats as card 1 or 2.
                RingtonePrefs.setLastSetSimCard(context, -1);
                imsiInfo.setSettingImsiType(defaultImsiType);
            }
        }
        Logger.logDebugTagged("ImsiUtil", "scanSimCards--end");
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the target card: a stored 1 becomes 2 using card 1's IMSI, and a stored 2 becomes 1
     * using card 0's IMSI. Single-card devices, a failed scan, or any other stored value leave
     * everything unchanged.
     */
    public static void switchSim(Context ctx) {
        if (imsiInfo == null) {
            scanSimCards(ctx);
        }
        if (imsiInfo != null && imsiInfo.isDoubleSim()) {
            String settingImsiType = null;
            if (RingtonePrefs.getLastSetSimCard(ctx) == 1) {
                settingImsiType = ImsiUtils
                        .getOperatorType(imsiInfo.getImsi1());

                imsiInfo.setSettingImsi(imsiInfo.getImsi1());
                imsiInfo.setSettingImsiType(settingImsiType);
                RingtonePrefs.setLastSetSimCard(ctx, 2);

            } else if (RingtonePrefs.getLastSetSimCard(ctx) == 2) {
                settingImsiType = ImsiUtils
                        .getOperatorType(imsiInfo.getImsi0());

                imsiInfo.setSettingImsi(imsiInfo.getImsi0());
                imsiInfo.setSettingImsiType(settingImsiType);
                RingtonePrefs.setLastSetSimCard(ctx, 1);

            }
        }

    }

    private static String getOperatorType(String imsi) {
        String opType = "";
        opType = parseOperatorType(imsi, opType);
        return opType;
    }

    /**
     * Same as getOperatorType but with "nonecard" as the fallback for an empty or unmatched IMSI.
     */
    private static String getOperatorTypeOrNone(String imsi) {
        String opType = "nonecard";
        opType = parseOperatorType(imsi, opType);
        return opType;
    }

    /**
     * Returns the supplied default for a null or empty IMSI, or for one matching none of the
     * prefix groups. Otherwise it returns the value set by the first matching group, checked in
     * the order written.
     */
    private static String parseOperatorType(String imsi, String opType) {
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")
                    || imsi.startsWith("46004") || imsi.startsWith("46007"))
                opType = "";
            else if (imsi.startsWith("46001") || imsi.startsWith("46006")
                    || imsi.startsWith("46009"))
                opType = "";
            else if (imsi.startsWith("46003") || imsi.startsWith("46005")
                    || imsi.startsWith("20404") || imsi.startsWith("46011"))
                opType = "";
        }
        return opType;
    }

    public static String readPhoneNumber() {
        String res = "";

        try {
            // Uses the application context from KGRingApplication rather than a caller's context.
            // Any exception, including a missing permission, leaves the result empty.
            TelephonyManager tm = (TelephonyManager) KGRingApplication
                    .getContext().getSystemService(Context.TELEPHONY_SERVICE);
            res = tm.getLine1Number();

        } catch (Exception e) {
        }

        // Both the literal "null" and fifteen zeros count as no number.
        if (res == null || res.equals("null"))
            res = "";
        else if (res.equals("000000000000000"))
            res = "";

        if (res != null) {
            // replace removes every "+86" occurrence, not only a leading one, so "+86123" becomes
            // "123".
            res = res.replace("+86", "");
        }

        return res;
    }

    public static String getImsiType(Context context) {
        String res = "";

        String imsiType = ImsiUtils.getSettingImsiType(context);
        if (imsiType.equals(""))
            res = "";
        else if (imsiType.equals(""))
            res = "";
        else if (imsiType.equals(""))
            res = "";

        return res;
    }

    /**
     * Like the other lazy getters, this scans on first use and returns false when the scan left
     * the cache null.
     */
    public static boolean isDoubleSim(Context context) {
        if (imsiInfo == null) {
            scanSimCards(context);
        }
        if (imsiInfo != null) {
            return imsiInfo.isDoubleSim();
        }
        return false;
    }

    public static boolean isImsiTypeMissing(Context context) {
        if (imsiInfo == null) {
            scanSimCards(context.getApplicationContext());
        }
        if (imsiInfo == null) {
            return false;
        }
        if (!TextUtils.isEmpty(imsiInfo.getImsi0Type())
                && imsiInfo.getImsi0Type().equals(""))
            return true;
        if (!TextUtils.isEmpty(imsiInfo.getImsi1Type())
                && imsiInfo.getImsi1Type().equals(""))
            return true;

        return false;
    }

    public static String getImsi0Type(Context context) {
        if (imsiInfo == null) {
            scanSimCards(context);
        }
        if (imsiInfo != null) {
            return imsiInfo.getImsi0Type();
        }
        return "";
    }

    public static String getImsi1Type(Context context) {
        if (imsiInfo == null) {
            scanSimCards(context);
        }
        if (imsiInfo != null) {
            return imsiInfo.getImsi1Type();
        }
        return "";
    }

    /**
     * The context argument is not used. A first scan runs with the application context obtained
     * from KGRingApplication.
     */
    public static String getSettingImsiType(Context context) {
        if (imsiInfo == null) {
            Context ctx = KGRingApplication.getMyApplication().getApplication().getApplicationContext();
            scanSimCards(ctx);
        }
        if (imsiInfo != null) {
            return imsiInfo.getSettingImsiType();
        }
        return "";
    }

    /**
     * Reads the default card's type directly from TelephonyManager without touching the cache. It
     * returns "nonecard" for an empty or unmatched value, or on SecurityException.
     */
    public static String getDefaultImsiType(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            String defaultImsi;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                return parseOperatorType(telephonyManager.getSimOperator(), "nonecard");
            } else {
                defaultImsi = telephonyManager.getSubscriberId();

            }
            return parseOperatorType(defaultImsi, "nonecard");
        } catch (SecurityException e) {
        }
        return "nonecard";
    }

    /**
     * Strips every "+86" and every space, so "+86 123 456" becomes "123456". Null or empty input
     * gives an empty string.
     */
    public static String normalizePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        phone = phone.replace("+86", "");
        if (!TextUtils.isEmpty(phone)) {
            phone = phone.replace(" ", "");
        }
        return phone;
    }

    /**
     * Unlike readPhoneNumber, exceptions propagate and "+86" is kept. A missing TelephonyManager
     * yields an empty string.
     */
    public static String readPhoneNumberFromContext(Context ctx) {
        String res = "";
        TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            res = tm.getLine1Number();
        }
        if (res == null || res.equals("null"))
            res = "";
        else if (res.equals("000000000000000"))
            res = "";

        return res;
    }

    /**
     * Returns an empty string for a null context, a null ID or any exception, so callers never
     * receive null.
     */
    public static String getSubscriberId(Context context) {
        if (context == null) {
            return "";
        }
        String sid = "";
        try {
            sid = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getSubscriberId();
        } catch (Exception e) {
        }
        if (sid == null) {
            sid = "";
        }
        return sid;
    }

    /**
     * Calls getSettingImsiType up to three times and returns 1, 2 or 3 for the first match in that
     * order, else 0. The saved preference is not consulted here.
     */
    private static int getSimSlotIndex(Context context) {
        if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase(""))
            return 1;
        else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase(""))
            return 2;
        else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase(""))
            return 3;
        return 0;
    }

    /**
     * 获取卡顺序：卡1=1，卡2=2，卡3=3，不插=0
     */
    public static int getSimSlotIndexWithPref(Context context) {
        int simSlot = 0;
        // Starts from the same mapping as getSimSlotIndex. The first read, with default 0, only
        // tests whether a non-zero slot is saved; the second read supplies that slot, which then
        // wins.
        if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 1;
        } else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase(
                "")) {
            simSlot = 2;
        } else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 3;
        }
        int savedSlot = CommonPrefs.getIntOrDefault(context, PrefKeys.currentTKey, 0);

        if (savedSlot != 0) {
            simSlot = CommonPrefs.getInt(context, PrefKeys.currentTKey);
        }
        return simSlot;
    }

    /**
     * 获取卡顺序：卡1=1，卡2=2，卡3=3，不插=0
     */
    public static String getSimSlotParam(Context context) {
        int simSlot = 0;
        if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 1;
        } else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase(
                "")) {
            simSlot = 2;
        } else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 3;
        }
        int savedSlot = CommonPrefs.getIntOrDefault(context, PrefKeys.currentTKey, 0);

        if (savedSlot != 0) {
            simSlot = CommonPrefs.getInt(context, PrefKeys.currentTKey);
        }
        // Slot 0 gives "0". Any other slot gives "0%20" followed by the slot, so 2 gives "0%202",
        // which URL-decodes to "0 2".
        if (simSlot == 0) {
            return simSlot + "";
        }
        return 0 + "%20" + simSlot + "";
    }

    /**
     * 获取卡顺序：卡1=1，卡2=2，卡3=3，不插=0
     */
    public static String getSimSlotParamAlt(Context context) {
        // Builds the same strings as getSimSlotParam by the same steps.
        int simSlot = 0;
        if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 1;
        } else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 2;
        } else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 3;
        }
        int savedSlot = CommonPrefs.getIntOrDefault(context, PrefKeys.currentTKey, 0);
        if (savedSlot != 0) {
            simSlot = CommonPrefs.getInt(context, PrefKeys.currentTKey);
        }
        if (simSlot == 0) {
            return "" + simSlot;
        }
        return "0%20" + simSlot;
    }

    /**
     * 获取卡顺序：卡1=1，卡2=2，卡3=3，不插=0
     */
    public static String getSimSlotList(Context context) {
        int simSlot = 0;
        if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 1;
        } else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase(
                "")) {
            simSlot = 2;
        } else if (ImsiUtils.getSettingImsiType(context).equalsIgnoreCase("")) {
            simSlot = 3;
        }
        int savedSlot = CommonPrefs.getIntOrDefault(context, PrefKeys.currentTKey, 0);

        if (savedSlot != 0) {
            simSlot = CommonPrefs.getInt(context, PrefKeys.currentTKey);
        }

        // Appends a fixed ",5,6,7" to the resolved slot, so slot 0 gives "0,5,6,7".
        return simSlot + ",5,6,7";
    }

    /* 卡顺序和运营商是否匹配 */
    public static boolean isSimSlotMatch(Context context) {
        // Returns true only when a non-zero slot is saved and it equals the slot derived from the
        // current setting type. With nothing saved, simSlot stays 0 and the result is false.
        int savedSlot = CommonPrefs.getIntOrDefault(context, PrefKeys.currentTKey, 0);
        int simSlot = 0;

        if (savedSlot != 0) {
            simSlot = CommonPrefs.getInt(context, PrefKeys.currentTKey);
        }
        int operType = getSimSlotIndex(context);
        if (simSlot == operType && simSlot != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String getSimSetting(Context context) {
        // The context argument is ignored. Saved slots 1 to 3 map to fixed strings, and any other
        // value, including the default 0, falls back to the cached setting type.
        Context ctx = KGRingApplication.getMyApplication().getApplication().getApplicationContext();
        String simSetting = "";
        int simSlot = CommonPrefs.getIntOrDefault(ctx, PrefKeys.currentTKey, 0);
        switch (simSlot) {
            case 1:
                simSetting = "";
                break;
            case 2:
                simSetting = "";
                break;
            case 3:
                simSetting = "";
                break;
            default:
                simSetting = getSettingImsiType(ctx);
                break;
        }
        return simSetting;
    }

    public static int getSimTypeCode(String simType) {
        // The three ToolUtils checks run in order and give codes 1, 3 and 2. The first match wins,
        // and no match gives 0.
        int code = 0;
        if (ToolUtils.isChinaMobile(simType)) {
            code = 1;
        } else if (ToolUtils.isChinaTelecom(simType))
            code = 3;
        else if (ToolUtils.isChinaUnicom(simType))
            code = 2;

        return code;
    }

    /**
     * Drops the cache so the next lazy getter or switchSim call runs a fresh scan.
     */
    public static void clearCache() {
        imsiInfo = null;
    }

}
