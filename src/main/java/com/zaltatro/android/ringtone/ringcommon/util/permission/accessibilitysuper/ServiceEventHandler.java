/*
 * Declares the callback an accessibility service hands each event to, passing the service itself
 * along with the event.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Receives the accessibility service's events.
 */
public interface ServiceEventHandler {
    void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event);
}
