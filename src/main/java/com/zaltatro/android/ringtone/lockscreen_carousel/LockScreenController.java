/*
 * Holds the host only through a weak reference, so it does not keep the host reachable. It creates
 * its own BackgroundQueue, and release() shuts down that queue's thread.
 */
package com.zaltatro.android.ringtone.lockscreen_carousel;

import java.lang.ref.WeakReference;

public class LockScreenController {
    private final BackgroundQueue queue;
    private final LockScreenInfo info = new LockScreenInfo();

    private final WeakReference<LockScreenHost> hostRef;

    public LockScreenController(LockScreenHost lockScreenHost) {
        super();
        hostRef = new WeakReference<>(lockScreenHost);
        queue = new BackgroundQueue();
    }

    public void release() {
        queue.shutdown();
    }
}
