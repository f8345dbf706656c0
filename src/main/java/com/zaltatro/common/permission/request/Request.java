package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.Callback;

import java.util.List;

/**
 * 权限请求接口
 */
public interface Request {

  /**
   * 设置需要申请的权限
   */
  Request permissions(String... permissions);


  /**
   * 权限成功后的回调
   */
  Request onGranted(Callback<List<String>> successCallback);


  /**
   * 权限失败后的回调
   */
  Request onDenied(Callback<List<String>> failCallback);


  /**
   * 开始执行申请权限
   */
  void start();
}
