/*
 * Carries one request through NetRequestExecutor: the fixed inputs given to the constructor, plus
 * a state code and a response that the executor's processors change as the task moves along. State
 * reads and writes are synchronized, so a change made on one thread is seen by a check on another;
 * the response field has no such lock. setState, setResponse and getInterceptors are
 * package-private, leaving outside code read access only.
 */
package com.zaltatro.fanxing.allinone.base.net.service;

import android.content.Context;

import com.zaltatro.fanxing.allinone.base.net.core.Request;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.parser.Deserializer;
import com.zaltatro.fanxing.allinone.base.net.service.interceptor.RequestChain;

import java.util.List;

public class NetTask<T> {
    private Context context;
    private Request request;
    private ResponseCallback<T> callback;
    private Deserializer responseConverter;
    private List<RequestChain.Node> interceptors;
    private boolean async;
    private Response<T> response;
    /**
     * Starts at 0; the executor sets 1, 2 or 3, and it skips the task once it reads 4.
     */
    private int state = 0;

    public NetTask(Context context, Request request, ResponseCallback<T> callback, Deserializer responseConverter, List<RequestChain.Node> interceptors, boolean async) {
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.interceptors = interceptors;
        this.responseConverter = responseConverter;
        this.async = async;
    }

    public Context getContext() {
        return context;
    }

    public Request getRequest() {
        return request;
    }

    public Response<T> getResponse() {
        return response;
    }

    public ResponseCallback<T> getCallback() {
        return callback;
    }

    public boolean isAsync() {
        return async;
    }

    public synchronized int getState() {
        return state;
    }

    List<RequestChain.Node> getInterceptors() {
        return interceptors;
    }

    synchronized void setState(int state) {
        this.state = state;
    }

    void setResponse(Response<T> response) {
        this.response = response;
    }

    public Deserializer getResponseConverter() {
        return responseConverter;
    }
}
