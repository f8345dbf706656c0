/*
 * Shows an audio file's loudness as a row of rounded bars that the user drags sideways to choose
 * where a clip of targetDuration starts, and highlights how much of that clip has played. load
 * reads the duration, then a background thread builds a gain histogram, normalizes per-bar
 * averages into gains and posts a redraw. The first draw after loading creates an offscreen bitmap
 * whose canvas stays translated by scrollX. Every draw clears it, redraws the bars and overlays
 * progress with SRC_ATOP. Dragging moves scrollX and that translation, turning the offset into a
 * start time for the drag listener.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;
import com.zaltatro.android.ringtone.util.SoundFileLoader;
import com.zaltatro.android.ringtone.util.ToolUtils;

public class MusicCutFilterView extends View {

    /**
     * Number of bars across the view width; the whole track gets proportionally more bars, so the
     * visible BAR_COUNT bars span targetDuration.
     */
    private final int BAR_COUNT = 90;
    /**
     * Smallest bar height as a fraction of the view height.
     */
    private final float MIN_BAR_HEIGHT = 0.05f;

    /**
     * One height fraction per bar; null until the background load completes, and the draw and
     * touch paths do nothing with it until then.
     */
    private float[] gains;
    private Bitmap bitmap;
    /**
     * Offscreen canvas whose accumulated translation is kept equal to scrollX.
     */
    private Canvas canvas;
    private Paint paint;
    private Paint bitmapPaint;

    private int barWidth;
    private float barRadius;
    private RectF barRect;

    private long duration;
    private long targetDuration;

    private float touchX;
    private float startTime;

    /**
     * Horizontal offset of the bars: 0 at the track start, down to (BAR_COUNT - gains.length) *
     * barWidth at the end.
     */
    private float scrollX = 0;

    private MusicCutDialog.CutResultListener resultListener;

    private MusicCutDialog.OnCutDragListener dragListener;

    private int startPosition;
    private Rect clipRect;
    /**
     * Playback offset relative to startTime, set by setPosition.
     */
    private int playPosition;
    /**
     * While true, the progress rectangle keeps its last bounds.
     */
    private boolean dragging;

    private ReadyListener showListener;

    public MusicCutFilterView(Context context) {
        super(context);
        initPaints();
    }

    public MusicCutFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MusicCutFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public long getDuration() {
        return duration;
    }

    public long getTargetDuration() {
        return targetDuration;
    }

    private void initPaints() {
        paint = new Paint();
        bitmapPaint = new Paint();
    }

    public void load(final String path, long targetDuration, int startPosition) {

        duration = ToolUtils.getMediaDuration(path);
        this.startPosition = startPosition;
        this.startTime = this.startPosition;
        this.targetDuration = targetDuration;

        // Caps the target at the track length, so the whole track produces at least BAR_COUNT
        // bars.
        if (duration < this.targetDuration) {
            this.targetDuration = duration;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    CheapSoundFile cheapSoundFile = SoundFileLoader.loadSoundFile(path);
                    int numFrames = cheapSoundFile.getNumFrames();
                    int[] frameGains = cheapSoundFile.getFrameGains();
                    int count = 0;
                    int lower = 0;
                    int upper= 0;
                    // Histogram of per-frame gains; any value outside 0..255 throws and falls into
                    // the failure path below.
                    int[] profile = new int[256];
                    for (int i : frameGains) {
                        profile[i]++;
                    }
                    boolean lowerFound = false;
                    boolean upperFound = false;
                    // lower is one past the gain where the cumulative count first passes 5% of
                    // frames, upper the gain where it first passes 95%; with 1000 frames the
                    // thresholds are 50 and 950.
                    for (int i = 0; i < profile.length; i++) {
                        count += profile[i];
                        if (count > numFrames / 20 && !lowerFound) {
                            lower = i + 1;
                            lowerFound = true;
                        }
                        if (count > numFrames * 0.95 && !upperFound && i > 0) {
                            upperFound= true;
                            upper= i;
                        }
                        if (lowerFound && upperFound) break;
                    }
                    int sum = 0;
                    int total = 0;
                    for (int i = lower; i <= upper; i++) {
                        sum += i * profile[i];
                        total += profile[i];
                    }
                    // Count-weighted mean gain inside [lower, upper]; a zero total throws
                    // ArithmeticException, and fewer than BAR_COUNT frames in range also counts as
                    // a failure.
                    final int average = sum / total;
                    // Distance from the mean to the upper bound, used as the scale for bar
                    // heights.
                    final int range = upper - average;
                    if (total < BAR_COUNT) {
                        throw new Exception();
                    }
                    // Bars for the whole track, e.g. duration 180000 and target 30000 give 6 * 90
                    // = 540 bars.
                    final int loadCount = (int) (1f * duration / MusicCutFilterView.this.targetDuration * BAR_COUNT);
                    final int splitRaw = numFrames / loadCount;
        		    int splitCount = numFrames - splitRaw * loadCount;
        		    // Frames per bar plus leftovers: 10000 frames over 540 bars gives 18 each with
        		    // 280 left, handed out one extra per chosen bar.
        		    int splitAdd = (int) Math.ceil(1.0 * splitCount / loadCount);
                    // spread the leftover frames evenly over the bars
                    int splitInterval = splitCount > 0 ? loadCount / splitCount : 0;
                    int loopIndex = 0;
                    int idx = 0;
                    gains = new float[loadCount];
                    for (int i = 0; i < loadCount; i++) {
                    	int rawCount = splitRaw;
                    	// With 280 leftovers the interval is 540 / 280 = 1, so bars 0..279 take 19
                    	// frames and the rest 18, totaling 10000.
                    	if (splitCount > 0 && i % splitInterval == 0) {
                    	    rawCount += splitAdd;
                    	    splitCount -= splitAdd;
                    	}
                        int deviationSum = 0;
                        for (int j = 0; j < rawCount; j++) {
                            deviationSum += (frameGains[loopIndex + j] - average);
                        }
                        // Advancing loopIndex makes consecutive bars cover consecutive frames.
                        loopIndex += rawCount;
                        // Maps the mean deviation linearly: -range gives 0.05, 0 gives 0.55,
                        // +range gives 1.05, which is capped to 1; below -range it drops to the
                        // minimum.
                        float result = 0.5f * ((float) deviationSum / rawCount + range) / range + MIN_BAR_HEIGHT;
                        if (result > 1) {
                            result = 1;
                        } else if (result <= 0) {
                            result = MIN_BAR_HEIGHT;
                        }
                        gains[idx++] = result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure, shows a toast on the UI thread and calls
                    // resultListener.onClosed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getContext(), "该歌曲暂时不支持裁剪");
                            if (resultListener != null) {
                                resultListener.onClosed();
                            }
                        }
                    });
                    return;
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        postInvalidate();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDraw(Canvas canvas1) {

        // Nothing to draw until the background load has produced gains.
        if (gains == null) {
            return;
        }

        // One-time setup on the first draw after loading; later draws reuse the bitmap and its
        // translated canvas.
        if (this.canvas == null) {
            bitmap = Bitmap.createBitmap(ToolUtils.getScreenWidth(getContext()), getHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
            // Integer division, e.g. a 1080 px view gives 12 px per bar.
            barWidth = getWidth() / BAR_COUNT;
            // Bar thickness, 3/5 of the slot, e.g. 7.2 px for 12 px slots.
            barRadius = barWidth / 5.0f * 3.0f;
            barRect = new RectF();
            clipRect = new Rect(0, 0, (int) scrollX, getHeight());
            // Start position as a fraction of the full strip, e.g. 60000 of 180000 with 540 bars
            // of 12 px gives -2160.
            scrollX = (-1.0f * startPosition / this.duration) * (gains.length * barWidth);
            this.canvas.translate(scrollX, 0);
            // Fires once, after the layout values and initial scroll exist.
            if (showListener != null) {
                showListener.onReady();
            }
        }

        // The offscreen canvas persists across frames, so it is wiped with CLEAR before the bars
        // are redrawn.
        paint.setXfermode(clearMode);
        canvas.drawPaint(paint);

        paint.setXfermode(srcMode);

        if (gains != null && gains.length > 0) {

            paint.setColor(Color.rgb(52, 59, 87));

            for (int i = 0; i < gains.length; i++) {
                float hight = gains[i] * getHeight();
                // Bar i starts half a slot in, is barRadius wide and is centered vertically with
                // height gain * view height.
                int left = (int) (barWidth * (i + 0.5f));
                int top = (int) ((getHeight() - hight) / 2);
                int bottom = (int) ((hight + getHeight()) / 2);
                int right = (int) (barWidth * (i + 0.5) + barRadius);
                barRect.set(left, top, right, bottom);
                canvas.drawRoundRect(barRect, barRadius / 2, barRadius / 2, paint);
            }

            // SRC_ATOP colors only pixels already covered by bars, so the progress rectangle tints
            // bars and not the gaps.
            paint.setXfermode(srcAtopMode);

            if (!dragging) {
                paint.setColor(Color.rgb(17, 195, 121));
                // In translated coordinates, -scrollX is the left edge of the visible window; the
                // width is playPosition / targetDuration of the view width. While dragging, the
                // paint keeps the bar color, so the rectangle redraws bars unchanged.
                clipRect.set((int) (-scrollX), 0, (int) ((-scrollX) + 1.0f * playPosition / targetDuration * getWidth()), getHeight());
            }
            canvas.drawRect(clipRect, paint);

            paint.setXfermode(srcMode);
        }

        super.onDraw(canvas1);

        // The offscreen result is drawn after super so it covers any default drawing.
        canvas1.drawBitmap(bitmap, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        if (gains == null) {
            handled = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates keep the deltas independent of this view's own
                    // position.
                    touchX = event.getRawX();
                    dragging = true;
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    playPosition = 0;
                    // Inverse of the initial scroll mapping: the fraction of the strip scrolled
                    // past, times duration. On release the result goes to onDragging; during moves
                    // it goes to onDragTimeChanged.
                    startTime = (-scrollX / (gains.length * barWidth)) * duration;
                    if (dragListener != null)
                        dragListener.onDragging(startTime);
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleDrag(event);
                    startTime = (-scrollX / (gains.length * barWidth)) * duration;
                    if (dragListener != null)
                        dragListener.onDragTimeChanged(startTime);
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    public float getStartTime() {
        return startTime;
    }

    private void handleDrag(MotionEvent event) {
        // Moves before the first draw are ignored, since the canvas and barWidth do not exist yet.
        if (gains != null && canvas != null) {
            float disX = event.getRawX() - touchX;
            touchX = event.getRawX();
            float toScroll = scrollX + disX;

            // Keeps the last visible window ending at the last bar, e.g. 540 bars of 12 px allow
            // scrollX down to -5400.
            if (toScroll <= 0 && toScroll >= (BAR_COUNT - gains.length) * barWidth) {
                scrollX = toScroll;
            } else if (toScroll > 0) {
                // On overshoot disX is recomputed so the canvas translation still totals exactly
                // scrollX.
                disX = 0 - scrollX;
                scrollX = 0;
            } else if (toScroll < (BAR_COUNT - gains.length) * barWidth) {
                disX = (BAR_COUNT - gains.length) * barWidth - scrollX;
                scrollX = (BAR_COUNT - gains.length) * barWidth;
            }

            canvas.translate(disX, 0);
            postInvalidate();
        }
    }

    public void setPosition(int position) {
        // Turns an absolute playback position into an offset from the chosen start.
        playPosition = (int) (position - getStartTime());
        postInvalidate();
    }

    public void setOnResultListener(MusicCutDialog.CutResultListener listener) {
        this.resultListener = listener;
    }

    public void setOnDragListener(MusicCutDialog.OnCutDragListener listener) {
        this.dragListener = listener;
        // Immediately reports the initial start; a null listener throws here.
        this.dragListener.onDragTimeChanged(startPosition);
    }

    public boolean getOnDrag() {
        return dragging;
    }

    public void setOnShowListener(ReadyListener listener) {
        this.showListener = listener;
    }

    /**
     * Shared transfer modes, switched on the single paint during onDraw.
     */
    PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    /**
     * Notified once, when the first draw after loading has set up scrolling.
     */
    protected interface ReadyListener {
        void onReady();
    }
}
