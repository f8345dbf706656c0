package com.zaltatro.fanxing.allinone.base.net.service.interceptor;

import com.zaltatro.fanxing.allinone.base.net.service.NetTask;

/**
 * 监听请求返回结果
 */
public interface ResultListener {
    <T> void onSuccess(NetTask<T> netTask);

    <T> void onFailure(NetTask<T> netTask, Throwable t);
}
