/*
 * Accessibility service that registers itself with the shared AccessibilityManagerHolder once the
 * system connects it, then forwards only window-state, window-content and view-scroll events to
 * that holder. Interrupt and gesture callbacks only log, and gestures keep the base class result.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.service;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.AccessibilityManagerHolder;

public class AccessibilitySuperService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.e("cjy", "AccessibilitySuperService.onServiceConnected");
        // Hands this connected service to the holder singleton that later receives the forwarded
        // events.
        AccessibilityManagerHolder.getInstance().bindService(this);
    }

    @Override
    public void onInterrupt() {
        Log.e("cjy", "AccessibilitySuperService.onInterrupt");
    }

    @Override
    protected boolean onGesture(int gestureId) {
        Log.e("cjy", "AccessibilitySuperService.onGesture");
        return super.onGesture(gestureId);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Other event types match no case and are ignored; the three listed types share one
        // forwarding branch.
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED: // 状态改变冒泡
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                // 将用户事件传递给管理类进行处理
                try {
                    // Any exception from the holder is swallowed, so it never escapes this
                    // callback.
                    AccessibilityManagerHolder.getInstance().handleEvent(this, event);
                }catch (Exception e) {
                }
                break;
        }
    }
}
