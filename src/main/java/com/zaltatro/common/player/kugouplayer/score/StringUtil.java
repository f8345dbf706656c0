/*
 * Small string helpers: an emptiness test via TextUtils, int parsing with a fallback, and turning
 * a song name into a form safe for file names.
 */
package com.zaltatro.common.player.kugouplayer.score;

import android.text.TextUtils;

/**
 * 字符串处理函数
 */

public class StringUtil {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * Any parse failure, null included, leaves dftval as it was and returns it.
	 */
	public static int toInt(String str, int dftval) {
		try {
			dftval = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return dftval;
	}

	/**
	 * 编码MV 文件名称
	 */
	public static String EncodeMvFileName(String songname) {
		if (TextUtils.isEmpty(songname)) {
			return "";
		}
		
		final char[] charArray = songname.toCharArray();
		final StringBuilder sb = new StringBuilder();
		char _tmpc = 0;
		int len = 0;
		// Counts 1, 2 or 3 bytes per char as UTF-8 would. It stops after the char that pushes the
		// count past 200 and keeps that char.
		for (char c : charArray) {
			_tmpc = getConvertChar(c);
			if (_tmpc < 128) {
				len += 1;
			} else if (_tmpc < 2048) {
				len += 2;
			} else {
				len += 3;
			}
			sb.append(_tmpc);
			if (len > 200) {
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Swaps characters that file names reserve for full-width lookalikes; '*' becomes '×'.
	 */
	private static char getConvertChar(char c) {
		switch (c) {
		case ':':
			c = '：';
			break;
		case '\\':
			c = '＼';
			break;
		case '/':
			c = '／';
			break;
		case '?':
			c = '？';
			break;
		case '"':
			c = '＂';
			break;
		case '<':
			c = '＜';
			break;
		case '*':
			c = '×';
			break;
		case '>':
			c = '＞';
			break;
		case '|':
			c = '｜';
			break;
		}
		return c;
	}
}
