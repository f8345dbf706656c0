package com.zaltatro.android.ringtone.ringcommon.util.permission.fix;

import android.content.Context;
import android.os.Build;

import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission.PhoneHelper;

/**
 * Which extra permission steps the device's ROM needs.
 */
public class PermissionFixHelper {

    private static PhoneHelper.PhoneBrands brand() {
        return PhoneHelper.getBrand();
    }

    private static boolean isMiui() {
        return brand() == PhoneHelper.PhoneBrands.MIUI || brand() == PhoneHelper.PhoneBrands.MIUI_V6;
    }

    private static boolean isHuawei() {
        return brand() == PhoneHelper.PhoneBrands.HUAWEI || brand() == PhoneHelper.PhoneBrands.EmotionUI
                || brand() == PhoneHelper.PhoneBrands.EmotionUI_3;
    }

    private static boolean isOppo() {
        return brand() == PhoneHelper.PhoneBrands.OPPO || brand() == PhoneHelper.PhoneBrands.ColorOS;
    }

    private static boolean isVivo() {
        return brand() == PhoneHelper.PhoneBrands.VIVO;
    }

    /**
     * ROMs whose floating-window switch has its own page.
     */
    public static boolean isFixRequired(Context context) {
        return isMiui() || isHuawei() || isOppo() || isVivo() || brand() == PhoneHelper.PhoneBrands.Meizu;
    }

    /**
     * ROMs that block starting pages from the background unless the user allows it.
     */
    public static boolean needsBackgroundPopupPermission() {
        return isMiui() || isVivo() || isOppo();
    }

    /**
     * ROMs where the app must also be allowed to run in the background.
     */
    public static boolean isBackgroundRunRequired() {
        return isHuawei() || isOppo() || isVivo();
    }

    /**
     * ROMs with a "show on lock screen" switch.
     */
    public static boolean isLockScreenSupported() {
        return isMiui() || isVivo();
    }

    /**
     * ROMs whose extra switches are app ops.
     */
    public static boolean isAppOpsRom() {
        return isMiui() || isVivo() || isOppo();
    }

    /**
     * MIUI floating windows need its own extraFlags to show over the lock screen.
     */
    public static boolean needExtraFlags() {
        return isMiui();
    }

    /**
     * vivo ROMs, where setting the call video may fail while the floating window is not allowed.
     */
    public static boolean isSpecialModel() {
        return isVivo();
    }

    public static boolean isSamsung() {
        return brand() == PhoneHelper.PhoneBrands.SanXing;
    }

    /**
     * Replacing the call page needs an extra pop-up permission on these ROMs.
     */
    public static boolean needsPermissionTip() {
        return needsBackgroundPopupPermission();
    }

    /**
     * The extra pop-up permission is "show on lock screen" rather than "background pop-up".
     */
    public static boolean useLockScreenPermission() {
        return isLockScreenSupported();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static boolean supportsHelpPage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
