/*
 * Draws a progress ring: a full light circle as the track, with an arc over it that starts at the
 * top and sweeps progress times 360 degrees. setProgress only stores the fraction. A Handler loop
 * started by startProgress copies it into the sweep angle and redraws every delayTime
 * milliseconds. pauseProgress stops the loop and keeps the arc, while stopProgress also clears it.
 * The Handler holds the view weakly and ends the loop once the view is gone or not visible.
 */
package com.zaltatro.common.player.kugouplayer.base.playingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.ringtone.ringcommon.R;

import java.lang.ref.WeakReference;

public class RingProgressView extends View {

    /**
     * Overwritten in init from a dimension resource. It is also the inset of the arc bounds, which
     * keeps the stroke inside the view.
     */
    private int outCircleWidth = 4;//外圆的高度
    private int innerCircleColor = 0xe6ffffff;//内环颜色
    private int outCircleColor = 0xff06d790;//进环颜色
    private float innerStartAngle = 0;//外圆起始位置
    private float innerEndAngle = 360;//外圆弧扫过的角度
    /**
     * -90 degrees is the 12 o'clock position, because Canvas angles start at 3 o'clock and grow
     * clockwise.
     */
    private float outStartAngle = -90;//进环起始位置
    private float outEndAngle = 270;  //进环弧形扫过的角度

    private long startTime;//任务开始时间
    private long endTime;   //任务结束时间
    private boolean isRunning;  //是否在进行中;

    private long constantTime = 5000; //进环从开始到结束需要的时间 5s
    private long delayTime = 100;// 进度条刷新频率


    /**
     * The sweep that drawOutCircle actually draws. Only the handler loop sets it from progress,
     * and stopProgress resets it to 0.
     */
    private float maxAngle = 0;  //最重要的数据 进环角度需要通过它来动画更新
    private Context mContext;
    private TimeHandler mTimeHandler;
    private Paint paint = new Paint();
    private boolean mIsRepeat = true;//是否循环

    private float progress;


    public RingProgressView(Context context) {
        super(context);
        init(context);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    private void init(Context context) {
        this.mContext = context;

        outCircleWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.ktv_mini_bar_progress_width);
        mTimeHandler = new TimeHandler(this);


    }

    public void startProgress() {
        // The guard keeps a second call from queuing a second refresh message, which would double
        // the refresh rate.
        if (!isRunning) {
            startTime = System.currentTimeMillis();//开始时间
            isRunning = true;
            mTimeHandler.sendEmptyMessage(TimeHandler.REFREASH_VIEW);
        }
    }

    public void stopProgress() {
        isRunning = false;
        // Removing all messages with a null token is what actually ends the self-rescheduling
        // loop.
        mTimeHandler.removeCallbacksAndMessages(null);
        maxAngle = 0;
        progress = 0;
        invalidate();
    }

    public void pauseProgress() {
        isRunning = false;
        mTimeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawInnerCircle(canvas);
        drawOutCircle(canvas);
    }

    private void drawInnerCircle(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setColor(innerCircleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outCircleWidth);
        float width = getWidth() - 0;//获取自定义View的宽度
        float height = getHeight() - 0;//获取自定义View的高度

        // Insetting by the stroke width on each side keeps the centred stroke from being clipped.
        // For example, a 60 px view with a 4 px stroke gets a 52 px oval.
        RectF oval = new RectF(0 + outCircleWidth, 0 + outCircleWidth, width - outCircleWidth, height - outCircleWidth);// 用于定义的圆弧的形状和大小的界限
        canvas.drawArc(oval, innerStartAngle, innerEndAngle, false, paint); //绘制一个圆

    }

    private void drawOutCircle(Canvas canvas) {
        paint.setAntiAlias(true);  //防止边缘的锯齿 
        paint.setColor(outCircleColor); //定义画笔颜色
        paint.setStrokeWidth(outCircleWidth);//画笔的宽度
        paint.setStyle(Paint.Style.STROKE);//定义画出空心圆圈
        float width = getWidth() - 0;//获取自定义View的宽度
        float height = getHeight() - 0;//获取自定义View的高度

        RectF oval = new RectF(0 + outCircleWidth, 0 + outCircleWidth, width - outCircleWidth, height - outCircleWidth);// 用于定义的圆弧的形状和大小的界限
        canvas.drawArc(oval, outStartAngle, maxAngle, false, paint); //绘制一个圆
    }


    public boolean isRepeat() {
        return mIsRepeat;
    }

    public void setRepeat(boolean mIsRepeat) {
        this.mIsRepeat = mIsRepeat;
    }

    public void setProgress(float progress) {
        // Not drawn until the next refresh tick copies it into maxAngle. For example, 0.25 becomes
        // a 90 degree sweep.
        this.progress = progress;
    }

    private static class TimeHandler extends Handler {
        public static final int REFREASH_VIEW = 1;
        /**
         * A weak reference lets the view be collected while messages are still queued.
         */
        private WeakReference<RingProgressView> mWeakReference;

        public TimeHandler(RingProgressView progressCircle) {
            mWeakReference = new WeakReference<RingProgressView>(progressCircle);
        }

        @Override
        public void handleMessage(Message msg) {
            RingProgressView progressCircle = mWeakReference.get();
            if (progressCircle != null && progressCircle.getVisibility() == VISIBLE) {
                switch (msg.what) {
                    case REFREASH_VIEW:
                        if (progressCircle.mIsRepeat) {
                            // The next tick is queued before redrawing, and only while mIsRepeat
                            // is true. When it is false, the message is consumed and no further
                            // tick is scheduled.
                            progressCircle.mTimeHandler.sendEmptyMessageDelayed(REFREASH_VIEW, progressCircle.delayTime);
                            progressCircle.maxAngle = progressCircle.progress * 360.0f;  //不断刷新进环转角度 360等于全环
                            progressCircle.invalidate();
                        }
                        break;
                }
            } else if (progressCircle != null) {
                // Hidden or gone views drop out of the loop without a reschedule. The flag is
                // cleared so that a later startProgress can restart it.
                progressCircle.isRunning = false;
            }
        }
    }
}
