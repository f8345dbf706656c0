/*
 * Each create call wraps the given source in a new SimpleRequest, which only checks and never
 * prompts.
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.source.PermissionSource;

/**
 *
 *          普通权限申请的工厂类，最终的申请都是交给 SimpleRequest.java 来处理
 */

public class SimpleRequestFactory implements RequestFactory {
    @Override
    public Request create(PermissionSource source) {
        return new SimpleRequest(source);
    }
}
