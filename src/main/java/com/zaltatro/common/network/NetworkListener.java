/*
 * Lifecycle callbacks for one network operation: start, progress, finish, cancel and error.
 */
package com.zaltatro.common.network;

public interface NetworkListener {
    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onCancel();

    void onError();
}
