/*
 * Small device queries: the app's version code, the platform API level, the telephony device id,
 * and whether a named service is among the running services; failures in the version and device id
 * lookups fall back to default values instead of throwing.
 */
package com.zaltatro.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

public class DeviceUtils {
	public static int getVersionCode(Context context) {
		String pkName = context.getPackageName();
		// Stays 1 when the package lookup fails.
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getDeviceId(Context pContext) {
		TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		try {
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both a thrown exception and a null id end as an empty string, so callers never receive
		// null.
		if (deviceId == null)
			deviceId = "";
		return deviceId;
	}

	public static boolean isServiceRunning(Context context, String serviceClassName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the whole list; a match needs the component's class name to
		// equal serviceClassName exactly.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

		if (serviceList.size() <= 0) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(serviceClassName) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

}
