/*
 * Classifies the running firmware into an integer ROM type by reading system properties through
 * getprop and testing them in a fixed order. Each property is read once per process by runGetprop
 * and kept in a static field, so later detections skip the shell. detectRomType tests the version
 * name first, then the display id, several vendor version properties, and the brand with the API
 * level.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomTypeUtils {


    /**
     * Runs the full detection on every call; only the individual property strings are cached.
     */
    public static int getRomType() {
        return detectRomType();

    }

    public static int detectRomType() {
        // Stays 0 when no rule below matches.
        int romType = 0;
        String miuiOs = getMiuiVersionName();
        if (Logger.isEnabled())
            Logger.logDebugTagged("OSType", "OSType miui os : " + miuiOs);
        // runGetprop never returns null, so equals needs no null check. An unset property reads as
        // "UNKNOWN" and falls through to the later tests.
        if (miuiOs.equals("V5")) {
            romType = 1;
        } else if (miuiOs.equals("V6")) {
            romType = 2;
        } else if (miuiOs.equals("V7")) {
            romType = 3;
        } else if (miuiOs.equals("V8")) {
            romType = 4;
        } else if (miuiOs.equals("V9")) {
            romType = 15;
        } else {
            String flymeDisplay = getFlymeDisplayId();
            if (Logger.isEnabled())
                Logger.logDebugTagged("OSType", "OSType flyme os : " + flymeDisplay);
            if (flymeDisplay.contains("Flyme")) {
                romType = 5;
            } else {
                String emuiVersion = getEmuiVersion();
                if (Logger.isEnabled())
                    Logger.logDebugTagged("OSType", "OSType emui os : " + emuiVersion);
                // The exact "_3.0" test must come before the "_3." prefix test, or code 11 could
                // never be reached.
                if ("EmotionUI_3.0".equals(emuiVersion)) {
                    romType = 11;
                } else if (emuiVersion.startsWith("EmotionUI_3.")) {
                    romType = 8;
                } else if (emuiVersion.startsWith("EmotionUI_4.")) {
                    romType = 9;
                } else if (emuiVersion.startsWith("EmotionUI_5.")) {
                    romType = 10;
                } else {
                    if (emuiVersion.startsWith("EmotionUI_2.")) {
                        // The nine-character prefix plus "_2." puts the minor digit at index 12,
                        // so the substring is the range 12 to 13. A value ending "_2.3" yields 3
                        // and returns 7, while "_2.1" yields 1 and goes on to the next tests.
                        String miniVersion = emuiVersion.substring("EmotionUI".length() + 1 + 2, "EmotionUI".length() + 1 + 3);
                        try {
                            if (Integer.parseInt(miniVersion) >= 3) {
                                return 7;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    String oppoOs = getOppoVersion();
                    if (Logger.isEnabled())
                        Logger.logDebugTagged("OSType", "OSType ColorOs os : " + oppoOs);
                    // 如果是ColorOS
                    if (!TextUtils.isEmpty(oppoOs) && !oppoOs.equals("UNKNOWN")) {
                        if (Logger.isEnabled())
                            Logger.logDebugTagged("hch-oppo", "oppo os : " + oppoOs);
                        // "V2." and "V3." return 12 and 13 at once; other values go on to the
                        // brand test.
                        if (oppoOs.startsWith("V2.")) {
                            return 12;
                        } else if (oppoOs.startsWith("V3.")) {
                            return 13;
                        }
                    }
                    // The brand comparison ignores case, and code 16 also needs API 24 or newer.
                    if ("GIONEE".equalsIgnoreCase(getBrand()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        romType = 16;
                    } else {

                        if (Logger.isEnabled())
                            Logger.logDebugTagged("OSType", "OSType brandName os : " + oppoOs);

                        String vivoVersion = getVivoVersion();

                        if (Logger.isEnabled())
                            Logger.logDebugTagged("OSType", "OSType vivo os : " + vivoVersion);

                        if (!TextUtils.isEmpty(vivoVersion) && !vivoVersion.equals("UNKNOWN")) {
                            // Both sides are lowercased, so the prefix test ignores case. The
                            // prefixes ending in 2, 3 and 4 return 17, 18 and 19, and anything
                            // else leaves romType at 0.
                            if (vivoVersion.toLowerCase().startsWith("Funtouch OS_2".toLowerCase())) {
                                return 17;
                            } else if (vivoVersion.toLowerCase().startsWith("Funtouch OS_3".toLowerCase())) {
                                return 18;
                            } else if (vivoVersion.toLowerCase().startsWith("Funtouch OS_4".toLowerCase())) {
                                return 19;
                            }
                        }
                    }
                }
            }
        }

        return romType;
    }

    /**
     * null means the property has not been read yet. After the first read the value is kept for
     * the life of the process, including "UNKNOWN".
     */
    static String miuiVersionName = null;


    public static String getMiuiVersionName() {
        if (miuiVersionName != null) return miuiVersionName;
        return miuiVersionName = runGetprop("getprop ro.miui.ui.version.name");
    }


    public static String flymeDisplayId = null;


    public static String getFlymeDisplayId() {
        if (flymeDisplayId != null) return flymeDisplayId;
        return flymeDisplayId = runGetprop("getprop ro.build.display.id");
    }

    static String emuiVersion = null;
    static String oppoVersion = null;
    static String vivoVersion = null;
    static String brandCache = null;


    public static String getOppoVersion() {
        if (oppoVersion != null) return oppoVersion;
        return oppoVersion = runGetprop("getprop ro.build.version.opporom");
    }

    public static String getVivoVersion() {
        if (vivoVersion != null) return vivoVersion;
        return vivoVersion = runGetprop("getprop ro.vivo.os.build.display.id");
    }

    public static String getEmuiVersion() {
        if (emuiVersion != null) return emuiVersion;
        return emuiVersion = runGetprop("getprop ro.build.version.emui");
    }

    /**
     * Runs the given command and returns the first line of its output. It returns "UNKNOWN" when
     * that line is null or empty or an IOException occurs.
     */
    private static String runGetprop(String apk) {
        Process process;
        String version = "UNKNOWN";
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(apk);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(
                            process.getInputStream()), 1024);

            String line = bufferedReader.readLine();
            if (!TextUtils.isEmpty(line)) {
                version = line;
            }
        } catch (IOException ignored) {
            ignored.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return version;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }
}
