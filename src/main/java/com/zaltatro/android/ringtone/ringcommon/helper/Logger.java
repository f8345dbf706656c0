/*
 * Writes to android Log only while the private enabled flag is true; it starts false and no method
 * in this class sets it. Untagged calls use "KGLog", and tagged calls use the caller's tag.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.util.Log;

/**
 * 打印日志类
 */
public class Logger
{
	private static final String TAG = "KGLog";
	public static int logLevel = 0;
	private static boolean enabled = false;
	private static boolean verbose = false;
	private static boolean debugFlag = false;

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static void logDebug(String log)
	{
		if (enabled)
			Log.d(TAG, log);
	}

	public static void logDebugTagged(String tag, String log)
	{
		if (enabled)
			Log.d(tag, log);
	}

	public static void logInfo(String log)
	{
		if (enabled)
			Log.i(TAG, log);
	}

	public static void logInfoTagged(String tag, String log)
	{
		if (enabled)
			Log.i(tag, log);
	}

	public static void logError(String log)
	{
		if (enabled)
			Log.e(TAG, log);
	}

	public static void logErrorTagged(String tag, String log)
	{
		if (enabled)
			Log.e(tag, log);
	}

	public static boolean isVerbose()
	{
		return verbose;
	}
}
