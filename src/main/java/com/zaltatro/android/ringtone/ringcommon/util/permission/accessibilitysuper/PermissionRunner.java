package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Runs the steps one after another: opens the step's settings page and clicks its texts as the
 * accessibility service reports the page's windows.
 */
public class PermissionRunner {
    private final Context context;
    private final List<PermissionAction> actions;
    private final ActionHandler handler;
    private int step = -1;
    private int clickIndex;

    public PermissionRunner(Context context, List<PermissionAction> actions, ActionHandler handler) {
        this.context = context;
        this.actions = actions;
        this.handler = handler;
    }

    public void startStep(int index) {
        step = index;
        clickIndex = 0;
        while (step < actions.size() && handler.shouldSkip(actions.get(step).priority)) {
            step++;
        }
        if (step >= actions.size()) {
            handler.onFinished(context);
            return;
        }
        Intent intent = handler.createIntent(context, actions.get(step).priority);
        if (intent == null) {
            startStep(step + 1);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        if (step < 0 || step >= actions.size()) {
            return;
        }
        PermissionAction action = actions.get(step);
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null || clickIndex >= action.clickTexts.size()) {
            return;
        }
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(action.clickTexts.get(clickIndex));
        for (AccessibilityNodeInfo node : nodes) {
            AccessibilityNodeInfo target = node;
            while (target != null && !target.isClickable()) {
                target = target.getParent();
            }
            if (target != null && target.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                clickIndex++;
                break;
            }
        }
        if (clickIndex >= action.clickTexts.size()) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            handler.onStepCompleted(context, action.priority);
            startStep(step + 1);
        }
    }
}
