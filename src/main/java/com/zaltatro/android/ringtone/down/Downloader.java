package com.zaltatro.android.ringtone.down;

/**
 * Fetches the bytes of a download; reports how far it got through a ProgressCallback.
 */
public interface Downloader {

    interface ProgressCallback {
        /**
         * @param downloaded bytes downloaded so far
         */
        void onProgress(long downloaded);
    }
}
