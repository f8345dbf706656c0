/*
 * Base for models that hold a weak reference to their callback and a HandlerModel that runs their
 * tasks. loadAsync and refreshAsync post a task whose background step calls the overridable
 * loadInBackground or refreshInBackground, putting an empty ApiResponse in place of null, and
 * whose main step hands the result to the ApiCallback's onPageLoaded or onRefreshed. createModel
 * builds a child model by reflection and gives it this model's task runner. cancelRequests
 * releases the runner and cancels OkHttp requests tagged with this model's hashCode.
 */
package com.lanbetec.ktv.basics;

import android.os.Handler;

import com.lanbetec.ktv.adapter.ApiCallback;
import com.lanbetec.ktv.http.ApiResponse;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BaseModel<T extends Callback> {

    /**
     * The same instance is passed to every model built by createModel.
     */
    public final HandlerModel taskRunner;

    public BaseModel(T callback) {
        callbackRef = new WeakReference<T>(callback);
        // The cast picks the HandlerModel constructor that takes a Handler.Callback, because a
        // bare null would match more than one overload.
        taskRunner = new HandlerModel((Handler.Callback) null);
    }

    public BaseModel(T callback, Handler handler) {
        callbackRef = new WeakReference<T>(callback);
        taskRunner = new HandlerModel(handler);
    }

    public BaseModel(T callback, HandlerModel handlerModel) {
        callbackRef = new WeakReference<T>(callback);
        taskRunner = handlerModel;
    }

    public void cancelRequests() {
        taskRunner.release();
        // Only requests tagged with this object's hashCode are cancelled, so subclasses must tag
        // their requests that way.
        OkHttpUtils.getInstance().cancelTag(hashCode());
    }

    /**
     * Weak so the model does not keep its callback alive; get() can return null once the callback
     * has been collected.
     */
    protected final WeakReference<T> callbackRef;

    protected final void loadAsync(final ApiCallback callback, final int requestType, final int pageIndex, final int pageSize, final Object requestTag) {
        taskRunner.post(new HandlerModel.Task() {
            protected ApiResponse response;

            @Override
            public boolean runInBackground() {
                response = loadInBackground(requestType, pageIndex, pageSize, requestTag);
                if (response == null) {
                    // Subclasses may return null, and an empty ApiResponse is delivered instead,
                    // so onPageLoaded never receives null.
                    response = new ApiResponse();
                }
                return true;
            }

            @Override
            public void runOnMain() {
                callback.onPageLoaded(response);
            }
        });
    }

    /**
     * Default returns null, which loadAsync turns into an empty response.
     */
    public ApiResponse loadInBackground(int requestType, int pageIndex, int pageSize, Object requestTag) {
        return null;
    }

    protected final void refreshAsync(final ApiCallback callback, final int requestType, final int pageIndex, final int pageSize, final Object requestTag) {
        taskRunner.post(new HandlerModel.Task() {
            protected ApiResponse response;

            @Override
            public boolean runInBackground() {
                response = refreshInBackground(requestType, pageIndex, pageSize, requestTag);
                if (response == null) {
                    response = new ApiResponse();
                }
                return true;
            }

            @Override
            public void runOnMain() {
                callback.onRefreshed(response);
            }
        });
    }

    public ApiResponse refreshInBackground(int requestType, int pageIndex, int pageSize, Object requestTag) {
        return null;
    }

    public <D extends BaseModel> D createModel(Class<D> clazz, Callback callback) {
        try {
            // Only a class whose direct superclass is parameterized qualifies, and its first type
            // argument is taken as the callback type. Example: FooModel extends
            // BaseModel<FooCallback> looks up a public FooModel(FooCallback, HandlerModel). A raw
            // superclass skips to return null.
            if (ParameterizedType.class.isAssignableFrom(clazz.getGenericSuperclass().getClass())) {
                Type[] types = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments();
                if (callback != null) {
                    Logger.logDebugTagged("tvn", "types[0]" + types[0].toString() + ";callback:" + callback.getClass().getName());
                } else {
                    Logger.logDebugTagged("tvn", "types[0]" + types[0].toString() + ";callback:" + callback);
                }
                Constructor<D> constructor = clazz.getConstructor((Class<T>) types[0], HandlerModel.class);
                Logger.logDebugTagged("tvn", "clazz" + clazz.getName());
                // A callback that does not match the constructor's parameter type makes
                // newInstance throw, and the catch below wraps that failure.
                D model = constructor.newInstance(callback, taskRunner);
                return model;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflective failure becomes an IllegalArgumentException with the original
            // exception as its cause.
            throw new IllegalArgumentException("Model 无法创建，可能是与指定Callback匹配不正确！", e);
        }
        return null;
    }

}
