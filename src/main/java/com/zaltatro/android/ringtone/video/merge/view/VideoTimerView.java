/*
 * Shows a strip of ten video thumbnails with two draggable handles around a selected time range, a
 * dark mask outside it and a playhead. setVideo sizes an offscreen strip bitmap, then FrameLoader
 * runs on a dedicated HandlerThread, draws one frame per run into the strip and reposts itself
 * until all ten are done, invalidating after each. Handle positions and width limits are set
 * lazily by the first onDraw, so touch handling and setPos rely on a draw having happened. Touch
 * moves the handles inside the strip within minimum and maximum widths and converts pixels to
 * times for TimerListener; detaching stops the loader and quits the thread.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanbetec.ktv.utils.display.DensityUtils;
import com.dalvatec.common.player.coolshotplayer.BitmapManager;
import com.dalvatec.common.player.coolshotplayer.PlayController;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.ToolUtils;

/**
 * 时间轴显示
 */
public class VideoTimerView extends View {

    /**
     * Bound to workerThread's looper, so posted runnables run off the UI thread.
     */
    private Handler handler;
    public static int DEFAULT_MAX_DURATION = 60 * 1000;
    public static int MIN_CUT_DURATION = 4 * 1000;
    /**
     * Longest selectable range, in the same units as duration; it is read only when the first draw
     * computes the width limits.
     */
    public int maxDuration = 60 * 1000;

    private String videoPath;
    private HandlerThread workerThread;

    private Bitmap stripBitmap;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private Paint bitmapPaint;
    private Paint selectionPaint;
    private Paint maskPaint;
    /**
     * Playhead x in view pixels; 0 or less hides it.
     */
    private float playheadX;
    private int duration;
    /**
     * Strip bitmap width plus one thumbWidth, the total travel of the handles.
     */
    private int stripWidth;
    private Canvas stripCanvas;
    private int frameInterval;
    /**
     * Next thumbnail slot to load, 0 to 9.
     */
    private int frameIndex;
    private int thumbWidth = 50;
    private TimerListener listener;

    private FrameLoader frameLoader = new FrameLoader();
    Rect rect = new Rect();
    /**
     * -1 marks the handles as not yet placed; the first onDraw sets both.
     */
    private int leftX = -1;
    private int rightX = -1;
    private int minX;
    /**
     * Selection width limits in pixels, each including one thumbWidth.
     */
    private int maxWidth;
    private int minWidth;

    /**
     * Holds a DRAG_* value; during a move, DRAG_LEFT and DRAG_RIGHT (0 and 1) are also compared
     * against the drag direction.
     */
    private int dragMode = 0;
    private final int DRAG_LEFT = 0;
    private final int DRAG_RIGHT = 1;
    private final int DRAG_MIDDLE = 2;
    private int lastTouchX;
    /**
     * 10/12 of the screen width; the scale between time and pixels.
     */
    private int stripPixelWidth;
    /**
     * Set by setVideo; until then touches are not handled and nothing is drawn.
     */
    private boolean loaded;
    private int leftMargin;

    public VideoTimerView(Context context) {
        super(context);
        init();
    }

    public VideoTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        workerThread = new HandlerThread("video timer");
        workerThread.start();
        // The worker thread starts in the constructor and lives until the view is detached.
        handler = new Handler(workerThread.getLooper());
        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStrokeWidth(5);

        selectionPaint = new Paint();
        selectionPaint.setColor(getResources().getColor(R.color.textColor_highlight));
        selectionPaint.setStrokeWidth(10);

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#aa000000"));

        leftIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon_make_adjust_left);
        rightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon_make_adjust_right);
        // Handle hit zones and sizes follow the icon's actual width.
        thumbWidth = leftIcon.getWidth();
    }

    public void setVideo(String videoPath,TimerListener l) {
        this.videoPath = videoPath;
        int width = DensityUtils.getScreenWidth(getContext());
        int height = DensityUtils.getScreenHeight(getContext());
        this.duration = ToolUtils.getMediaDuration(this.videoPath);
        this.frameInterval = duration / 10;
        // Ten thumbnails of width/12 exactly fill 10/12 of the screen, e.g. 1080 px gives a 900 px
        // strip of 90 px slots.
        stripPixelWidth = width * 10 / 12;
        stripBitmap = Bitmap.createBitmap(stripPixelWidth, height / 12, Bitmap.Config.RGB_565);
        stripCanvas = new Canvas(stripBitmap);
        // setup must precede the post because it opens the video source the loader reads from.
        frameLoader.setup(width / 12, height / 12);
        handler.post(frameLoader);
        // Reports the initial range, 0 to duration capped at maxDuration, to the passed listener
        // before it is stored.
        l.onDragEnd(0, duration > maxDuration ? maxDuration : duration);
        listener = l;
        loaded = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending loader run and stops the worker looper.
        handler.removeCallbacks(frameLoader);
        workerThread.quit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before setVideo every touch returns false.
        boolean handled = loaded;
        if (handled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // detect
                    float x = event.getX();
                    // The left handle is tested first, so where both hit zones overlap it wins.
                    if (x > (leftX - thumbWidth) && x < leftX + thumbWidth) {
                        dragMode = DRAG_LEFT;
                        if (listener != null) {
                            listener.onDragStart();
                        }
                    } else if (x < rightX + thumbWidth && x > rightX - thumbWidth) {
                        dragMode = DRAG_RIGHT;
                        if (listener != null) {
                            listener.onDragStart();
                        }
                    } else if (x < rightX && x > leftX) {
                        dragMode = DRAG_MIDDLE;
                        lastTouchX = (int) event.getX();
                        if (listener != null) {
                            listener.onDragStart();
                        }
                    } else {
                        // Returning false on DOWN means the rest of this gesture is not delivered
                        // here.
                        handled = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // For middle drags this becomes 1 when moving right and 0 otherwise, so the
                    // width fixes below push the right edge when the selection moves left.
                    int direction = dragMode;
                    // drag
                    if (dragMode == DRAG_LEFT) {
                        leftX = (int) event.getX();
                    } else if (dragMode == DRAG_RIGHT) {
                        rightX = (int) event.getX();
                    } else if (dragMode == DRAG_MIDDLE) {
                        float offsetX = event.getX() - lastTouchX;
                        lastTouchX = (int) event.getX();
                        // The offset is clamped so the whole selection stays inside the strip
                        // without changing its width.
                        if (leftX + offsetX < minX) {
                            offsetX = minX - leftX;
                        }
                        if (rightX + offsetX > minX + stripWidth) {
                            offsetX = minX + stripWidth - rightX;
                        }
                        leftX += offsetX;
                        rightX += offsetX;
                        direction = offsetX > 0 ? 1 : 0;
                    }

                    if (leftX < minX) {
                        leftX = minX;
                    }
                    if (rightX > minX + stripWidth) {
                        rightX = minX + stripWidth;
                    }

                    // Too narrow: push the far edge out, unless that leaves the strip, then pin it
                    // and pull the other back; e.g. minX 80, stripWidth 950, minWidth 120 and left
                    // at 1000 give right 1030 and left 910.
                    if (rightX - leftX < minWidth) {
                        if (direction == DRAG_LEFT) {
                            int newRight = leftX + minWidth;
                            if (newRight > minX + stripWidth) {
                                rightX = minX + stripWidth;
                                leftX = rightX - minWidth;
                            } else {
                                rightX = newRight;
                            }
                        } else {
                            int newLeft = rightX - minWidth;
                            if (newLeft < minX) {
                                leftX = minX;
                                rightX = leftX + minWidth;
                            } else {
                                leftX = newLeft;
                            }
                        }
                    } else if (rightX - leftX > maxWidth) {
                        if (direction == DRAG_LEFT) {
                            int newRight = leftX + maxWidth;
                            if (newRight > minX + stripWidth) {
                                rightX = minX + stripWidth;
                                leftX = rightX - maxWidth;
                            } else {
                                rightX = newRight;
                            }
                        } else {
                            int newLeft = rightX - maxWidth;
                            if (newLeft < minX) {
                                leftX = minX;
                                rightX = leftX + maxWidth;
                            } else {
                                leftX = newLeft;
                            }
                        }
                    }

                    postInvalidate();
                    // Live range updates during the move; ACTION_UP sends the final range through
                    // onDragEnd.
                    dispatchRange(false);
                    break;
                case MotionEvent.ACTION_UP:
                    dispatchRange(true);
                    break;
            }
        }
        return handled;
    }

    private void dispatchRange(boolean up) {
        float startTime = (leftX - minX) * 1.0f * duration / stripPixelWidth;
        // The end subtracts one thumbWidth because the widths include it; e.g. 900 px over 120000
        // with rightX = minX + 450 + thumbWidth gives 60000.
        float endTime = (rightX - minX - thumbWidth) * 1.0f * duration / stripPixelWidth;
        if (up) {
            if (listener != null) {
                listener.onDragEnd(startTime, endTime);
            }
        } else {
            if (listener != null) {
                listener.onDragging(startTime, endTime);
                // While dragging, the playhead follows the selection start, but only when a
                // listener is set.
                setPos((int) startTime);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!loaded) { return; }
        super.onDraw(canvas);
        // Recomputed each draw; the strip sits one twelfth of the view width in from the left and
        // 10 px down.
        leftMargin = getWidth() / 12;
        canvas.drawBitmap(stripBitmap, leftMargin, 10, bitmapPaint);

        selectionPaint.setStyle(Paint.Style.STROKE);
        if (leftX < 0 || rightX < 0) {
            // First-draw setup centers the left handle on the strip's left edge and makes it the
            // left limit.
            leftX = leftMargin - thumbWidth / 2;
            minX = leftX;
            stripWidth = stripBitmap.getWidth();
            stripWidth += thumbWidth;
            maxWidth = stripWidth;
            // E.g. a 900 px strip and duration 120000 give minWidth 30 and maxWidth 450 plus
            // thumbWidth; at MIN_CUT_DURATION or shorter, min and max both equal the full strip.
            if (duration > MIN_CUT_DURATION) {
                minWidth = (stripPixelWidth * MIN_CUT_DURATION) / duration;
                minWidth += thumbWidth;
                if (duration > maxDuration) {
                    maxWidth = (stripPixelWidth * maxDuration) / duration;
                    maxWidth += thumbWidth;
                }
            } else {
                minWidth = stripWidth;
            }
            // The initial selection starts at the left with the largest allowed width.
            rightX = leftX + maxWidth;
        }
        // Dims the strip left of the left handle and right of the right handle.
        rect.set(leftMargin, 10, leftX, stripBitmap.getHeight() + 10);
        canvas.drawRect(rect, maskPaint);
        rect.set(rightX, 10, leftMargin + stripPixelWidth, stripBitmap.getHeight() + 10);
        canvas.drawRect(rect, maskPaint);
        // Selection outline, inset 20 px from each handle.
        rect.set(leftX + 20, 10, rightX - 20, stripBitmap.getHeight() + 10);
        canvas.drawRect(rect, selectionPaint);
        selectionPaint.setStyle(Paint.Style.FILL);

        // Each icon is scaled into a thumbWidth-wide box centered on its handle.
        rect.set(leftX - thumbWidth / 2, 5, leftX + thumbWidth / 2, stripBitmap.getHeight() + 15);
        canvas.drawBitmap(leftIcon, null, rect, bitmapPaint);
        rect.set(rightX - thumbWidth / 2, 5, rightX + thumbWidth / 2, stripBitmap.getHeight() + 15);
        canvas.drawBitmap(rightIcon, null, rect, bitmapPaint);

        // draw play head
        if (playheadX > 0) {
            canvas.drawLine(playheadX, 0, playheadX, stripBitmap.getHeight() + 20, bitmapPaint);
        }
    }

    public void setPos(int ms) {
        if (ms >= 0) {
            // Maps time to the strip, then clamps it between the handle centers offset by half a
            // thumb; negative times are ignored. Uses invalidate, so call it on the UI thread.
            playheadX = (ms * 1.0f / duration) * stripPixelWidth + leftMargin;
            if (playheadX < leftX + thumbWidth / 2) {
                playheadX = leftX + thumbWidth / 2;
            } else if (playheadX > rightX - thumbWidth / 2) {
                playheadX = rightX - thumbWidth / 2;
            }
            invalidate();
        }
    }

    /**
     * Loads one thumbnail per run on the worker thread and reposts itself until ten have been
     * drawn.
     */
    class FrameLoader implements Runnable {

        private int frameWidth;
        private int frameHeight;
        /**
         * Stays null when the rotation metadata cannot be read.
         */
        private Integer rotation;

        Rect srcRect = new Rect();
        Rect dstRect = new Rect();

        @Override
        public void run() {
            try {
                int time = frameInterval * frameIndex;
                // Keeps the last sample time inside the video.
                if (time > duration) time = duration - 100;
                byte[] bytes = BitmapManager.getInstance().getBitmapByTime(time);
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                if (bytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                }
                // srcRect is the destination slot in the strip, and dstRect below is the crop
                // taken from the frame.
                srcRect.set(frameWidth * frameIndex, 0, frameWidth * (frameIndex + 1), frameHeight);
                float ratio = frameWidth * 1.0f / frameHeight;

                if (rotation != null && rotation > 0) {
                    bitmap = rotateBitmap(bitmap, rotation);
                }

                int newWidth = (int) (bitmap.getHeight() * ratio);
                // Center crop to the slot's aspect ratio, e.g. a 1280x720 frame for 90x160 slots
                // gives width 405 and offset 437.
                int offset = (bitmap.getWidth() - newWidth) / 2;

                dstRect.set(offset, 0, bitmap.getWidth() - offset, bitmap.getHeight());

                stripCanvas.drawBitmap(bitmap, dstRect, srcRect, bitmapPaint);
                // A null frame throws on getHeight and is caught, so that slot stays blank while
                // loading continues.
                bitmap.recycle();
                postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Advances even after a failure, so exactly ten runs happen unless the callbacks are
            // removed.
            frameIndex++;
            if (frameIndex < 10) {
                handler.post(this);
            }
        }

        public void setup(int frameWidth, int frameHeight) {
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            PlayController.create();
            BitmapManager.getInstance().initSource(videoPath);
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                // A missing value makes Integer.valueOf throw, which is caught and leaves rotation
                // null.
                rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
            if (bitmap == null) {
                return null;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            // createBitmap may return the same instance; the source is recycled only when a new
            // bitmap was made.
            if (!rotateBitmap.equals(bitmap)) {
                bitmap.recycle();
            }
            return rotateBitmap;
        }
    }

    /**
     * Times are in the units of duration; onDragEnd also fires once from setVideo with the initial
     * range.
     */
    public interface TimerListener {
        void onDragStart();

        void onDragging(float startTime, float endTime);

        void onDragEnd(float startTime, float endTime);
    }
}
