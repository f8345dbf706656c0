/*
 * Callback that receives either a loaded result or an error.
 */
package com.zaltatro.android.ringtone.search;

/**
 * 加载回调
 */
public interface LoadCallback<T> {
    void onSuccess(T result);

    void onError(String message, int rspCode);
}
