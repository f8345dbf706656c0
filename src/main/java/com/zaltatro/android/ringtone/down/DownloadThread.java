/*
 * Base thread for one download. It holds the downloader, the storage, the notifier that receives
 * start, retry, progress and stop events, and the listener told when a download is usable.
 * progressCallback updates the request's download state on each progress report. It then notifies
 * the listener with state 3 once the state is complete or the downloaded size first reaches
 * threshold. requestStop sets cancelled, and from then on notifyListener no longer calls the
 * listener.
 */
package com.zaltatro.android.ringtone.down;

import com.zaltatro.android.ringtone.callback.DownloadListener;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

abstract class DownloadThread extends Thread {
    protected boolean cancelled;
    protected boolean paused;
    protected String key;

    protected Downloader downloader;
    protected DownloadListener listener;
    protected DownloadNotifier notifier;
    protected FileStorage storage;
    protected DownloadInfo request;

    protected Downloader.ProgressCallback progressCallback;

    private boolean limitReached = false;
    /**
     * Byte count compared with the request's downloaded value; only the first time it is reached
     * triggers a listener call.
     */
    private int threshold = 48000;


    public DownloadThread(Downloader downloader, DownloadListener listener, DownloadNotifier notifier, FileStorage storage, DownloadInfo r) {
        // The callback reads request only when it runs, so it sees the value assigned at the end
        // of this constructor.
        progressCallback = new Downloader.ProgressCallback() {

            @Override
            public void onProgress(long downloaded) {
                DownloadState state = DownloadThread.this.request.getDownloadState();
                state.setProgress(downloaded);
                if(DownloadThread.this.request instanceof ResumableDownloadRequest) {
                    ResumableDownloadRequest resumableRequest = (ResumableDownloadRequest) DownloadThread.this.request;
                    // Resumable requests advance current by one step and are capped at max; for
                    // example, current 90, step 20 and max 100 give 100. Here downloaded is set
                    // only for other requests.
                    long current = resumableRequest.getCurrent() + resumableRequest.getStep();
                    if(current >= resumableRequest.getMax()) {
                        current = resumableRequest.getMax();
                    }
                    resumableRequest.setCurrent(current);
                } else {
                    request.setDownloaded(downloaded);
                }
                reportProgress();
                // Both a completed state and the first threshold crossing report state 3, so the
                // listener can be called twice for one download.
                if(state.isComplete() || checkThreshold(request)) {
                    notifyListener(request, 3);
                }
            }
        };
        this.downloader = downloader;
        this.listener = listener;
        this.notifier = notifier;
        this.storage = storage;
        this.request = r;
        this.key = request.getKey();
    }

    // Fires only once, the first time the downloaded size reaches the threshold
    private boolean checkThreshold(DownloadInfo info) {
        if(!limitReached) {
            if(info.downloaded >= threshold) {
                limitReached = true;
                return true;
            }
        }
        return false;
    }

    public void requestStop() {
        cancelled = true;
    }

    protected void onStarted() {
        notifier.notifyStarted();
    }

    protected void retry() {
        if(Logger.isEnabled()) {
            Logger.logDebugTagged(getName(), "------重试--------");
        }
        notifier.notifyRetry();
    }

    protected void reportProgress() {
        notifier.notifyProgress();
    }

    protected void stopOnNetError() {
        if(Logger.isEnabled()) {
            Logger.logDebugTagged(getName(), "------stopByNetError--------");
        }
        notifier.notifyStopNetError();
    }

    protected void stopOnFileNotFound() {
        if(Logger.isEnabled()) {
            Logger.logDebugTagged(getName(), "------stopByFileNotFound--------");
        }
        notifier.notifyFileNotFound();
    }

    protected void notifyListener(DownloadInfo info, int state) {
        // Without a listener there is nothing to report; otherwise this synchronizes on it.
        if(listener == null) {
            return;
        }
        // Checking cancelled inside the lock means a requestStop made before the lock is taken
        // suppresses the call.
        synchronized (listener) {
            if(!cancelled && listener != null) {
                listener.onComplete(info, state);
            }
        }
    }

    /**
     * Prefixes a message with the thread name and the request's log tag.
     */
    protected String formatLog(String msg) {
        return getName()
                + " <-> "
                + request.getLogTag()
                + ": "
                + msg;
    }
}
