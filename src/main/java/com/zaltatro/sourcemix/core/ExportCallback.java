package com.zaltatro.sourcemix.core;

/**
 * Progress reporting for an export; the helpers in this package scale progress to 0 to 100.
 * Each listener overrides the events it needs.
 */
public interface ExportCallback {
    default void onStart() {
    }

    default void onProgress(int progress) {
    }

    default void onCancel() {
    }

    default void onFinish() {
    }

    default void onAudioMixed() {
    }

    default void onError() {
    }
}
