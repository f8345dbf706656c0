/*
 * Shows one caller-supplied view as an overlay window through the system WindowManager, either
 * beside an anchor view or at absolute coordinates. The constructor builds the layout params once,
 * taking the window type from WindowUtils.getWindowType, and showAt repositions and reuses them.
 * showAt does nothing until setView has supplied a view, and removeView detaches that same view.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class FloatingWindow {
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;

    public FloatingWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
    }

    public void setView(View view) {
        this.view = view;
    }

    private void initLayoutParams() {

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Top-left gravity makes x and y offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.type = WindowUtils.getWindowType(context);
        // Not-focusable keeps key input with the windows underneath, and keep-screen-on holds the
        // display awake while this window is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    }


    public void showAt(View anchor, int dx, int dy) {
        if (view == null) {
            return;
        }
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // Puts the left edge just past the anchor's right edge, then centres the view on the
            // anchor's vertical middle. Example: anchor at (100, 500), size 200x80, dx 10, dy 0,
            // view height 60, status bar 50 gives x = 100+200+10 = 310 and y = 500+40+0-30-50 =
            // 460.
            layoutParams.x = location[0] + anchor.getWidth() + dx;
            // measureHeight measures the view before it is attached, so its height is known for
            // centring; the status bar height is then subtracted from the on-screen y.
            layoutParams.y = location[1] + anchor.getHeight() / 2 + dy - measureHeight(view) / 2 - WindowUtils.getStatusBarHeight(context);
        } else {
            layoutParams.x = dx;
            layoutParams.y = dy;
        }
        attachView();
    }

    private void attachView() {
        // A view that already has a parent cannot be added again. It is first taken out of a
        // ViewGroup parent; if it still has a parent, such as a window it was added to,
        // WindowManager removes it.
        if (view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getParent() != null) {
                windowManager.removeViewImmediate(view);
            }
        }
        try {
            // addView can throw, for example when the overlay is not permitted; the exception is
            // printed and the window simply does not appear.
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeView() {
        // A view with no parent is treated as already removed, so calling this twice is harmless.
        if (view != null && view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getParent() != null) {
                windowManager.removeViewImmediate(view);
            }
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Measures with unspecified width and height specs, so the result is the view's own preferred
     * height with no limit; a null view gives 0.
     */
    public static int measureHeight(View view) {
        int h;
        if (null != view) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            h = view.getMeasuredHeight();
        } else {
            h = 0;
        }
        return h;
    }
}
