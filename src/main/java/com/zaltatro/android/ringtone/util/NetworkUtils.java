/*
 * Answers connectivity questions. getNetworkType classifies the active connection as "wifi", "2G",
 * "3G" or "unknown", and isNetworkAvailable treats anything but "unknown" as connected.
 * getLocalIpv4 reads the first non-loopback IPv4 address from the network interfaces, and
 * isWifiConnected asks the connectivity service about the Wi-Fi network by type.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 网络相关的辅助方法
 */
public class NetworkUtils {
    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // getNetworkType returns only those four words, and of them only "unknown" is a suffix of
        // "unknown", so this is true exactly when an active network was classified.
        return !"unknown".endsWith(getNetworkType(context));
    }

    /**
     * 网络类型 返回:wifi,2G,3G,unknown<br/>
     */
    public static String getNetworkType(Context mContext) {
        // Stays "unknown" when the context, either system service or the active network is
        // missing, or when any call throws.
        String ret = "unknown";
        try {
            if (null == mContext) {// mcontext引用为null
                return ret;
            }
            // 网络管理类
            ConnectivityManager mConnMgr = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == mConnMgr) {
                return ret;
            }
            NetworkInfo info = mConnMgr.getActiveNetworkInfo();
            if (info == null) {
                return ret;
            }
            int nType = info.getType();
            if (ConnectivityManager.TYPE_WIFI == nType) {
                ret = "wifi";
            } else {
                TelephonyManager mTelephony = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (null == mTelephony) {
                    return ret;
                }
                // Only the GPRS, EDGE, CDMA, 1xRTT and iDEN codes count as 2G; every other value,
                // including the unknown type 0 and faster mobile networks, is reported as "3G".
                switch (mTelephony.getNetworkType()) {
                    case 1: // TelephonyManager.NETWORK_TYPE_GPRS, 2g
                    case 2: // TelephonyManager.NETWORK_TYPE_EDGE, 2g
                    case 4: // TelephonyManager.NETWORK_TYPE_CDMA, 2g
                    case 7: // TelephonyManager.NETWORK_TYPE_1xRTT, 2g
                    case 11: // TelephonyManager.NETWORK_TYPE_IDEN, 2g
                        ret = "2G";
                        break;
                    default:
                        ret = "3G";
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 得到本机的IPv4地址
     */
    public static String getLocalIpv4(){
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(inetAddress
                                    .getHostAddress())) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (Exception ex) {
        }
        return "";
    }

    /**
     * Queries the Wi-Fi network info by type instead of the active network and returns its
     * isConnected state.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWiFiNetworkInfo.isConnected();
    }
}
