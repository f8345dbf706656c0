/*
 * Holds one global call-mode string, switched between a default value and an outgoing-call value.
 */
package com.zaltatro.android.ringtone.check.logout;

/**
 * 通话模式
 */

public class CallMode {

	public static String mode = "常规";

	/**
	 * 重置模式
	 */
	public static void resetMode() {
		mode = "常规";
	}

	/**
	 * 设置去电模式
	 */
	public static void setOutgoingMode() {
		mode = "去电";
	}

}
