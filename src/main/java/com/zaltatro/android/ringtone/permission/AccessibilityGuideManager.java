package com.zaltatro.android.ringtone.permission;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.ActionHandler;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.ConfigParser;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.PermissionAction;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.PermissionConfig;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.PermissionRunner;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.ServiceEventHandler;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionStateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that turns each permission item's guide JSON into a list of accessibility actions and
 * forwards service events to a PermissionRunner while a run is active.
 */
public class AccessibilityGuideManager implements ServiceEventHandler {
    private static AccessibilityGuideManager instance;
    private Context context;
    private PermissionRunner scanner;
    private ConfigParser ruleRegistry;
    private AccessibilityCallback callback;
    private StepListener listener;

    public interface StepListener {
        void onStepChanged(Context context, int priority);

        void onStart(Context context);
    }

    /**
     * Keeps only the application context, so the single instance never holds on to an Activity. It
     * is not synchronized, so it is meant to be called from one thread.
     */
    public static AccessibilityGuideManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccessibilityGuideManager(context.getApplicationContext());
        }
        return instance;
    }

    private AccessibilityGuideManager(Context context) {
        this.context = context;
        this.callback = new AccessibilityCallback();
    }

    /**
     * Builds a fresh action list on every call. If no item yields any actions, a runner left from
     * an earlier start is reused, unless stop() has cleared it.
     */
    public void start() {
        List<PermissionAction> actions = new ArrayList<>(0);
        if (ruleRegistry == null) {
            this.ruleRegistry = new ConfigParser();
        }
        List<com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionItem> fixItems = PermissionHelper.getItems();
        for (com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionItem item : fixItems) {
            String json = item.getGuideJson(context);
            // Items with an empty guide JSON add no actions. A config that fails to parse (null)
            // is skipped rather than ending the run.
            if (!TextUtils.isEmpty(json)) {
                PermissionConfig rules = ruleRegistry.parseConfig(json);
                if (rules != null) {
                    actions.addAll(rules.getPermissions());
                }
            }
        }
        if (actions.size() > 0) {
            scanner = new PermissionRunner(context, actions, callback);
        }

        if (scanner != null) {
            // Runs always begin at the first step, whatever state an earlier run reached.
            scanner.startStep(0);
        }
    }

    /**
     * Dropping the runner is enough to stop the run, because onAccessibilityEvent forwards only
     * while it is non-null.
     */
    public void stop() {
        scanner = null;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        if (scanner != null) {
            scanner.onAccessibilityEvent(service, event);
        }
    }

    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    /**
     * Connects the runner to permission state checks, intent creation and the StepListener.
     */
    class AccessibilityCallback implements ActionHandler {
        /**
         * Returns true when the permission for this priority is already granted, so the runner can
         * skip its step. Only priorities 0 (floating window) and 3 (notification listener) are
         * checked here; every other priority always returns false and runs.
         */
        @Override
        public boolean shouldSkip(int priority) {
            boolean granted = false;
            switch (priority) {
                case 0:
                    granted = PermissionStateHelper.isFloatingPermissionGranted(context);
                    break;
                case 3:
                    granted = PermissionStateHelper.isNotificationListenerEnabled(context);
                    break;
                default:
                    break;
            }
            // Both flags are set on every check, whatever the priority and whatever the result.
            PermissionStateHelper.setLockCompletedEnabled(true);
            PermissionStateHelper.setBootCompletedEnabled(true);
            return granted;
        }

        @Override
        public Intent createIntent(Context context, int priority) {
            // Starts settings from the guide's live Activity when there is one, so the intent is
            // launched from an Activity rather than the application context.
            Activity activity = OneKeyFloatGuide.getInstance(context).getActivity();
            if (activity != null && !activity.isFinishing()) {
                context = activity;
            }
            Intent intent = null;
            // A failure to build the intent is swallowed, and the caller receives null for that
            // priority.
            try {
                intent = PermissionHelper.getPermissionIntent(context, priority);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return intent;
        }

        @Override
        public void onStepCompleted(Context context, int priority) {
            if (listener != null) {
                listener.onStepChanged(context, priority);
            }
        }

        @Override
        public void onFinished(Context context) {
            // The end of the whole run is reported through the listener's onStart, not through a
            // separate finish callback.
            if (listener != null) {
                listener.onStart(context);
            }
        }
    }
}
