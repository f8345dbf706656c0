package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Connects the running accessibility service with the handler that wants its events.
 */
public class AccessibilityManagerHolder {
    private static final AccessibilityManagerHolder INSTANCE = new AccessibilityManagerHolder();
    private AccessibilityService service;
    private ServiceEventHandler handler;

    public static AccessibilityManagerHolder getInstance() {
        return INSTANCE;
    }

    public void bindService(AccessibilityService service) {
        this.service = service;
    }

    public AccessibilityService getService() {
        return service;
    }

    public void register(ServiceEventHandler handler) {
        this.handler = handler;
    }

    public void handleEvent(AccessibilityService service, AccessibilityEvent event) {
        if (handler != null) {
            handler.onAccessibilityEvent(service, event);
        }
    }
}
