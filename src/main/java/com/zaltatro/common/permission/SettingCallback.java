package com.zaltatro.common.permission;

/**
 * A request that opens a settings page and is told when the user comes back.
 */
public interface SettingCallback {
    void requestPermissions();

    interface Listener {
        void onResult();
    }
}
