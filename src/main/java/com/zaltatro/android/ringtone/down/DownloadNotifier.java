package com.zaltatro.android.ringtone.down;

/**
 * Tells the user (notification bar, UI) what a download thread is doing.
 */
public interface DownloadNotifier {

    void notifyStarted();

    void notifyRetry();

    void notifyProgress();

    void notifyStopNetError();

    void notifyFileNotFound();
}
