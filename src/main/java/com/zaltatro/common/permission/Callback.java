/*
 * A one-method callback that hands a result value to its caller.
 */
package com.zaltatro.common.permission;

/**
 * 权限申请结果回调
 */
public interface Callback<T> {
    void onAction(T data);
}
