package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps a guide config describes.
 */
public class PermissionConfig {
    private final List<PermissionAction> permissions = new ArrayList<>();

    public List<PermissionAction> getPermissions() {
        return permissions;
    }
}
