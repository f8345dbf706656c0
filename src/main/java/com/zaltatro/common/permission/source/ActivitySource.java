/*
 * Adapts an Activity to PermissionSource: the context is the activity itself and both start calls
 * go straight to it, so a result from startActivityForResult arrives in that activity's
 * onActivityResult.
 */
package com.zaltatro.common.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * An Activity as permission source, so settings pages can report back to it.
 */
public class ActivitySource extends PermissionSource {
    private final Activity activity;

    public ActivitySource(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
