/*
 * Drives a single overlay view that walks the user through granting a set of permissions, either
 * automatically through an accessibility-driven guide or manually one permission at a time.
 * populatePermissionList builds one row per supported PermissionItem and stores the rows in
 * PermissionHelper's shared pair list, which the other methods read to decide whether everything
 * is granted. Automatic mode starts from the one-key button. startAutoEnable starts
 * AccessibilityGuideManager, whose step callbacks arrive in onItemFinished and tick rows off until
 * onFinish, or a 30 second timeout, switches the view to a success or manual state and dismisses
 * it. UI changes are posted to a main-looper handler, and the flags completed, manualMode and
 * enabling decide what the next button click does.
 */
package com.zaltatro.android.ringtone.permission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.ringcommon.util.permission.PermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.AccessibilityManagerHolder;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher.AccessibilityChecker;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.AccessibilityLauncher;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.service.AccessibilitySuperService;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.AlertWindowPair;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.BootPair;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.FakePair;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.LockPermissionPair;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.NotificationPair;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.PermissionPair;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.SysSettingPermissionPair;
import com.zaltatro.android.ringtone.ringcommon.util.permission.dialog.WindowUtils;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.AlertWindowItem;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.AutoStartPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.LockScreenPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.NotificationListenerPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionItem;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PowerSaverPermission;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.SysSettingItem;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.util.ArrayList;

public class OneKeyFloatGuide {

    /**
     * Lazily created shared instance. Its views are inflated from whatever context is passed on
     * the first getInstance call.
     */
    private static OneKeyFloatGuide instance;

    /**
     * Double-checked creation: only the first call inflates the layout and wires the views. Later
     * calls ignore their context and return the same object with the same rootView.
     */
    public static OneKeyFloatGuide getInstance(Context context) {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) {
                    instance = new OneKeyFloatGuide();
                    // The layout is inflated without a parent. It gets its size and window type
                    // later, when addFloatingWindow attaches it to the WindowManager as a
                    // full-screen overlay.
                    instance.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_onekey_float_guide, null, false);
                    instance.setupViews();
                }
            }
        }

        return instance;
    }

    public View getView() {
        return rootView;
    }

    private View rootView;
    private TextView tipsFirstLine;
    private TextView tipsSecondLine;
    private Button onekeyButton;
    private View closeButton;
    /**
     * Set by attachActivity. It is used to register and unregister the accessibility receiver, and
     * addFloatingWindow skips adding the overlay when it is null or finishing.
     */
    private Activity activity;
    /**
     * An extra row that is never put into PermissionHelper's pair list, so it does not count
     * toward allPermissionsGranted. showResult appends it to the list view.
     */
    private FakePair fakePair;
    private OnCloseListener closeListener;
    private OnDismissListener dismissListener;

    /**
     * All text, visibility and row-state updates are posted here so they run on the main thread,
     * whichever thread the guide callbacks come from.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against registering accessibilityReceiver twice. Both dismiss and unregisterReceiver
     * reset it to false, even when unregistering throws.
     */
    private boolean receiverRegistered;
    /**
     * True while the manual prompts are shown. In that state the one-key button opens the
     * per-permission flow instead of the automatic one.
     */
    private boolean manualMode;
    /**
     * Only stored and returned through its accessors; nothing here reads it.
     */
    private boolean suspended;

    private void setupViews() {
        Context context = rootView.getContext();
        AccessibilityGuideManager guideManager = AccessibilityGuideManager.getInstance(context.getApplicationContext());
        // The guide manager is registered with the holder using the application context, so it is
        // not tied to the overlay's own context.
        AccessibilityManagerHolder.getInstance().register(guideManager);
        tipsFirstLine = rootView.findViewById(R.id.tv_tips_firstLine);
        tipsSecondLine = rootView.findViewById(R.id.tv_tips_secondLine);
        onekeyButton = rootView.findViewById(R.id.btn_onkey_permission);
        onekeyButton.setOnClickListener(clickListener);
        closeButton = rootView.findViewById(R.id.iv_float_guide_close);
        closeButton.findViewById(R.id.iv_float_guide_close).setOnClickListener(clickListener);
        fakePair = new FakePair(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ToolUtils.dipToPx(context, 20);
        fakePair.setLayoutParams(params);
        // Connects the guide's progress to this view: every step number and the start event go
        // through onItemFinished, which picks the row update or the finish path.
        AccessibilityGuideManager.getInstance(context).setListener(new AccessibilityGuideManager.StepListener() {
            @Override
            public void onStepChanged(Context context, int step) {
                OneKeyFloatGuide.this.onItemFinished(step);
            }

            @Override
            public void onStart(Context context) {
                // Passing -1 lands in onItemFinished's default branch, so a start event runs
                // onFinish right away.
                OneKeyFloatGuide.this.onItemFinished(-1);
            }
        });
    }

    /**
     * Rebuilds the rows from PermissionHelper.getItems in their listed order. The manual flag is
     * handed to PermissionHelper first, presumably before the items are read.
     */
    public void populatePermissionList(boolean manual) {
        LinearLayout list = rootView.findViewById(R.id.permission_list);
        list.removeAllViews();
        Context context = rootView.getContext();
        PermissionHelper.setManual(manual);
        // The shared pair list is cleared so it matches exactly the rows added to the list view
        // below. allPermissionsGranted and the click handler both depend on that match.
        PermissionHelper.getPairs().clear();

        for (PermissionItem item : PermissionHelper.getItems()) {
            PermissionPair pair = null;
            // Only these five item types get a row. Any other item, for example a
            // PowerSaverPermission, is skipped and never checked for a result.
            if (item instanceof AlertWindowItem) {
                pair = new AlertWindowPair(context);
            } else if (item instanceof NotificationListenerPermission) {
                pair = new NotificationPair(context);
            } else if (item instanceof AutoStartPermission) {
                pair = new BootPair(context);
            } else if (item instanceof LockScreenPermission) {
                pair = new LockPermissionPair(context);
            } else if (item instanceof SysSettingItem) {
                pair = new SysSettingPermissionPair(context);
            }

            if (pair != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = ToolUtils.dipToPx(context, 20);
                pair.setLayoutParams(params);
                list.addView(pair);
                PermissionHelper.getPairs().add(pair);
            }
        }
    }

    /**
     * ANDs every row's result together, so a single ungranted row makes it false. An empty pair
     * list gives true.
     */
    public boolean allPermissionsGranted() {
        boolean result = true;
        for (PermissionPair pair : PermissionHelper.getPairs()) {
            result &= pair.getResult();
        }
        return result;
    }

    /**
     * Appends the extra row, then pushes the inverted flag to every row. For example, result=true
     * sets the extra row's result to false and calls onStateChanged(false). If all rows are
     * granted the success state wins; otherwise result=false leads to manual mode and result=true
     * to the ready state.
     */
    public void showResult(boolean result) {
        try {
            LinearLayout list = rootView.findViewById(R.id.permission_list);
            if (result) {
                fakePair.setResult(false);
            } else {
                fakePair.setResult(true);
            }
            // addView throws if the extra row already has a parent, so a second call lands in the
            // catch and the loop below still runs.
            list.addView(fakePair);
            fakePair.onStateChanged(!result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (PermissionPair pair : PermissionHelper.getPairs()) {
            pair.onStateChanged(!result);
        }

        // Cleared before the state is chosen, because only showSuccess sets it back to true.
        completed = false;
        onekeyButton.setVisibility(View.VISIBLE);
        if (allPermissionsGranted()) {
            showSuccess();
        } else {
            if (!result) {
                showManualState();
            } else {
                showReadyState();
            }
        }
    }


    /**
     * Sets the ready prompts, picking the second-line wording from
     * PermissionHelper.isLockScreenMode, and leaves manual mode so the next click starts the
     * automatic flow.
     */
    protected void showReadyState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                tipsFirstLine.setText("只需一步哦");
                String type = PermissionHelper.isLockScreenMode() ? "锁屏视频" : "视频铃声";
                tipsSecondLine.setText("点击开启就可以授权设置" + type);
                onekeyButton.setText("一键开启");
                manualMode = false;
            }
        });

    }


    /**
     * Shown while the guide runs; it changes only the two tip lines and leaves the button text
     * that startAutoEnable set.
     */
    protected void showAutoEnabling() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                tipsFirstLine.setText("自动开启中...");
                tipsSecondLine.setText("请勿点击屏幕，可能会导致自动开启权限失败哦！");
            }
        });
    }

    /**
     * Switches to manual granting: the extra row is marked, the button and close icon become
     * visible, and manualMode makes the next click open the per-permission flow. An exposure event
     * with the permission source is reported each time.
     */
    protected void showManualState() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fakePair.setResult(true);
                fakePair.refreshResultIcon();
                tipsFirstLine.setText("无法自动开启权限");
                tipsSecondLine.setText("请手工开启以下权限");
                onekeyButton.setText("手工开启");
                onekeyButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                manualMode = true;
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.PERMISSION_ENABLE_PAGE_EXPOSURE)
                        .setFromSource("手动开启页")
                        .setIntVar1(PermissionHelper.getSource())
                        .setIntVar1((PermissionGuideDialog.shouldAutoStart() ? "否" : "是")));
            }
        });
    }


    /**
     * Tears down the automatic flow. The receiver is unregistered at once, and the overlay is
     * removed 200 ms later, after which dismissListener is notified. The guide is stopped and
     * PermissionGuideWindow is destroyed straight away.
     */
    public void dismiss() {
        try {
            activity.unregisterReceiver(accessibilityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            receiverRegistered = false;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only removes the view when addFloatingWindow added it. Detaching from a normal
                // parent first keeps removeViewImmediate from acting on a view that lives in
                // another hierarchy.
                if (windowAdded) {
                    if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) rootView.getParent()).removeView(rootView);
                    }

                    try {
                        if (windowManager != null)
                            windowManager.removeViewImmediate(rootView);
                    } catch (Exception e) {
                        e.printStackTrace();
                        windowAdded = false;
                    }
                }

                if (dismissListener != null)
                    dismissListener.onDismissed();
            }
        }, 200);

        AccessibilityGuideManager accessibilityGuideManager =
                AccessibilityGuideManager.getInstance(rootView.getContext().getApplicationContext());
        accessibilityGuideManager.stop();
        PermissionGuideWindow.destroy();
    }

    /**
     * Unlike dismiss, this leaves the receiver and any overlay in place. It notifies closeListener
     * and stops the guide, leaving the rest to the listener.
     */
    public void close() {
        if (closeListener != null) {
            closeListener.onClose();
        }
        AccessibilityGuideManager accessibilityGuideManager =
                AccessibilityGuideManager.getInstance(rootView.getContext().getApplicationContext());
        accessibilityGuideManager.stop();
        PermissionGuideWindow.destroy();
    }

    /**
     * Has no effect while a run is in progress. It starts an APM timing, starts the guide, arms a
     * 30 second timeout and resets the row icons before showing the enabling prompts.
     */
    public void startAutoEnable() {
        if (!enabling) {
            ApmReporter.begin(ApmEvent.videoPermissionOpen);
            AccessibilityGuideManager accessibilityGuideManager =
                    AccessibilityGuideManager.getInstance(rootView.getContext().getApplicationContext());
            accessibilityGuideManager.start();
            enabling = true;
            onekeyButton.setText("开启中...");
            onekeyButton.setSelected(true);
            // If no finishing step arrives within 30,000 ms, timeoutRunnable stops the guide and
            // finishes the same way a real finish does.
            handler.postDelayed(timeoutRunnable, 30 * 1000);
            resetPairs();
            showAutoEnabling();
        }
    }

    /**
     * Shared instance, so onFinish can cancel exactly this callback with removeCallbacks.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AccessibilityGuideManager accessibilityGuideManager =
                    AccessibilityGuideManager.getInstance(rootView.getContext().getApplicationContext());
            accessibilityGuideManager.stop();
            onFinish();
        }
    };

    /**
     * The receiver is registered only when it is not already registered, the accessibility service
     * is off, and at least one row is still ungranted. With an empty pair list
     * allPermissionsGranted is true, so nothing is registered.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
        if (!receiverRegistered
                && !AccessibilityChecker.isEnabled(rootView.getContext().getApplicationContext())
                && !allPermissionsGranted()) {
            try {
                IntentFilter filter = new IntentFilter("com.accessibilitysuper.ACTION_OPEN_ACCESSIBILITY_FINISH");
                this.activity.registerReceiver(accessibilityReceiver, filter);
                receiverRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Clears the rows back to their pending icon and hides the close icon, so the user cannot
     * close the view while a run is in progress.
     */
    public void resetPairs() {
        for (PermissionPair pair : PermissionHelper.getPairs()) {
            pair.refreshStateIcon();
        }
        fakePair.refreshStateIcon();
        closeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels the timeout first so it cannot fire a second onFinish. It marks all rows done,
     * reports the APM outcome, shows manual or success, then dismisses and clears enabling so the
     * button can start another run.
     */
    public void onFinish() {
        handler.removeCallbacks(timeoutRunnable);
        finishAllPairs();

        if (!allPermissionsGranted()) {
            // An ungranted row is reported as a custom failure; the full-success case closes the
            // timing started in startAutoEnable.
            ApmReporter.reportCustom(ApmEvent.videoPermissionOpen, "00", 1, true);
            showManualState();
        } else {
            ApmReporter.report(ApmEvent.videoPermissionOpen);
            showSuccess();
        }

        dismiss();
        enabling = false;
    }

    /**
     * Runs when the guide reports step 0. For each alert-window row it marks that row and
     * re-attaches rootView to the WindowManager as a full-screen overlay.
     */
    protected void addFloatingWindow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PermissionPair pair : PermissionHelper.getPairs()) {
                    if (pair instanceof AlertWindowPair) {
                        pair.onStateChanged(true);
                        Log.e("z", "add window");
                        if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) rootView.getParent()).removeView(rootView);
                        }

                        if (windowManager != null) {
                            try {
                                // Throws when the view is not attached to this window manager. The
                                // exception is caught so the add below still happens.
                                windowManager.removeViewImmediate(rootView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                params.type = WindowUtils.getWindowType(rootView.getContext());
                                // With these flags the overlay neither takes touches nor takes
                                // focus, so taps reach what lies beneath while the guide works.
                                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                                // Adding a window for a finishing activity is skipped; windowAdded
                                // stays unchanged, so dismiss does not try to remove it.
                                if (activity != null && !activity.isFinishing()) {
                                    windowManager.addView(rootView, params);
                                    windowAdded = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            resetPairs();
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps guide step numbers to UI updates. Step 0 adds the overlay, and steps 2 to 5 mark the
     * first row whose getTypeId equals the step. Any other value, such as 1 or the -1 sent on
     * start, runs onFinish.
     */
    protected void onItemFinished(final int type) {
        Log.d("OneKeyFloatGuide", "executeItemFinish ////" + type);
        switch (type) {
            case 0:
                addFloatingWindow();
                break;
            case 2:
            case 3:
            case 4:
            case 5: {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PermissionPair pair : PermissionHelper.getPairs()) {
                            // Only the first matching row is marked; when no row has this type id,
                            // nothing changes.
                            if (pair.getTypeId() == type) {
                                pair.onStateChanged(true);
                                break;
                            }
                        }
                    }
                });
            }
            break;
            default:
                onFinish();
        }
    }

    /**
     * Marks the extra row and shows the finished prompts. Setting completed makes the next one-key
     * click call close instead of starting another run.
     */
    private void showSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fakePair.setResult(true);
                fakePair.refreshResultIcon();
                tipsFirstLine.setText("授权完毕");
                tipsSecondLine.setText("已经可以开始设置视频铃声喽");
                onekeyButton.setText("完成");
                onekeyButton.setSelected(false);
                onekeyButton.setVisibility(View.VISIBLE);
                completed = true;
                manualMode = false;
                closeButton.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Hands every item except PowerSaverPermission to PermissionGuideWindow as its step list, then
     * opens the guide page for the chosen type id.
     */
    protected void startPermissionFlow(int typeId) {
        ArrayList<PermissionItem> items = new ArrayList<>();
        for (PermissionItem item : PermissionHelper.getItems()) {
            if (!(item instanceof PowerSaverPermission))
                items.add(item);
        }
        PermissionGuideWindow.getInstance(rootView.getContext()).setSteps(items);
        PermissionGuideWindow.getInstance(rootView.getContext()).showForType(typeId);
    }


    /**
     * Marks every row as done in one posted pass; onFinish and the accessibility-off branch use
     * this before their final state shows.
     */
    public void finishAllPairs() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PermissionPair pair : PermissionHelper.getPairs()) {
                    pair.onStateChanged(true);
                }
            }
        });

    }

    private WindowManager windowManager;
    private boolean enabling;
    private boolean completed;
    private boolean windowAdded = false;

    /**
     * One handler for both clickable views; the one-key button's behaviour depends on completed,
     * then manualMode, then enabling.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_onkey_permission:
                    if (completed) {
                        close();
                    } else {
                        if (manualMode) {
                            // Walks the rows in list order and opens the flow only for the first
                            // one that is not yet granted; when all are granted, nothing happens.
                            for (int i = 0; i < PermissionHelper.getPairs().size(); i++) {
                                PermissionPair pair = PermissionHelper.getPairs().get(i);
                                if (!pair.getResult()) {
                                    startPermissionFlow(pair.getTypeId());
                                    break;
                                }
                            }
                        } else {
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.PERMISSION_ENABLE_PAGE_EXIT_CLICK)
                                    .setFromType("一键开启")
                                    .setFromSource(PermissionHelper.getSource()));
                            // A click during a run is reported but starts nothing. When the
                            // accessibility service is off, the user is sent to turn it on, and
                            // the receiver then hears the result.
                            if (!enabling) {
                                if (AccessibilityChecker.isEnabled(rootView.getContext().getApplicationContext())) {
                                    startAutoEnable();
                                } else {
                                    AccessibilityLauncher.launch(rootView.getContext());
                                }
                            }
                        }
                    }
                    break;
                case R.id.iv_float_guide_close:
                    close();
                    break;
            }
        }
    };

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnDismissListener {
        void onDismissed();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Listens only for the accessibility-finish action and hands its "action.off" extra to
     * onAccessibilityChanged.
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.accessibilitysuper.ACTION_OPEN_ACCESSIBILITY_FINISH")) {
                // A missing extra reads as false, which takes the manual branch.
                boolean off = intent.getBooleanExtra("action.off", false);
                onAccessibilityChanged(off);
            }
        }
    };

    /**
     * Same unregistering as in dismiss but without removing the overlay. It still throws if
     * activity is null, because the call sits inside the try.
     */
    public void unregisterReceiver() {
        try {
            activity.unregisterReceiver(accessibilityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        receiverRegistered = false;
    }

    /**
     * off=true cycles the service component and then starts the automatic run. off=false switches
     * to manual mode and marks every row done.
     */
    protected void onAccessibilityChanged(boolean off) {
        if (off) {
            try {
                // Disable and re-enable the service component so it gets restarted
                PackageManager manager = rootView.getContext().getPackageManager();
                manager.setComponentEnabledSetting(new ComponentName(rootView.getContext(), AccessibilitySuperService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                manager.setComponentEnabledSetting(new ComponentName(rootView.getContext(), AccessibilitySuperService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Calls startAutoEnable directly, without checking AccessibilityChecker, unlike the
            // click handler.
            startAutoEnable();
        } else {
            // The manual state is posted before the rows are marked, so both updates run on the
            // main thread in that order.
            showManualState();
            finishAllPairs();
        }
    }

    /**
     * Reports the flag last given to setSuspended; nothing in this class changes it.
     */
    public boolean getSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
}
