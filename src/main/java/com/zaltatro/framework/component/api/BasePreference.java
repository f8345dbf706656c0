/*
 * Wraps a named SharedPreferences file with typed getters and a boolean setter, looking the file
 * up again through the stored context on every call instead of caching it.
 */
package com.zaltatro.framework.component.api;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreference
{
  private Context context;
  private int mode;
  private String spName;

  public BasePreference(Context context, String spName)
  {
    this.context = context;
    this.spName = spName;
    // MODE_PRIVATE makes the preference file private to this app.
    this.mode = Context.MODE_PRIVATE;
  }

  private SharedPreferences getPrefs()
  {
    return this.context.getSharedPreferences(this.spName, this.mode);
  }

  public String getString(String key, String defValue)
  {
    return getPrefs().getString(key, defValue);
  }

  public int getInt(String key, int defValue)
  {
    return getPrefs().getInt(key, defValue);
  }

  public boolean getBoolean(String key, boolean defValue)
  {
    return getPrefs().getBoolean(key, defValue);
  }

  public boolean putBoolean(String key, boolean value)
  {
    SharedPreferences prefs = getPrefs();
    SharedPreferences.Editor editor = prefs.edit();
    // commit writes synchronously and returns whether the write succeeded, so a caller on the main
    // thread blocks until the disk write finishes.
    return editor.putBoolean(key, value).commit();
  }
}
