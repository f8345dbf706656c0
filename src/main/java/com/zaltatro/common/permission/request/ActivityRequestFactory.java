/*
 * Returns a fresh ActivityRequest bound to the given permission source on every call.
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.source.PermissionSource;

/**
 *      创建 ActivityRequest 的工厂类
 */

public class ActivityRequestFactory implements RequestFactory {

  @Override
  public Request create(PermissionSource source) {
    return new ActivityRequest(source);
  }
}
