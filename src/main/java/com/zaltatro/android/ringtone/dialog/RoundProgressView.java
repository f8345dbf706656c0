/*
 * Draws a circular progress ring made of a full background circle, a foreground arc that starts at
 * the top and sweeps clockwise in proportion to progress, and the value as centred percentage
 * text. The paints are built once from the current colours and stroke width, and each setter
 * updates both the field and the matching paint. The centre and radius are computed in onLayout,
 * so the drawing reflects the last layout pass.
 */
package com.zaltatro.android.ringtone.dialog;

import com.zaltatro.android.ringtone.util.ScreenUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressView extends View {

    //进度最大值
    private int maxProgress = 100;
    //当前进度
    private int progress;
    //宽度
    private int paintSize = 7;
    //画笔
    private Paint progressPaint,textPaint;
    private Paint bgPaint;

    private int centerX,centerY;
    //半径
    private int radius;
    //背景颜色
    private int bgColor = Color.parseColor("#E8E8E8");
    //进度颜色
    private int progressColor = Color.parseColor("#11C379");

    private Rect textBounds = new Rect();

    private int strokeWidth;
    public RoundProgressView(Context context) {
        super(context);
        initPaints();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // The stroke width is kept in pixels, converted from paintSize in dp; onLayout subtracts
        // it from the radius.
        strokeWidth = ScreenUtils.dp2px(getContext(), paintSize);

        bgPaint = new Paint();
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtils.dp2px(getContext(), 15.0F));
        textPaint.setColor(progressColor);
    }

    /**
     * 设置背景颜色
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        this.bgPaint.setColor(bgColor);
    }

    /**
     * 设置进度颜色
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        this.progressPaint.setColor(progressColor);
        this.textPaint.setColor(progressColor);
    }

    /**
     * 设置圆环宽度
     *
     */

    public void setPaintSize(int paintSize) {
        this.paintSize = paintSize;
        strokeWidth = ScreenUtils.dp2px(getContext(), paintSize);
        // Updates both paints but not the radius, which changes only on the next layout.
        progressPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStrokeWidth(strokeWidth);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // The radius is half the smaller side minus the full stroke; a 200x160 px view with an 18
        // px stroke gets centre (100,80) and radius 80-18=62, leaving room for the stroke that
        // straddles the circle.
        radius = centerX > centerY ? centerY : centerX;
        radius -= strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        //画外圆
        canvas.drawCircle(centerX, centerY, radius, bgPaint);

        //画进度弧
        canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
                270, 360 * progress / maxProgress, false, progressPaint);


        String rateStr = this.progress + "%";
        // Measures the text so it can be centred: x moves left by half its width and the baseline
        // drops by half its height.
        textPaint.getTextBounds(rateStr, 0, rateStr.length(), textBounds);
        //画进度文字
        canvas.drawText(rateStr, centerX - textBounds.width() / 2,
                centerY + textBounds.height() / 2, textPaint);
    }


    public int getProgress() {
        return progress;
    }

    /**
     * 设置当前进度
     *
     */

    public void setProgress(int progress) {
        // Values are not clamped; postInvalidate allows calls from a non-UI thread and the new
        // value appears on the next draw.
        this.progress = progress;
        postInvalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Does not redraw; the new maximum takes effect on the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
