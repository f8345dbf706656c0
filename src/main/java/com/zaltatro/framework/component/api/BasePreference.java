package com.zaltatro.framework.component.api;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreference
{
  private Context context;
  private int mode;
  private String spName;

  public BasePreference(Context paramContext, String paramString)
  {
    this.context = paramContext;
    this.spName = paramString;
    // Mode 0 makes the preference file private to this app.
    this.mode = 0;
  }

  private SharedPreferences getPrefs()
  {
    // Preferences are looked up on every call rather than held in a field.
    return this.context.getSharedPreferences(this.spName, this.mode);
  }

  public String getString(String paramString1, String paramString2)
  {
    return getPrefs().getString(paramString1, paramString2);
  }

  public int getInt(String paramString, int paramInt)
  {
    return getPrefs().getInt(paramString, paramInt);
  }

  public boolean getBoolean(String paramString, boolean paramBoolean)
  {
    return getPrefs().getBoolean(paramString, paramBoolean);
  }

  public boolean putBoolean(String paramString, boolean paramBoolean)
  {
    SharedPreferences localSharedPreferences = getPrefs();
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    // commit writes synchronously and returns whether the write succeeded.
    boolean bool = localEditor.putBoolean(paramString, paramBoolean).commit();
    return bool;
  }
}
