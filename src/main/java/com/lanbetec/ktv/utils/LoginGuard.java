/*
 * Reports whether a user is logged in by checking UserFacade's uid against -1, and calls
 * SocialNavigator.setChatPaused with the context when none is.
 */
package com.lanbetec.ktv.utils;

import android.content.Context;

import com.lanbetec.ktv.provider.user.UserFacade;

public class LoginGuard {

  /**
   * 检查当前用户是否已登录。
   *
   * @param context
   *          当前 Activity
   * @return `true` 已登录，否则未登录
   */
  public static boolean ensureLoggedIn(Context context) {
    boolean loggedIn = UserFacade.getUid() != -1;
    if(!loggedIn) {
      SocialNavigator.setChatPaused(context);
    }
    return loggedIn;
  }

}
