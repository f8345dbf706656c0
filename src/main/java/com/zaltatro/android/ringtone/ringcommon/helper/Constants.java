/*
 * Holds the preference key under which the recommendation flag is stored.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

public class Constants {
	private final static String tag = Constants.class.getSimpleName();

	public static String personRecommendKey = "video_person_recommend";
}
