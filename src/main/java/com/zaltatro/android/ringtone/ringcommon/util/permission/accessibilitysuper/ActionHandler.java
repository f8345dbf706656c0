package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper;

import android.content.Context;
import android.content.Intent;

/**
 * The app's side of an automatic permission run: which steps to skip, which page each step opens
 * and what to do when steps end.
 */
public interface ActionHandler {
    boolean shouldSkip(int priority);

    Intent createIntent(Context context, int priority);

    void onStepCompleted(Context context, int priority);

    void onFinished(Context context);
}
