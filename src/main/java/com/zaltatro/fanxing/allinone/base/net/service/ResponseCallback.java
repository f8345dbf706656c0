/*
 * Receives a task's outcome: a converted response on success, an errored one otherwise.
 */
package com.zaltatro.fanxing.allinone.base.net.service;

import com.zaltatro.fanxing.allinone.base.net.core.Response;

public interface ResponseCallback<T> {

    void onSuccess(Response<T> response);

    void onFailure(Response<T> response);
}
