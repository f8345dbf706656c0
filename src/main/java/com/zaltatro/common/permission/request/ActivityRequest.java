/*
 * Runs a runtime-permission request in steps. start filters out the permissions already held, then
 * either checks results at once or goes through requestAction back to requestPermissions, which
 * opens PermissionActivity for the missing ones. PermissionActivity later calls recheck, which
 * after a short delay re-examines every requested permission and reports to the onGranted or
 * onDenied callback. permissions() must be called before start(), because start reads that array
 * and fills deniedPermissions for requestPermissions to use.
 */
package com.zaltatro.common.permission.request;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.permission.ActivityCallback;
import com.zaltatro.common.permission.Callback;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.RequestAction;
import com.zaltatro.common.permission.checker.PermissionChecker;
import com.zaltatro.common.permission.checker.RuntimePermissionChecker;
import com.zaltatro.common.permission.checker.SettingPermissionChecker;
import com.zaltatro.common.permission.fileuri.MainHandler;
import com.zaltatro.common.permission.source.PermissionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *          ActivityRequest这个就是最主要的权限申请类了，该类实现了onGranted和onDenied的监听
 *           实现了这个监听之后  在执行权限申请的回调的时候，就可以根据授权结果去执行不同的操作。
 */
class ActivityRequest implements PermissionActivity.Listener, Request, ActivityCallback {

  /**
   * The checkers and the handler are static, so every request shares one instance of each.
   */
  private static final MainHandler handler = new MainHandler();
  private static final PermissionChecker checker = new RuntimePermissionChecker();
  private static final PermissionChecker settingChecker = new SettingPermissionChecker();

  private PermissionSource source;
  private String[] permissions;
  private Runnable beforeRequest;
  private Callback<List<String>> successCallback;
  private Callback<List<String>> failCallback;

  /**
   * The default action ignores its context and data and calls straight back into
   * requestPermissions on this request.
   */
  private RequestAction<List<String>> requestAction = new RequestAction<List<String>>() {

    @Override
    public void execute(Context context, List<String> data, ActivityCallback callback) {
      callback.requestPermissions();
    }
  };

  /**
   * Set by start and read by requestPermissions; it holds only the permissions that were missing
   * at start time.
   */
  private String[] deniedPermissions;


  ActivityRequest(PermissionSource source) {
    this.source = source;
  }

  @Override
  public Request permissions(String... permissions) {
    this.permissions = permissions;
    return this;
  }

  @Override
  public Request onGranted(Callback<List<String>> successCallback) {
    this.successCallback = successCallback;
    return this;
  }

  @Override
  public Request onDenied(Callback<List<String>> failCallback) {
    this.failCallback = failCallback;
    return this;
  }


  /**
   * 开始执行权限的申请：先过滤出未授予的权限并由 list 转成数组，
   * 若有未授予的权限就丢到 RequestAction.execute 方法中去执行申请权限的逻辑，否则直接检查授权结果。
   */
  @Override
  public void start() {
    List<String> deniedList = filterDenied(checker, this.source, this.permissions);
    this.deniedPermissions = deniedList.toArray(new String[deniedList.size()]);
    if (deniedPermissions.length > 0)
      requestAction.execute(source.getContext(), null, this);
    else
      this.checkPermissions();
  }


  /**
   * 请求申请权限,
   */
  @Override
  public void requestPermissions() {
    if (beforeRequest != null)
      beforeRequest.run();
    PermissionActivity.requestPermission(source.getContext(), deniedPermissions, this);
  }

  @Override
  public void recheck() {
    // Result checking waits 100 ms on the main handler before running checkPermissions.
    handler.runDelayed(new Runnable() {
      @Override
      public void run() {
        checkPermissions();
      }
    }, 100);
  }

  /**
   * 检查需要申请的权限是否已经获得， 如果返回的是空列表则说明已经全部授权 否则就是需要授权的权限（数组）
   */
  private void checkPermissions() {
    // Checks the full requested list with the setting checker, not just the permissions denied at
    // start. For example, asking for A and B with only B denied still re-examines both.
    List<String> deniedPermissions = filterDenied(settingChecker, source, permissions);
    if (deniedPermissions.isEmpty()) {
      // 授权的 callback
      notifyGranted();
    } else {
      // 没有授权的回调
      notifyDenied(deniedPermissions);
    }
  }

  /**
   * 授权的回调
   */
  private void notifyGranted() {
    if (successCallback != null) {
      // On success the callback gets every requested permission, in the order given.
      List<String> successPermissions = Arrays.asList(permissions);
      // If onGranted throws, the error is logged and onDenied is called with that same full list,
      // so a caller may see both callbacks.
      try {
        successCallback.onAction(successPermissions);
      } catch (Exception e) {
        Log.e("AndPermission", "Please check the onGranted() method body for bugs.", e);
        if (failCallback != null) {
          failCallback.onAction(successPermissions);
        }
      }
    }
  }

  /**
   * 没有授权的回调
   */
  private void notifyDenied(List<String> deniedPermissions) {
    if (failCallback != null) {
      failCallback.onAction(deniedPermissions);
    }
  }

  /**
   * 检查需要传递进来的权限是否有经过了授权，
   */
  private static List<String> filterDenied(PermissionChecker permissionChecker, PermissionSource source,
                                           String... permissions) {
    // Keeps input order and duplicates. An empty input gives an empty list, which callers treat as
    // all granted.
    List<String> permissionList = new ArrayList<>(1);
    for (String permission : permissions) {
      if (!permissionChecker.hasPermission(source.getContext(), permission))
        permissionList.add(permission);
    }
    return permissionList;
  }
}
