/*
 * String and unit helpers: converting dp to pixels, treating the literal text null as empty,
 * turning hex text into decimal digits with BigInteger, and checking a password against an allowed
 * character set and length.
 */
package com.zaltatro.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	public static int dpToPx(Context ctx, int dp) {
		Resources r = ctx.getResources();
		// The cast truncates the scaled value toward zero.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;

	}

	/**
	 * 验证字符串是否为空 or "null"
	 * 
	 * @return true is empty or "null"
	 */
	public static boolean isEmptyOrNull(String text) {
		return TextUtils.isEmpty(text) || "null".equals(text);
	}

	/**
	 * 十六进制 转 十进制
	 *
	 *
	 * @return 十进制字符串
	 */
	public static String hexToDecimal(String text) {
		BigInteger r = BigInteger.valueOf(0);
		try {
			BigInteger c = BigInteger.valueOf(16);
			int bitlen = text.length();
			for (int i = 0; i < bitlen; i++) {
				// Each digit is weighted by 16 to the power of its distance from the end, e.g. 1f
				// gives 1*16 + 15 = 31; a bad digit stops the loop and the sum so far is returned,
				// and null input returns 0.
				r = r.add(new BigInteger(text.charAt(i) + "", 16).multiply(c.pow(bitlen - 1 - i)));
			}
		} catch (Exception e) {
		}
		return r.toString();
	}

	/**
	 * 验证密码,只允许6-16位数字字母特殊符号
	 * 
	 * @return true is valid password
	 */
	public static boolean isValidPassword(String password) {
		if (StringUtils.isEmptyOrNull(password)) {
			return false;
		}
		Pattern p = Pattern
				.compile("^[0-9a-zA-Z-`=\\\\|\\[\\];',.\\/~!@#$%^&*()_+{}:<>?]{6,16}$");
		Matcher m = p.matcher(password);
		return m.matches();
	}
}
