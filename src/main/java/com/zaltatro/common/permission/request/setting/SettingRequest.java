/*
 * Opens the permission settings screen through PermissionActivity. Once that activity calls
 * recheck, it tells the onResult listener after a 100 ms delay on the main handler. The listener
 * gets no result data, so it must check permissions itself.
 */
package com.zaltatro.common.permission.request.setting;

import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.SettingCallback;
import com.zaltatro.common.permission.fileuri.MainHandler;
import com.zaltatro.common.permission.source.PermissionSource;

public class SettingRequest implements PermissionActivity.Listener, SettingCallback {

  private static final MainHandler handler = new MainHandler();
  private PermissionSource source;
  private SettingCallback.Listener callback;

  public SettingRequest(PermissionSource source) {
    this.source = source;
  }

  public SettingRequest onResult(SettingCallback.Listener listener) {
    this.callback = listener;
    return this;
  }

  @Override
  public void requestPermissions() {
    PermissionActivity.permissionSetting(source.getContext(), this);
  }

  @Override
  public void recheck() {
    handler.runDelayed(new Runnable() {
      @Override
      public void run() {
        // With no listener set, the recheck does nothing.
        if (callback != null)
          callback.onResult();
      }
    }, 100);
  }

}
