/*
 * Receives a task's outcome: success, or the throwable that stopped it.
 */
package com.zaltatro.fanxing.allinone.base.net.service.interceptor;

import com.zaltatro.fanxing.allinone.base.net.service.NetTask;

public interface ResultCallback {
    <T> void onSuccess(NetTask<T> netTask);

    <T> void onFailure(NetTask<T> netTask, Throwable t);
}
