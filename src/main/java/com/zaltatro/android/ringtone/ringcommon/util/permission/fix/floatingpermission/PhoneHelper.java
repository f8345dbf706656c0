/*
 * Classifies the device into a PhoneBrands value and builds the matching BasePermission compat for
 * overlay permission handling. getBrand detects the brand from Build fields and, failing those,
 * from system properties read through getprop, then caches it in a static field. createCompat
 * starts from the compat that selectCompat picks through FloatingPermissionUtils. It may then
 * replace that compat based on brand, SDK level and PermissionFixHelper, and sets its
 * overlayEnabled flag.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionFixHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PhoneHelper {
    public enum PhoneBrands {
        UnKnow, SanXing, Nubia, ZhongXing, HUAWEI, Meizu, ZTE, VIVO, OPPO, Coolpad, SonyEricsson, EmotionUI_3, EmotionUI, MIUI, MIUI_V6, LENOVO, ColorOS, GIONEE
    }

    /**
     * Null until the first getBrand call; after detection runs, the cached result is reused.
     */
    private static PhoneBrands brand = null;

    private static void detectBrand() {
        String manufacturer = Build.MANUFACTURER;
        Log.e("z", "MANUFACTURER : " + manufacturer +"String BRAND:"+Build.BRAND);
        // Checks run in a fixed order and the first match wins: manufacturer, then Build.BRAND,
        // then Build.MODEL, then system properties. Comparisons ignore case and use the enum
        // constant names, plus one extra manufacturer literal for the first constant.
        if (manufacturer.equalsIgnoreCase(PhoneBrands.SanXing.name())
                || manufacturer.equalsIgnoreCase("samsung")) {
            brand = PhoneBrands.SanXing;
        } else if (manufacturer.equalsIgnoreCase(PhoneBrands.Nubia.name())) {
            brand = PhoneBrands.Nubia;
        } else if (manufacturer.equalsIgnoreCase(PhoneBrands.ZhongXing.name())) {
            brand = PhoneBrands.ZhongXing;
        } else if (manufacturer.equalsIgnoreCase(PhoneBrands.Meizu.name())) {
            brand = PhoneBrands.Meizu;
        } else if (manufacturer.equalsIgnoreCase(PhoneBrands.HUAWEI.name()) && !Build.BRAND.equalsIgnoreCase("google")) {
            // Assigned only when Build.BRAND differs from the excluded literal; otherwise the
            // device continues down the chain.
            brand = PhoneBrands.HUAWEI;
        } else if (manufacturer.equalsIgnoreCase(PhoneBrands.SonyEricsson.name())) {
            brand = PhoneBrands.SonyEricsson;
        } else if (manufacturer.equalsIgnoreCase(PhoneBrands.LENOVO.name())){
            brand = PhoneBrands.LENOVO;
        } else if (Build.BRAND.equalsIgnoreCase(PhoneBrands.VIVO.name())) {
            brand = PhoneBrands.VIVO;
        } else if (Build.BRAND.equalsIgnoreCase(PhoneBrands.OPPO.name())) {
            brand = PhoneBrands.OPPO;
        } else if (Build.BRAND.equalsIgnoreCase(PhoneBrands.ZTE.name())) {
            brand = PhoneBrands.ZTE;
        } else if (Build.MODEL.equalsIgnoreCase(PhoneBrands.Coolpad.name())) {
            brand = PhoneBrands.Coolpad;
        } else if ("GIONEE".equalsIgnoreCase(Build.BRAND)) {
            brand = PhoneBrands.GIONEE;
        } else {
            // Reached only when no Build field matched; a non-empty value for this property takes
            // priority over the properties read later.
            String emui = getSystemProperty(
                    "ro.build.version.emui");
            if (emui != null && emui.length() > 0) {
                if (emui.contains("EmotionUI_3")) {
                    brand = PhoneBrands.EmotionUI_3;
                } else {
                    brand = PhoneBrands.EmotionUI;
                }
            } else {
                String xiaomiVer = getSystemProperty("ro.miui.ui.version.name");
                Log.d("pkZhao", "Xiaomi : " + xiaomiVer);
                if (xiaomiVer != null && xiaomiVer.length() > 0) {
                    // A version name containing V8 takes the first branch, while V10 contains none
                    // of V6 to V9 and takes the else branch.
                    if (xiaomiVer.contains("V6") || xiaomiVer.contains("V7") || xiaomiVer.contains("V8") || xiaomiVer.contains("V9")) {
                        brand = PhoneBrands.MIUI_V6;
                    } else {
                        brand = PhoneBrands.MIUI;
                    }
                } else {
                    String version = getSystemProperty("ro.rom.different.version");
                    // A null property, or one not containing that enum constant's name, ends at
                    // UnKnow.
                    if (version != null && version.contains(PhoneBrands.ColorOS.name())) {
                        brand = PhoneBrands.ColorOS;
                    } else {
                        brand = PhoneBrands.UnKnow;
                    }
                }
            }
        }
    }

    public static PhoneBrands getBrand() {
        if(brand==null){
            detectBrand();
        }
        return brand;
    }

    public static String getSystemProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and keeps only its first output line. An IOException
            // yields null, and callers treat null and empty alike as an unset property.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(
                    p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {

                }
            }
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {

                }
            }
        }
        return line;
    }

    public static BasePermission createCompat(Context context) {
        PhoneBrands brnad = getBrand();
        // selectCompat's choice is the default. The branches below replace it only for some
        // brands, and every branch except the pre-API 19 one sets its flag.
        BasePermission compat = createDefaultCompat();
        // Brand alone forces a fix for the three values listed; any other device needs
        // PermissionFixHelper.isFixRequired to report true.
        boolean isFixRequired = brnad == PhoneBrands.MIUI || brnad == PhoneBrands.MIUI_V6 || brnad == PhoneBrands.EmotionUI_3 ||
                PermissionFixHelper.isFixRequired(context);
        // Below API 19 with a fix required, the compat is replaced by brand, and overlayEnabled
        // keeps its default of false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && isFixRequired) {
            if (brnad == PhoneBrands.MIUI || brnad == PhoneBrands.MIUI_V6) {
                compat = new MiuiFloatingPermission();
            } else if (brnad == PhoneBrands.EmotionUI_3) {
                compat = new HuaweiCompat();
            } else if (PermissionFixHelper.isFixRequired(context)) {
                compat = new LegacyCompat();
            }
        } else {
            if (brnad == PhoneBrands.OPPO) {
                compat = new OppoFloatingPermission();
                // overlayEnabled is true only up to API 22, and only when isSupported accepts the
                // device model.
                if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.LOLLIPOP_MR1 &&
                        compat.isSupported(compat.getDeviceModel())){
                    compat.setOverlayEnabled(true);
                }else{
                    compat.setOverlayEnabled(false);
                }
            } else if (brnad == PhoneBrands.VIVO) {
                compat = new VivoFloatWindowPermission();
                // Besides the API 22 model check, any level below API 19 also enables overlays;
                // that case is reached only when no fix is required.
                if((Build.VERSION.SDK_INT <=Build.VERSION_CODES.LOLLIPOP_MR1 &&
                        compat.isSupported(compat.getDeviceModel())) || Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
                    compat.setOverlayEnabled(true);
                }else{
                    compat.setOverlayEnabled(false);
                }
            } else if ((brnad == PhoneBrands.MIUI || brnad == PhoneBrands.MIUI_V6)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)) {
                // Only API 23+ or exactly API 19 take this branch. For example, the same brand on
                // API 21 falls through to the final else and keeps the default compat with
                // overlayEnabled true.
                compat = new MiuiFloatingPermission();
                compat.setOverlayEnabled(false);
            }else if (brnad == PhoneBrands.GIONEE) {
                // Keeps the default compat and enables overlays only below API 24.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                    compat.setOverlayEnabled(true);
                }else{
                    compat.setOverlayEnabled(false);
                }
            } else if (brnad == PhoneBrands.Meizu) {
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                    compat.setOverlayEnabled(isFixRequired);
                }else{
                    compat.setOverlayEnabled(false);
                }
            } else {
                compat.setOverlayEnabled(true);
            }
        }
        // The log line calls canShowOverlay, so every createCompat runs one permission check.
        Log.d("lmx", "SDK [" + Build.VERSION.SDK_INT + "] compat->checkFloatWindowPermission:" + compat.canShowOverlay(context));
        return compat;
    }

    public static BasePermission createDefaultCompat() {
        return selectCompat(false);
    }

    public static BasePermission selectCompat(boolean forceLeagcy) {
        try {
            // The checks run in this order and the first true one wins, so a device that matches
            // several is handled by the earliest. An exception from any check, or no match at all,
            // yields Api23Compat.
            return FloatingPermissionUtils.isQiku() ? new QikuFloatingPermission() :
                    FloatingPermissionUtils.isHuawei() ? new HuaweiCompat() :
                            FloatingPermissionUtils.isLegacyRom() ? new LegacyCompat() :
                                    FloatingPermissionUtils.isMiui() ? new MiuiFloatingPermission() :
                                            FloatingPermissionUtils.isOppo() ? new OppoFloatingPermission() :
                                                    FloatingPermissionUtils.isVivo() ? new VivoFloatWindowPermission() :
                                                            FloatingPermissionUtils.isGionee() ? new GioneeCompat() :
                                                                    new Api23Compat();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new Api23Compat();
    }
}
