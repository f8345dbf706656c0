/*
 * Runs a NetTask by placing two processors into an InterceptorChain together with the task's own
 * interceptors. RequestProcessor gets raw bytes, from NetCore or from FileCache depending on the
 * request's priority. It converts them to the type the callback declares, stores the result on the
 * task and hands the task on with proceed. ResponseProcessor, the chain's result listener, passes
 * the task's response to the callback, on the main thread for async tasks and inline otherwise. A
 * task whose state is 4 is skipped before sending, after sending and before any callback.
 */
package com.zaltatro.fanxing.allinone.base.net.service;

import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.common.log.Logger;
import com.zaltatro.fanxing.allinone.base.net.core.NetCore;
import com.zaltatro.fanxing.allinone.base.net.core.Request;
import com.zaltatro.fanxing.allinone.base.net.core.Response;
import com.zaltatro.fanxing.allinone.base.net.service.cache.FileCache;
import com.zaltatro.fanxing.allinone.base.net.service.cache.NoCacheException;
import com.zaltatro.fanxing.allinone.base.net.service.interceptor.InterceptorChain;
import com.zaltatro.fanxing.allinone.base.net.service.interceptor.RequestChain;
import com.zaltatro.fanxing.allinone.base.net.service.interceptor.ResultCallback;
import com.zaltatro.fanxing.allinone.base.net.service.interceptor.ResultListener;
import com.zaltatro.fanxing.allinone.base.net.service.util.GenericTypes;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class NetRequestExecutor {

    public static NetRequestExecutor getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static NetRequestExecutor instance = new NetRequestExecutor();
    }

    private NetRequestExecutor() {
    }

    /**
     * Builds fresh processors and a fresh chain per call, so tasks share no state here;
     * requestProcessor is pointed back at the chain so its outcome flows into it.
     */
    public <T> void execute(NetTask<T> netTask) {
        RequestProcessor requestProcessor = new RequestProcessor();
        ResponseProcessor responseProcessor = new ResponseProcessor();
        InterceptorChain netChain = new InterceptorChain(requestProcessor, responseProcessor);

        requestProcessor.setNextProcessor(netChain);

        List<RequestChain.Node> interceptorNodes = netTask.getInterceptors();
        if(interceptorNodes != null && !interceptorNodes.isEmpty()) {
            // Interceptors are added in list order, each under its node's name.
            for (RequestChain.Node node : interceptorNodes) {
                netChain.addInterceptor(node.getName(), node.getInterceptor());
            }
        }
        netChain.startRequest(netTask);
    }

    /**
     * Skips tasks that have no callback or are in state 4; an async task gets the failure posted
     * to the main thread, and any other task gets it on the calling thread.
     */
    private static <T> void notifyError(final NetTask<T> task, final Throwable e) {
        final ResponseCallback<T> callback = task.getCallback();
        if (callback == null || task.getState() == 4) {
            return;
        }
        Runnable exCallback = new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new Response<T>(e));
            }
        };
        if(task.isAsync()) {
            GenericTypes.runOnMainThread(exCallback);
        } else {
            exCallback.run();
        }
    }

    private static class ResponseProcessor implements ResultListener {

        @Override
        public <T> void onSuccess(NetTask<T> task) {
            // Reads the response from the task, where RequestProcessor stored it before
            // proceeding.
            final Response<T> response = task.getResponse();
            final ResponseCallback<T> callback = task.getCallback();
            if (callback == null || task.getState() == 4) {
                return;
            }
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    // A missing response is reported as a failure rather than passed to onSuccess,
                    // and an error carried inside the response also goes to onFailure.
                    if(response == null) {
                        callback.onFailure(new Response<T>(new RuntimeException("ResponseProcessor response is null")));
                    } else if(response.error != null) {
                        callback.onFailure(response);
                    } else {
                        callback.onSuccess(response);
                    }
                }
            };
            if(task.isAsync()) {
                GenericTypes.runOnMainThread(r);
            } else {
                r.run();
            }
        }

        @Override
        public <T> void onFailure(NetTask<T> task, Throwable e) {
            Logger.log("FANetService", "ResponseProcessor processError e:" + e);
            notifyError(task, e);
        }
    }

    private static class RequestProcessor implements ResultCallback {
        private RequestChain nextProcessor;

        @Override
        @SuppressWarnings("unchecked")
        public <T> void onSuccess(NetTask<T> task) {
            if (task.getState() == 4) {
                return;
            }
            // Null when priority is 0, in which case no cache is read or written.
            String cacheKey = buildCacheKey(task.getRequest());
            Response<byte[]> response;
            // State moves to 1 before any I/O and later to 2 or 3 once the outcome is known.
            task.setState(1);

            Request request = task.getRequest();
            switch (request.priority) {
                // 只读缓存
                case 2: {
                    FileCache.CacheData cacheData = FileCache.read(cacheKey, request.cache);
                    if (cacheData != null && cacheData.bytes != null) {
                        response = buildCachedResponse(cacheData);
                        break;
                    }
                    // A cache miss counts as a failure: state 2 is set and a NoCacheException goes
                    // through onFailure to the chain.
                    task.setState(2);
                    onFailure(task, new NoCacheException("There is no cache by cacheKey:" + cacheKey));
                    return;
                }
                default: {
                    response = NetCore.getInstance().send(task.getContext(), task.getRequest());
                    // In debug a null response throws; otherwise the task stops here at state 2
                    // and nothing is passed to the chain.
                    if (response == null) {
                        task.setState(2);
                        if (Logger.isDebug()) {
                            Logger.log("FANetService", "RequestProcessor processRequest response is null");
                            throw new RuntimeException("RequestProcessor processRequest network response is null");
                        }
                        return;
                    }
                    break;
                }
            }
            // Checked again after the send or cache read, since state access is synchronized and
            // the state may have been set elsewhere meanwhile.
            if (task.getState() == 4) {
                return;
            }
            // 请求失败时读缓存，成功时写缓存
            if (request.priority == 1) {
                // With priority 1, a network error plus cached bytes for the key becomes a 200
                // cached response with no error, so the caller sees success; a successful response
                // overwrites the cache entry instead.
                if (response.error != null) {
                    FileCache.CacheData cacheData = FileCache.read(cacheKey, request.cache);
                    if (cacheData != null && cacheData.bytes != null) {
                        response = buildCachedResponse(cacheData);
                    }
                } else {
                    FileCache.write(cacheKey, response.data, request.cache);
                }
            }
            // Either kind of timeout gives state 3; every other outcome, including a cache
            // fallback, gives 2.
            task.setState((response.error instanceof ConnectTimeoutException || response.error instanceof java.net.SocketTimeoutException) ? 3 : 2);
            if (response.error != null) {
                onFailure(task, response.error);
            } else if (!deliverResponse(task, response)) {
                nextProcessor.proceed(task);
            }
        }

        /**
         * 如果设置了缓存，cacheKey为tag或[METHOD@JSON]，否则为null
         */
        private String buildCacheKey(Request request) {
            // A non-empty tag takes priority, so requests sharing a tag share one cache entry.
            // Otherwise the key is the method, '@' and the params as a JSON object; for example,
            // params {id=7} give the method followed by "@{"id":7}", and empty params give the
            // method followed by "@".
            String cacheKey = null;
            if (request.priority != 0) {
                if (!TextUtils.isEmpty(request.tag)) {
                    cacheKey = request.tag;
                } else {
                    String paramsStr = "";
                    if (request.params != null && !request.params.isEmpty()) {
                        paramsStr = new JSONObject(request.params).toString();
                    }
                    cacheKey = request.method + "@" + paramsStr;
                }
            }
            return cacheKey;
        }

        private Response<byte[]> buildCachedResponse(FileCache.CacheData cacheData) {
            // The cached bytes serve as both raw data and result, with status 200, no headers,
            // success true and no error.
            return new Response<byte[]>(200, null, cacheData.bytes, cacheData.bytes, true, null);
        }

        @SuppressWarnings("unchecked")
        private <T> boolean deliverResponse(NetTask<T> task, Response<byte[]> response) {
            if (task.getCallback() == null) {
                return true;
            } else {
                // Chooses the conversion from the callback's resolved type argument: a String
                // callback gets UTF-8 text, and any other non-byte[] type needs the task's
                // Deserializer.
                Type cls = GenericTypes.resolveSuperType(task.getCallback().getClass());
                // A byte[] callback, or a raw one that names no type, receives the raw response with
                // no conversion.
                if (cls == null || (cls instanceof GenericArrayType && cls.toString().equals("byte[]"))) {
                    task.setResponse((Response<T>) response);
                    return false;
                }
                if (cls != String.class) {
                    // For example, a ResponseCallback<SomeBean> with no Deserializer fails with a
                    // ClassCastException before any parsing is tried.
                    if (task.getResponseConverter() == null) {
                        onFailure(task, new ClassCastException("ResponseConverter is null, FANetService Response cannot cast to " + cls));
                        return true;
                    } else {
                        try {
                            // The converted object becomes the result, while the status, headers,
                            // raw bytes, success flag and error are copied from the byte response.
                            Object result = task.getResponseConverter().deserialize(response.data, cls);
                            task.setResponse(new Response(response.statusCode, response.headers, response.data, result, response.success, response.error));
                            return false;
                        } catch (Exception e) {
                            onFailure(task, e);
                            return true;
                        }
                    }
                } else {
                    try {
                        // Names UTF-8 explicitly, so decoding does not depend on the device's
                        // default charset; the raw bytes stay in data next to the string.
                        task.setResponse(new Response(response.statusCode, response.headers, response.data, new String(response.data, "UTF-8"), response.success, response.error));
                        return false;
                    } catch (Exception e2) {
                        onFailure(task, e2);
                        return true;
                    }
                }
            }
        }

        @Override
        public <T> void onFailure(NetTask<T> task, Throwable e) {
            Logger.log("FANetService", "RequestProcessor processError e:" + e);
            // The error becomes the task's response before proceeding, so whoever reads the
            // response next finds the error and not an older result.
            task.setResponse(new Response<T>(e));
            nextProcessor.proceed(task);
        }

        /**
         * Has to be set before the chain starts; execute points it at the chain itself.
         */
        public void setNextProcessor(RequestChain nextProcessor) {
            this.nextProcessor = nextProcessor;
        }
    }

}
