/*
 * Reports on the current connection through ConnectivityManager and TelephonyManager.
 * getNetworkType labels the active network as wifi, 2G, 3G, 4G, nonetwork or unknown using a
 * context passed in by the caller, and getNetworkTypeCode maps that label to a digit.
 * isNetworkAvailable instead gets its connectivity service from the context stored by
 * AppConfig.init, classifies with the private getNetworkName, and adds a Wi-Fi address check. The
 * two classifiers share the same mapping but differ in which context they use, which errors they
 * catch and how they log.
 */
package com.zaltatro.apmlib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaltatro.apmlib.ApmLog;

public class NetworkUtils {
    /**
     * Only the active network counts, and only type 1 returns true. Type 9, which getNetworkType
     * also labels wifi, returns false here, and a null context returns false.
     */
    public static boolean isWifi(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && (info.getType() == 1);
        } else {
            return false;
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a null context returns
     * false.
     */
    public static boolean isConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Returns unknown when the context is null, when the service lookup throws or returns null, or
     * when reading the active network throws, including OutOfMemoryError. A missing active network
     * gives nonetwork.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = null;
        String result = "unknown";
        if (context != null) {
            try {
                manager = (ConnectivityManager) context.getSystemService("connectivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (manager == null) {
            return "unknown";
        } else {
            NetworkInfo info;
            try {
                info = manager.getActiveNetworkInfo();
            } catch (Exception | OutOfMemoryError e) {
                return result;
            }

            if (info == null) {
                result = "nonetwork";
            } else if (info.getType() == 1) {
                result = "wifi";
            } else if (info.getType() == 9) {
                result = "wifi";
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                if (telephonyManager != null) {
                    int networkType = telephonyManager.getNetworkType();
                    // Codes 1, 2, 4, 7 and 11 map to 2G, code 13 maps to 4G, and the other listed
                    // codes map to 3G. Any unlisted code, such as 16, is logged and also reported
                    // as 3G, so this branch never yields unknown.
                    switch (networkType) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                            result = "2G";
                            break;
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
                            result = "3G";
                            break;
                        case 13:
                            result = "4G";
                            break;
                        default:
                            Log.d("appnet", "getNetworkType returns a unknown value:" + networkType);
                            result = "3G";
                    }
                } else {
                    // When there is no telephony service, the mobile network is assumed to be 3G.
                    result = "3G";
                }
            }

            return result;
        }
    }

    /**
     * Maps wifi to 1, 2G to 2, 3G to 3 and 4G to 4, and maps both unknown and nonetwork to 0. For
     * example, a mobile network with telephony code 13 is labelled 4G and returns 4.
     */
    public static String getNetworkTypeCode(Context context) {
        String networkType = getNetworkType(context);
        String result;
        if ("wifi".equals(networkType)) {
            result = "1";
        } else if ("2G".equals(networkType)) {
            result = "2";
        } else if ("3G".equals(networkType)) {
            result = "3";
        } else if ("4G".equals(networkType)) {
            result = "4";
        } else {
            result = "0";
        }

        return result;
    }

    /**
     * Needs AppConfig.init to have run, because the connectivity manager comes from the stored app
     * context; the context argument is used only for the Wi-Fi manager. Any exception makes the
     * method return false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;

        try {
            ConnectivityManager manager = getConnectivityManager();
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getType() == 1) {
                        // Wi-Fi without an assigned address is treated as unavailable
                        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                        DhcpInfo myInfo = wm.getDhcpInfo();
                        // A null DhcpInfo does not block the result; only an address of zero does.
                        if (myInfo != null && myInfo.ipAddress == 0) {
                            return false;
                        }
                    }

                    String networkName = getNetworkName(manager);
                    // getNetworkName returns only unknown, nonetwork, wifi, 2G, 3G or 4G, and of
                    // these only the first two are suffixes of the literals, so this check rejects
                    // exactly those two labels. For example, an active mobile network with code 3
                    // gives 3G, so the method returns true.
                    isAvailable = !"unknown".endsWith(networkName) && !"nonetwork".endsWith(networkName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailable;
    }

    /**
     * Throws a NullPointerException if AppConfig.init has not stored a context; isNetworkAvailable
     * catches it and reports false.
     */
    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) AppConfig.getAppContext().getSystemService("connectivity");
    }

    /**
     * Uses the same classification as getNetworkType, but takes the telephony service from the
     * stored app context, catches only Exception when reading the active network, and logs unknown
     * codes through ApmLog only in debug mode.
     */
    private static String getNetworkName(ConnectivityManager manager) {
        String result = "unknown";
        if (manager == null) {
            return "unknown";
        } else {
            NetworkInfo info;
            try {
                info = manager.getActiveNetworkInfo();
            } catch (Exception e) {
                return result;
            }

            if (info == null) {
                result = "nonetwork";
            } else if (info.getType() == 1) {
                result = "wifi";
            } else if (info.getType() == 9) {
                result = "wifi";
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) AppConfig.getAppContext().getSystemService("phone");
                if (telephonyManager != null) {
                    int networkType = telephonyManager.getNetworkType();
                    switch (networkType) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                            result = "2G";
                            break;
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
                            result = "3G";
                            break;
                        case 13:
                            result = "4G";
                            break;
                        default:
                            if (ApmLog.isDebug) {
                                ApmLog.log("appnet", "getNetworkType returns a unknown value:" + networkType);
                            }

                            result = "3G";
                    }
                } else {
                    result = "3G";
                }
            }

            return result;
        }
    }
}
