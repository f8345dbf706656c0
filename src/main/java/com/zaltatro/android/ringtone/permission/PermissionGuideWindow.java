package com.zaltatro.android.ringtone.permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.ColorUtils;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.FloatingWindow;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.WindowUtils;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton pair of overlay windows: a top bar with one numbered radio button per step, and a
 * bottom tip with a close button. It polls the current step's permission and moves on once it is
 * granted.
 */
public class PermissionGuideWindow {
    private static PermissionGuideWindow instance;

    private Context context;
    private FloatingWindow topDialog;
    private FloatingWindow bottomDialog;
    private View topView;
    private View bottomView;
    private RadioGroup stepGroup;
    private ImageView closeButton;

    /**
     * Index into steps, and also the index of the radio button that should be checked; the two
     * lists are kept in the same order.
     */
    private int currentIndex;//当前在进行第几个权限操作

    private static final String reasonKey = "reason";
    private static final String recentapps = "recentapps";
    private static final String homekey = "homekey";

    private List<PermissionItem> steps = new ArrayList<>(0);

    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper every 500 ms while the current step is unfinished. When that step is
     * granted, all pending callbacks are removed, including this one, so polling stops.
     */
    private Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            // Assumes currentIndex is within steps; an empty list or a stale index would throw
            // here.
            PermissionItem item = steps.get(currentIndex);
            handler.postDelayed(pollRunnable, 500);
            if (item.isPermissionGranted(context)) {
                handler.removeCallbacksAndMessages(null);
                OneKeyFloatGuide.getInstance(context).finishAllPairs();
                if (!OneKeyFloatGuide.getInstance(context).allPermissionsGranted()) {
                    // Jumps to the first ungranted step in list order, not simply to the next one.
                    // Checking that button restarts the step through its listener.
                    for (PermissionItem permissionItem : steps) {
                        if (!permissionItem.isPermissionGranted(context)) {
                            int index = steps.indexOf(permissionItem);
                            if (index < steps.size()) {
                                setCurrentIndex(index);
                            }
                            return;
                        }
                    }

                } else {
                    // Every permission is granted, so the whole guide is finished and no further
                    // step is picked.
                    OneKeyFloatGuide.getInstance(context).onFinish();
                }
            }
        }
    };

    public static PermissionGuideWindow getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionGuideWindow(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Releases the windows, callbacks and receiver, then clears the instance so the next
     * getInstance builds new windows.
     */
    public static void destroy() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * Also registers a receiver. Each instance should end with release() or closeWindow(), or the
     * receiver stays registered.
     */
    public PermissionGuideWindow(Context context) {
        this.context = context;
        setup();
    }

    private void setup() {
        setupTopDialog();
        setupBottomDialog();
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // Listens for system dialog dismissals so the overlay can be torn down when the user
            // presses Home or opens recent apps.
            context.registerReceiver(closeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTopDialog() {
        topDialog = new FloatingWindow(context);
        topView = LayoutInflater.from(context).inflate(R.layout.guide_open_step_permission_head, null);
        stepGroup = topView.findViewById(R.id.group_steps);
        topDialog.setView(topView);
        // The top bar is placed below the status bar by showForType, which passes the status bar
        // height as y.
        topDialog.getLayoutParams().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        topDialog.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        topDialog.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    }

    private void setupBottomDialog() {
        bottomDialog = new FloatingWindow(context);
        bottomView = LayoutInflater.from(context).inflate(R.layout.guide_open_step_permission_bottom, null);
        closeButton = bottomView.findViewById(R.id.iv_close);
        bottomDialog.setView(bottomView);
        closeButton.setOnClickListener(clickListener);
        bottomView.findViewById(R.id.tv_tip).setOnClickListener(clickListener);
        bottomDialog.getLayoutParams().gravity = Gravity.BOTTOM | Gravity.RIGHT;
        bottomDialog.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        bottomDialog.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    }

    /**
     * Replaces the steps and rebuilds one radio button per item, labelled from 1. The first and
     * last buttons get a 9dp outer margin and 5dp inner margins; with three steps, the margins
     * (left/right) are 9/5, 5/5, 5/9.
     */
    public void setSteps(List<PermissionItem> items) {
        steps.clear();
        // The copy is made before the synchronized block, so a concurrent reader can still see the
        // cleared or partly filled list.
        steps.addAll(items);
        synchronized (steps) {
            stepGroup.removeAllViews();
            for (int i = 0; i < steps.size(); i++) {
                final RadioButton stepButton = new RadioButton(context);
                stepButton.setBackgroundResource(R.drawable.selector_guide_step_round);
                stepButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dp_14));
                stepButton.setTextColor(ColorUtils.getColorStateList(context, R.color.selector_text_secondback_white));
                stepButton.setButtonDrawable(null);
                stepButton.setText("" + (i + 1));
                stepButton.setGravity(Gravity.CENTER);
                int size = context.getResources().getDimensionPixelOffset(R.dimen.dp_25);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(size, size);
                // With a single step, only this branch applies, so the button gets 9dp on the left
                // and 5dp on the right.
                if (i == 0) {
                    layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_9);
                    layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_5);
                } else if (i == steps.size() - 1) {
                    layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_5);
                    layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_9);
                } else {
                    layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_5);
                    layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_5);
                }
                stepButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        if (checked) {
                            int index = stepGroup.indexOfChild(button);
                            if (index < steps.size()) {
                                PermissionItem item = null;
                                // Leaving a different, earlier step first asks that step's item to
                                // request its permission. If it takes over (returns true), the
                                // switch is deferred, and onKeepCurrent puts the check back on the
                                // old index.
                                if (currentIndex >= 0 && currentIndex != index) {
                                    item = steps.get(currentIndex);
                                }
                                if (item == null || !item.requestPermission(context, new PermissionItem.CompletionCallback() {

                                    @Override
                                    public void onComplete() {
                                        setCurrentIndex(currentIndex);
                                    }
                                })) {
                                    // Reached when there is no previous step to hand off, or when
                                    // the previous step declined. The new index is committed
                                    // before its step starts.
                                    currentIndex = index;
                                    startStep(steps.get(index));
                                }
                            }
                        }
                    }
                });
                stepGroup.addView(stepButton, layoutParams);
            }
        }
    }

    /**
     * Checking the matching button runs its change listener, which starts the step. An index
     * outside the button count changes only currentIndex and checks nothing.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        if (stepGroup != null) {
            int childCount = stepGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (index == i) {
                    RadioButton button = (RadioButton) stepGroup.getChildAt(i);
                    if (button != null) {
                        button.setChecked(true);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Does nothing for a step that is already granted. Otherwise the guide is shown 300 ms later,
     * and polling restarts only for supported items; removing the callback first keeps a single
     * poll loop running.
     */
    private void startStep(final PermissionItem item) {
        if (item != null) {
            final Activity activity = OneKeyFloatGuide.getInstance(context).getActivity();
            if (!item.isPermissionGranted(activity)) {
                item.getSettingsIntent(activity);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        item.showGuide(activity);
                    }
                }, 300);
                if (item.isSupported(activity)) {
                    handler.removeCallbacks(pollRunnable);
                    handler.post(pollRunnable);
                }
            }
        }
    }

    /**
     * Close removes both windows. Tapping the tip re-shows the current step's guide, and any
     * exception from that is swallowed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_close) {
                closeWindow();

            } else {
                try {
                    if (id == R.id.tv_tip) {
                        if (currentIndex < steps.size()) {
                            steps.get(currentIndex).showGuide(context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    };

    /**
     * Shows both windows and then selects the step whose priority matches. If several match, the
     * last one wins; if none match, no step starts.
     */
    public void showForType(int priority) {
        topDialog.showAt(null, 0, WindowUtils.getStatusBarHeight(context));
        int bottomX = context.getResources().getDimensionPixelOffset(R.dimen.dp_30);
        int bottomY = context.getResources().getDimensionPixelOffset(R.dimen.dp_50);
        bottomDialog.showAt(null, bottomX, bottomY);

        for (PermissionItem item : steps) {
            if (item.getPriority() == priority) {
                setCurrentIndex(steps.indexOf(item));
            }
        }

    }

    /**
     * Like closeWindow, also clears pending handler callbacks. Unregistering a
     * receiver a second time throws, which the catch absorbs.
     */
    public void release() {
        try {
            topDialog.removeView();
            bottomDialog.removeView();
            handler.removeCallbacksAndMessages(null);
            context.unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the poll and any delayed guide callbacks, and keeps the instance alive.
     */
    public void closeWindow() {
        try {
            handler.removeCallbacksAndMessages(null);
            topDialog.removeView();
            bottomDialog.removeView();
            context.unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "homekey" and "recentapps" reasons tear the guide down. Other reasons, or a
            // missing reason, leave it on screen.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (reason.equals(PermissionGuideWindow.homekey)) {
                        // 短按Home键
                        destroy();
                    } else if (reason.equals(PermissionGuideWindow.recentapps)) {
                        // 长按Home键 或者 activity切换键
                        destroy();
                    }
                }
            }
        }
    };

}
