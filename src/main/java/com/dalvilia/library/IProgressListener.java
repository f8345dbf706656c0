/*
 * Single-method callback notified of progress, carrying no value.
 */
package com.dalvilia.library;

public interface IProgressListener {
    void onProgress();
}
