/*
 * ROM detection helpers for floating-window permission handling, built on the brand PhoneHelper
 * reports plus direct checks of the build manufacturer. isCustomRom combines every brand check,
 * and isLegacyRom splits systems by API level. getEmuiVersion reads an EMUI system property and
 * reduces it to a major.minor number.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.os.Build;
import android.text.TextUtils;

/**
 * ROM checks for the floating-window permission.
 */
public class FloatingPermissionUtils {

    private static PhoneHelper.PhoneBrands brand() {
        return PhoneHelper.getBrand();
    }

    public static boolean isHuawei() {
        return brand() == PhoneHelper.PhoneBrands.HUAWEI || brand() == PhoneHelper.PhoneBrands.EmotionUI
                || brand() == PhoneHelper.PhoneBrands.EmotionUI_3;
    }

    public static boolean isMiui() {
        return brand() == PhoneHelper.PhoneBrands.MIUI || brand() == PhoneHelper.PhoneBrands.MIUI_V6;
    }

    public static boolean isMeizu() {
        return brand() == PhoneHelper.PhoneBrands.Meizu;
    }

    public static boolean isOppo() {
        return brand() == PhoneHelper.PhoneBrands.OPPO || brand() == PhoneHelper.PhoneBrands.ColorOS;
    }

    public static boolean isVivo() {
        return brand() == PhoneHelper.PhoneBrands.VIVO;
    }

    public static boolean isGionee() {
        return brand() == PhoneHelper.PhoneBrands.GIONEE;
    }

    public static boolean isYulong() {
        // Matches either the reported brand or the manufacturer string, ignoring case.
        return brand() == PhoneHelper.PhoneBrands.Coolpad || "yulong".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isQiku() {
        // Matched on the manufacturer string alone; "360" must match exactly.
        return "qiku".equalsIgnoreCase(Build.MANUFACTURER) || "360".equals(Build.MANUFACTURER);
    }

    /**
     * A vendor system (one of the ROMs above) rather than stock Android.
     */
    public static boolean isCustomRom() {
        return isHuawei() || isMiui() || isMeizu() || isOppo() || isVivo() || isGionee() || isYulong() || isQiku();
    }

    /**
     * Systems before Android 6 switch the floating window through app ops only.
     */
    public static boolean isLegacyRom() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * EMUI version as a number, e.g. 4.0; 0 when not EMUI.
     */
    public static double getEmuiVersion() {
        String emui = PhoneHelper.getSystemProperty("ro.build.version.emui");
        if (!TextUtils.isEmpty(emui)) {
            // Keeps everything after the first underscore, or the whole value when there is none,
            // since indexOf gives -1 and -1 + 1 is 0.
            String digits = emui.substring(emui.indexOf('_') + 1);
            try {
                int dot = digits.indexOf('.');
                // Finds a second dot so only major.minor is parsed. For "abc_4.1.2" the digits are
                // "4.1.2", the dots are at 1 and 3, and "4.1" gives 4.1.
                int second = dot >= 0 ? digits.indexOf('.', dot + 1) : -1;
                return Double.parseDouble(second > 0 ? digits.substring(0, second) : digits);
            } catch (NumberFormatException ignored) {
            }
        }
        // Reached when the property is empty or the text is not a number.
        return 0;
    }
}
