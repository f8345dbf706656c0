/*
 * Reads an integer system property through reflection on android.os.SystemProperties.getInt,
 * caching the looked-up Method across calls.
 */
package com.zaltatro.imagefilter;

import java.lang.reflect.Method;

public class SystemPropertiesHelper {
	private static Method getIntMethod = null;

	@SuppressWarnings("rawtypes")
	public static int getSystemPropertyInt(String prop, int defVal) {
		try{
			if (getIntMethod == null) {
				Class SystemProperties = Class.forName("android.os.SystemProperties"); 
				getIntMethod = SystemProperties.getMethod("getInt", String.class, int.class);
			}
			// Static method, so the receiver is null; any failure, from lookup to cast, ends in
			// defVal.
			Object v = getIntMethod.invoke(null, prop, defVal);
			return (Integer)v;
		} catch(Exception e) {
			// fall back to the default value
		}
		return defVal;
	}
}
