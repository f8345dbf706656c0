/*
 * Wraps a Context so permission code can read it and launch activities, whether or not it is an
 * Activity.
 */
package com.zaltatro.common.permission.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 *          Context 的上下文信息进行包装
 */
public class ContextSource extends PermissionSource {

    private Context context;

    public ContextSource(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity(Intent intent) {
        if (context instanceof Activity)
            context.startActivity(intent);
        else {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. addFlags
            // keeps any flags the caller set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only an Activity can deliver a result. Any other context falls back to a plain start
        // with FLAG_ACTIVITY_NEW_TASK and drops requestCode, so no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
