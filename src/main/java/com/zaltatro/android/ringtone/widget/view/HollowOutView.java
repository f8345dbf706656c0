/*
 * Draws a translucent dark overlay across the whole view and cuts holes into it, then decorates
 * the holes. Each onDraw paints the overlay first. Every registered HollowPainter then draws its
 * hole, and its outline if bound is set, while the shared paint uses a CLEAR transfer mode, so
 * those shapes erase overlay pixels. With normal drawing restored, a second pass draws the
 * outlines again and each painter's icon on top. HollowRoundRect provides a rounded-rectangle hole
 * with an optional white outline and an icon.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HollowOutView extends View {
    private Paint paint;
    /**
     * Painters are drawn in list order on every onDraw. addHole appends to this list, and because
     * the list is public, callers can also change it directly.
     */
    public List<HollowPainter> holes = new ArrayList<>();
    /**
     * When true, each painter's outline is drawn in both passes; when false, no painter draws an
     * outline.
     */
    public boolean bound = true;

    public Paint getPaint() {
        return paint;
    }

    public HollowOutView(Context context) {
        super(context);
        initPaint(context);
    }

    public HollowOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public HollowOutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * All three constructors call this, so the shared antialiased paint exists before the view can
     * draw.
     */
    protected void initPaint(Context c) {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#90000000"));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Color and style are reset every frame because drawOutline and drawIcon leave the shared
        // paint white and stroked from the previous frame.
        paint.setColor(Color.parseColor("#90000000"));
        paint.setStyle(Paint.Style.FILL);
        //半透明蒙板使用时设置颜色和区域
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // With CLEAR set, whatever the painters draw next removes overlay pixels instead of adding
        // color, which is what opens the holes.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(xfermode);
        for (int i = 0; i < holes.size(); i++) {
            HollowPainter hollow = holes.get(i);
            // The style is reset for each painter because the previous painter's drawOutline
            // switched the shared paint to STROKE.
            paint.setStyle(Paint.Style.FILL);
            hollow.drawHole(canvas, paint);
            if (bound) {
                hollow.drawOutline(canvas, paint);
            }
        }
        // Removing the transfer mode before the second pass lets outlines and icons paint normally
        // over the holes just cut.
        paint.setXfermode(null);
        for (int i = 0; i < holes.size(); i++) {
            HollowPainter hollow = holes.get(i);
            if (bound) {
                hollow.drawOutline(canvas, paint);
            }
            hollow.drawIcon(canvas, paint);
        }
    }

    public void addHole(HollowPainter v) {
        holes.add(v);
    }

    /**
     * 圆角轮廓
     */
    public static class HollowRoundRect implements HollowPainter {

        int      left;            //可见的左边
        int      top;                //可见的上边
        int      right;            //可见的右边
        int      bottom;            //可见的下边
        float    radius;        //圆角大小

        int      strokeWidth;        //轮廓线粗

        /**
         * When false, drawOutline keeps whatever color and stroke width the paint already has
         * instead of white at strokeWidth.
         */
        boolean strokeEnabled = true;

        Bitmap icon;
        int iconY;
        int iconX;

        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }

        public void setIconY(int iconY) {
            this.iconY = iconY;
        }

        public void setIconX(int iconX) {
            this.iconX = iconX;
        }

        public int getLeft() {
            return left;
        }

        public HollowRoundRect setLeft(int left) {
            this.left = left;
            return this;
        }

        public int getTop() {
            return top;
        }

        public HollowRoundRect setTop(int top) {
            this.top = top;
            return this;
        }

        public int getRight() {
            return right;
        }

        public HollowRoundRect setRight(int right) {
            this.right = right;
            return this;
        }

        public int getBottom() {
            return bottom;
        }

        public HollowRoundRect setBottom(int bottom) {
            this.bottom = bottom;
            return this;
        }

        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        @Override
        public void drawHole(Canvas canvas, Paint paint) {
            canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
        }

        @Override
        public void drawOutline(Canvas canvas, Paint paint) {
            paint.setStyle(Paint.Style.STROKE);
            if (strokeEnabled) {
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(strokeWidth);
            }
            // The outline is shifted 2 pixels right and down from the hole; a hole at
            // (10,20)-(110,70) gets an outline at (12,22)-(112,72).
            canvas.drawRoundRect(new RectF(left + 2, top + 2, right + 2, bottom + 2), radius, radius, paint);
        }

        @Override
        public void drawIcon(Canvas canvas, Paint paint) {
            // A zero coordinate counts as unset and is replaced by a default, which is then
            // stored. With top 100 and bottom 200, iconY becomes 300 - 100 = 200; with right 300,
            // iconX becomes 100. An explicit 0 therefore cannot be kept.
            if (iconY == 0) {
                iconY = top + bottom - ((top + bottom) / 3);
            }
            if (iconX == 0) {
                iconX = right / 3;
            }
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(icon, iconX, iconY, paint);
        }
    }

    /**
     * 实现该接口可以自定义挖空效果,注意不要把文字或图像区域(圆形)挖空掉了.请重写如下三个方法
     */
    public interface HollowPainter {

        /**
         * Called during the CLEAR pass with a FILL paint, so everything drawn here is erased from
         * the overlay.
         */
        void drawHole(Canvas canvas, Paint paint);

        /**
         * Called in both passes when bound is true: in the first pass its strokes erase the
         * overlay, in the second they paint over it.
         */
        void drawOutline(Canvas canvas, Paint paint);

        /**
         * Called only in the second, normal pass, after that painter's outline, so the icon
         * appears above it.
         */
        void drawIcon(Canvas canvas, Paint paint);

    }
}
