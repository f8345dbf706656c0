/*
 * Reports progress as a total and the amount reached so far.
 */
package com.zaltatro.android.ringtone.callback;

public interface ProgressCallback {
    void onProgress(int total, int now);
}
