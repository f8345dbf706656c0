/*
 * Provides one lazily created, app-wide preference store built on the application context, whose
 * file name is the package name plus a fixed suffix; getInstance is synchronized so threads share
 * one instance.
 */
package com.zaltatro.framework.component.api;

import android.content.Context;

import com.zaltatro.android.ringtone.app.KGRingApplication;

public class AppPreference extends BasePreference
{
  private static AppPreference instance = null;

  public AppPreference(Context context, String spName)
  {
    super(context, spName);
  }

  public static synchronized AppPreference getInstance()
  {
    if (instance == null)
    {
      Context context = KGRingApplication.getMyApplication().getApplication();
      String spName = context.getPackageName() + "migunew";
      instance = new AppPreference(context, spName);
    }
    return instance;
  }
}
