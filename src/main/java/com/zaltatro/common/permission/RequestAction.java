package com.zaltatro.common.permission;

import android.content.Context;

/**
 * Runs before the permission prompt; it calls callback.requestPermissions() to go on.
 */
public interface RequestAction<T> {
    void execute(Context context, T data, ActivityCallback callback);
}
