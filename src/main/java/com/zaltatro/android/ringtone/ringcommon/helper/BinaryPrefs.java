/*
 * Reads the stored recommendation int (default 1), parses its decimal digits as a binary numeral
 * and returns the result as text, so a stored 110 becomes "6".
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.content.Context;

import com.zaltatro.android.ringtone.util.CommonPrefs;

public class BinaryPrefs {

	public static String getBinaryFlag(Context context) {
		String binaryStr = CommonPrefs.getIntOrDefault(context, Constants.personRecommendKey, 1) + "";
		int binaryFlag = Integer.valueOf(binaryStr,2);

		return ""+binaryFlag;
	}
}
