// Stand-in for the unserved Meizu push SDK (com.meizu.cloud.pushsdk.util.MzSystemUtils): the device
// maker check, read from android.os.Build.
package com.meizu.cloud.pushsdk.util;

import android.os.Build;

public class MzSystemUtils {

    public static boolean isXiaoMi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
