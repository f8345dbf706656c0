/*
 * Holds one process-wide key-value store in a static field and forwards string and boolean reads,
 * and boolean writes, to it. setConfig must run before any other method, because each one
 * dereferences the store directly.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

public class FloatingPermissionConfig {

    private static ConfigStore configStore;

    public static void setConfig(ConfigStore configStore) {
        FloatingPermissionConfig.configStore = configStore;
    }

    public static String getString(String key, String def) {
        return configStore.getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return configStore.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        configStore.putBoolean(key, value);
    }

}
