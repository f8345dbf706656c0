/*
 * Abstract full-screen guide dialog that masks the screen except for a rounded hole around a
 * target and places a subclass-captured icon by it. showAt stores the bounds and shows the dialog,
 * and onCreate builds the hole from them, so the bounds must be set before the first show. A
 * release in the widened hit area calls the target listener; the dialog then closes unless the
 * force-guide pref is 1 and dismissOnTouch is true.
 */
package com.zaltatro.android.ringtone.firstpage.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ScreenUtils;
import com.zaltatro.android.ringtone.widget.view.HollowOutView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

public abstract class HollowGuideDialog extends Dialog {


    private boolean dismissOnTouch = true;
    private View.OnClickListener targetClickListener;
    private Activity activity;

    /**
     * The context must be an Activity; the cast throws otherwise, and showAt uses it to skip
     * showing once it is finishing.
     */
    public HollowGuideDialog(@NonNull Context context) {
        super(context, R.style.dialogNoBackgroundStyleWithNoAnim);
        activity = (Activity) context;
    }

    private int left;
    private int top;
    private int right;
    private int bottom;


    /**
     * Must return a non-null bitmap: its width and height are read when the hole is built.
     */
    protected abstract Bitmap captureTarget();

    protected abstract int computeX(int left, int iconW);

    protected abstract int computeY(int top, int bottom, int iconY);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hollow_guide);
        Window window = getWindow();
        if (window != null) {
            window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final HollowOutView hollowOutView = findViewById(R.id.root);
        final Bitmap icon = captureTarget();

        final HollowOutView.HollowRoundRect rect = new HollowOutView.HollowRoundRect()
                .setBottom(top)
                .setRight(left)
                .setLeft(bottom)
                .setTop(right);

        rect.setStrokeWidth(ScreenUtils.dpToPxInt(getContext(), 2));
        rect.setRadius(ScreenUtils.dpToPx(getContext(), 6));
        rect.setIcon(icon);
        // The icon position is left to the subclass hooks, fed from the stored bounds and the
        // icon's size.
        rect.setIconY(computeY(top, right, icon.getHeight()));
        rect.setIconX(computeX(left, icon.getWidth()));
        hollowOutView.setBound(false);
        hollowOutView.addHole(rect);

        hollowOutView.setVisibility(View.VISIBLE);

        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.NEWBIE_GUIDE_EXPOSURE));
        // Tap tolerance of 50 dp: at a density of 2 that is 100 px, so with a hole bottom at 500 a
        // release at y 599 still counts.
        final int slop = ScreenUtils.dpToPxInt(KGRingApplication.getMyApplication().getApplication(), 50);

        hollowOutView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:

                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();

                            // The hit area grows by the tolerance on the right, top and bottom but
                            // not on the left; the listener receives a null view.
                            if (x > rect.getLeft() &&
                                    x < rect.getRight() + slop &&
                                    y > rect.getTop() - slop &&
                                    y < rect.getBottom() + slop) {

                                if (targetClickListener != null) {
                                    targetClickListener.onClick(null);
                                }
                            }

                            // 开关为1且标记为true时保持弹窗，否则关闭
                            if (CommonPrefs.getIntOrDefault(KGRingApplication.getMyApplication().getApplication(), PrefKeys.videoRingForceToGuideKey , 0) != 1
                                    || !dismissOnTouch) {
                                // For example, pref 1 with dismissOnTouch true keeps the dialog up
                                // after a target tap; pref 0 closes it on every release, inside
                                // the hole or not.
                                dismiss();
                            }

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //标示拦截所有事件
                return true;
            }
        });

        // Back presses and outside taps cannot close it, so within the dialog only the touch
        // handler dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    public void showAt(int x0, int y0, int x1, int y1) {
        left = x0;
        top = y0;
        right = x1;
        bottom = y1;
        // On the first show, Dialog calls onCreate, which reads these bounds; later calls only
        // update the fields, since onCreate does not run again.
        if (activity != null && !activity.isFinishing()) {
            super.show();
        }
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setTargetClickListener(View.OnClickListener targetClickListener) {
        this.targetClickListener = targetClickListener;
    }

}
