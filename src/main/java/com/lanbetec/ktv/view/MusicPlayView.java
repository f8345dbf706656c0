/*
 * Draws three animated white bars over the TextView content while something is playing. setALive
 * shows the view and starts a Handler loop, or hides it and stops the loop. Each MSG_PLAY message
 * advances a shared step counter, recomputes the three bar heights and requests a redraw, and
 * onDraw paints the bars from those heights. Detaching from the window stops the loop, and
 * attaching starts it again if alive is still set.
 */
package com.lanbetec.ktv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.ResourceUtils;

/**
 * 播放控件
 */
public class MusicPlayView extends TextView {

    private static final float maxBarHeight = dp(14);
    private static final float baseline = dp(19);
    private static final float barHeightMax3 = dp(11);

    private static final float initialHeight1 = dp(10);
    private static final float initialHeight2 = dp(15);
    private static final float initialHeight3 = dp(7);

    private static final float minHeight1 = dp(6);
    private static final float minHeight2 = dp(11);
    private static final float minHeight3 = dp(3);

    private static final float baselineY = baseline;

    /**
     * These are the spans between each bar's lowest and highest height: bar 1 goes from 6dp to
     * 14dp, bar 2 from 11dp to 19dp, and bar 3 from 3dp to 11dp.
     */
    private static final float heightRange1 = maxBarHeight - minHeight1;
    private static final float heightRange2 = baseline - minHeight2;
    private static final float heightRange3 = barHeightMax3 - minHeight3;

    private static final int barWidth = dp(4);
    private static final int barGap = dp(3);

    /**
     * This value is both the delay in milliseconds between frames and the amount added to or taken
     * from animationStep on each frame.
     */
    private static final int duration = 60;
    private Paint paint = new Paint();

    private float height1 = 0f;
    private float height2 = 0f;
    private float height3 = 0f;

    private boolean increasing = true;
    /**
     * A phase counter that moves between 0 and 420 in steps of 60, shared by all three bars.
     */
    private float animationStep = 0f;

    private boolean alive = false;

    public MusicPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * It is static so that the dp constants above can use it when the class loads.
     */
    private static int dp(int val) {
        return CommonUtils.dpToPx(val);
    }

    public MusicPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Hiding uses GONE, so the view takes no layout space while stopped. Showing resumes from the
     * current step, not from zero.
     */
    public void setALive(boolean alive) {
        this.alive = alive;
        if (alive) {
            setVisibility(View.VISIBLE);
            startAnimation();
        } else {
            setVisibility(View.GONE);
            stopAnimation();
        }
    }

    private void advanceAnimation() {

        // The direction flips at the ends: the step runs 0, 60, … 420, then back down to 0. A full
        // up-and-down cycle is 14 frames, about 840 ms.
        if (animationStep == 0) {
            increasing = true;
        } else if (animationStep >= 420) {
            increasing = false;
        }

        if (increasing) {
            animationStep = animationStep + duration;
        } else {
            animationStep = animationStep - duration;
        }

        // Bars 1 and 3 grow with the step while bar 2 shrinks. For example, at step 210 every bar
        // is halfway: 10dp, 15dp and 7dp.
        height1 = minHeight1 + heightRange1 * (animationStep / 420f);
        height2 = minHeight2 + heightRange2 * (1 - animationStep / 420f);
        height3 = minHeight3 + heightRange3 * (animationStep / 420f);

        postInvalidate();
    }

    /**
     * 恢复三根柱子的初始高度
     */
    private void resetBars() {
        // These heights equal the animation's midpoint at step 210, so the bars look consistent
        // before the first frame.
        height1 = initialHeight1;
        height2 = initialHeight2;
        height3 = initialHeight3;
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again the loop that onDetachedFromWindow dropped, while the view is still on.
        if (alive) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending frames are dropped so none stays queued while the view is off the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(ResourceUtils.getColor(getContext(), R.color.white));
        resetBars();
    }

    private static final int MSG_PLAY = 1;

    /**
     * Each MSG_PLAY draws one frame and then schedules the next MSG_PLAY after one frame delay.
     * The loop ends on its own once alive is false or the view is not VISIBLE.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PLAY) {
                if (alive && getVisibility() == View.VISIBLE) {
                    advanceAnimation();
                    sendEmptyMessageDelayed(MSG_PLAY, duration);
                }
            }
        }
    };

    public void stopAnimation() {
        // The current heights are kept, so the bars freeze where they are rather than resetting.
        handler.removeMessages(MSG_PLAY);
    }

    public void startAnimation() {
        // The check stops a second call from starting a parallel loop, which would double the
        // frame rate.
        if (!handler.hasMessages(MSG_PLAY)) {
            handler.sendEmptyMessage(MSG_PLAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the bars paint over it.
        super.onDraw(canvas);

        // The bars sit side by side from x=0. Each is 4dp wide with 3dp gaps, so they start at 0,
        // 7 and 14dp. All bottoms sit on baselineY, and each top is baselineY minus that bar's
        // height.
        RectF rect1 = new RectF();
        rect1.left = 0;
        rect1.right = rect1.left + barWidth;
        rect1.top = baselineY - height1;
        rect1.bottom = baselineY;
        canvas.drawRect(rect1, paint);

        RectF rect2 = new RectF();
        rect2.left = rect1.right + barGap;
        rect2.right = rect2.left + barWidth;
        rect2.top = baselineY - height2;
        rect2.bottom = baselineY;
        canvas.drawRect(rect2, paint);

        RectF rect3 = new RectF();
        rect3.left = rect2.right + barGap;
        rect3.right = rect3.left + barWidth;
        rect3.top = baselineY - height3;
        rect3.bottom = baselineY;
        canvas.drawRect(rect3, paint);

    }

}
