package com.zaltatro.sourcemix.core;

/**
 * Progress reporting for an export; the helpers in this package scale progress to 0 to 100.
 */
public interface ExportCallback {
    void onStart();

    void onProgress(int progress);

    void onCancel();

    void onFinish();
}
