/*
 * Declares a key-value store of strings and booleans whose getters take the value to return when a
 * key is absent.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

public interface ConfigStore {
  String getString(String key, String defaultValue);

  boolean getBoolean(String key, boolean bDefault);

  void putBoolean(String key, boolean bValue);
}
