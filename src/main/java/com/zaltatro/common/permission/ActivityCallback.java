package com.zaltatro.common.permission;

/**
 * Lets a RequestAction go on with the system permission prompt.
 */
public interface ActivityCallback {
    void requestPermissions();
}
