package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.source.PermissionSource;

/**
 * Creates permission requests for a source.
 */
public interface RequestFactory {
    Request create(PermissionSource source);
}
