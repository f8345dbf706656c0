/*
 * Checks permissions without prompting the user. start filters out those the default checker
 * reports as held, then at once calls onGranted with the whole list or onDenied with the missing
 * ones. Nothing is shown and there is no delay, so the outcome reflects only the current state;
 * permissions() must be set before start().
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.Callback;
import com.zaltatro.common.permission.checker.DefaultPermissionChecker;
import com.zaltatro.common.permission.checker.PermissionChecker;
import com.zaltatro.common.permission.source.PermissionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 *         普通权限的申请
 */
class SimpleRequest implements Request {

    /**
     * Static, so one checker serves every SimpleRequest.
     */
    private static final PermissionChecker checker = new DefaultPermissionChecker();
    private PermissionSource source;
    private String[] permissions;
    private Callback<List<String>> successCallback;
    private Callback<List<String>> failCallback;

    SimpleRequest(PermissionSource source) {
        this.source = source;
    }

    @Override
    public Request permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public Request onGranted(Callback<List<String>> successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    @Override
    public Request onDenied(Callback<List<String>> failCallback) {
        this.failCallback = failCallback;
        return this;
    }

    @Override
    public void start() {
        List<String> deniedPermissions = filterDenied(source, permissions);
        // Example: asking for A and B where B is missing calls only onDenied, with [B].
        if (deniedPermissions.isEmpty())
            callSuccess();
        else
            callFailure(deniedPermissions);
    }


    /**
     * 权限申请成功的回调
     */
    private void callSuccess() {
        if (successCallback != null) {
            List<String> successPermissions = Arrays.asList(permissions);
            // A throw from onGranted is swallowed without logging and passed on to onDenied with
            // the full requested list.
            try {
                successCallback.onAction(successPermissions);
            } catch (Exception e) {
                if (failCallback != null) {
                    failCallback.onAction(successPermissions);
                }
            }
        }
    }

    /**
     * 权限申请失败的回调
     */
    private void callFailure(List<String> deniedPermissions) {
        if (failCallback != null) {
            failCallback.onAction(deniedPermissions);
        }
    }

    /**
     * 过滤出还没有授予的权限
     *
     * @param source      权限源
     * @param permissions 需要申请的权限
     * @return 还未被授予的权限列表。
     */
    private static List<String> filterDenied(PermissionSource source, String... permissions) {
        // Starts with a capacity of 1 and grows as needed, keeping input order and duplicates.
        List<String> deniedList = new ArrayList<>(1);
        for (String permission : permissions) {
            if (!checker.hasPermission(source.getContext(), permission))
                deniedList.add(permission);
        }
        return deniedList;
    }
}
