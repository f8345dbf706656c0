/*
 * Computes waveform levels from a sound file with its own WaveformAnalyzer, then draws the current
 * level as vertical bars over a center line, with the selection colored and a playback line.
 * setmWidth must be called before setSoundFile, because the levels are computed for that width.
 * Until setSoundFile runs, drawing is skipped and zoom is refused. Zooming moves the analyzer's
 * current level and rescales each stored position so the same sound stays marked. Touch actions
 * are passed to the listener as scroll start, scroll and release.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.ringtone.model.AutoCatchPeak;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;
import com.zaltatro.android.ringtone.util.WaveformAnalyzer;

/**
 * Waveform of the song being cut. The levels come from WaveformAnalyzer (level 1 fits the
 * screen width, lower levels zoom in, higher ones out). Start, end, offset and playback are in
 * view pixels, which include the left padding mLeftOffsetPix; touches go to the listener.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onScrollStart(float x);

        void onScroll(float x);

        void returnToCaller();
    }

    /** Left padding of the waveform in pixels; pixel 0 of the sound is drawn here. */
    public int mLeftOffsetPix;

    private final WaveformAnalyzer analyzer;
    private final Paint gridPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private WaveformListener listener;
    /**
     * False until setSoundFile runs; it guards drawing, zooming and pixelsPerSecond.
     */
    private boolean initialized;
    /**
     * The width given to computeLevels; set it before setSoundFile.
     */
    private int mWidth;
    /**
     * Scales the gap left between a full-height bar and the view edges.
     */
    private float density = 1.0f;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Scroll offset: view column x shows view-space pixel x + offset.
     */
    private int offset;
    /**
     * -1 means no playback line; only positive positions are drawn or rescaled.
     */
    private int playbackPos = -1;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        analyzer = new WaveformAnalyzer(context);
        gridPaint.setColor(Color.parseColor("#DDDDDD"));
        selectedPaint.setColor(Color.parseColor("#FF5A5F"));
        unselectedPaint.setColor(Color.parseColor("#BBBBBB"));
        playbackPaint.setColor(Color.parseColor("#4A90E2"));
        playbackPaint.setStrokeWidth(2);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setmWidth(int width) {
        mWidth = width;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        analyzer.computeLevels(soundFile, mWidth);
        mLeftOffsetPix = analyzer.leftOffset;
        initialized = true;
        invalidate();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Length of the waveform in pixels at the current zoom level. */
    public int maxPos() {
        return analyzer.levelLengths[analyzer.currentLevel];
    }

    public int pixelsToMillisecs(int pixels) {
        return analyzer.pixelToMillis(pixels);
    }

    public double pixelsToSeconds(int pixels) {
        return analyzer.pixelToSeconds(pixels);
    }

    public int millisecsToPixels(int msecs) {
        // Rounds to the nearest pixel for non-negative times: at 100 px/s, 1234 ms gives 123.4 +
        // 0.5, which truncates to 123.
        return (int) (msecs * pixelsPerSecond() / 1000.0 + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Same rounding applied to seconds: 1.26 s at 100 px/s gives 126.
        return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    /** 0 until the sound file is set: markers placed before the levels exist sit at pixel 0. */
    private double pixelsPerSecond() {
        if (!initialized) {
            return 0;
        }
        return analyzer.levelScales[analyzer.currentLevel] * analyzer.sampleRate
                / (analyzer.samplesPerFrame * analyzer.framesPerPixel);
    }

    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
        invalidate();
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
        invalidate();
    }

    public int getPlayback() {
        return playbackPos;
    }

    public boolean canZoomIn() {
        // Level 0 is the most zoomed in, so zooming in needs a level below the current one.
        return initialized && analyzer.currentLevel > 0;
    }

    public boolean canZoomOut() {
        // levelCount - 1 is the most zoomed-out level.
        return initialized && analyzer.currentLevel < analyzer.levelCount - 1;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            analyzer.currentLevel--;
            // Each level step is taken to double or halve pixels per second, so positions scale by
            // 2 or by 0.5.
            scalePositions(2.0);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            analyzer.currentLevel++;
            scalePositions(0.5);
        }
    }

    /** Keeps start, end and offset on the same sound positions after a zoom step. */
    private void scalePositions(double factor) {
        // Start and end scale relative to the left padding, which does not zoom. With padding 20
        // and start 120, zooming in gives 20 + 100 * 2 = 220, and zooming out gives 20 + 50 = 70.
        selectionStart = (int) ((selectionStart - mLeftOffsetPix) * factor) + mLeftOffsetPix;
        selectionEnd = (int) ((selectionEnd - mLeftOffsetPix) * factor) + mLeftOffsetPix;
        // The offset is a scroll amount with no padding in it, so it scales directly.
        offset = (int) (offset * factor);
        // A playback of -1 (no line) or 0 is left as it is.
        if (playbackPos > 0) {
            playbackPos = (int) ((playbackPos - mLeftOffsetPix) * factor) + mLeftOffsetPix;
        }
        invalidate();
    }

    public AutoCatchPeak getAutoCatchPeak() {
        return analyzer.findBestPeak();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the default View handling applies.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onScroll(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.returnToCaller();
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so the move and up events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }
        int height = getMeasuredHeight();
        int center = height / 2;
        // The center line is drawn first so the bars paint over it.
        canvas.drawLine(0, center, getMeasuredWidth(), center, gridPaint);
        double[] heights = analyzer.levelData[analyzer.currentLevel];
        int length = maxPos();
        for (int x = 0; x < getMeasuredWidth(); x++) {
            // Column x shows waveform pixel x + offset - mLeftOffsetPix; columns out of range stay
            // blank.
            int index = x + offset - mLeftOffsetPix;
            if (index < 0 || index >= length) {
                continue;
            }
            int screenPos = x + offset;
            // The selection is start-inclusive and end-exclusive in view-plus-offset space.
            Paint paint = screenPos >= selectionStart && screenPos < selectionEnd ? selectedPaint : unselectedPaint;
            // A level of 1.0 stops 2*density px short of each edge: in a 200 px view at density 2
            // the half height is 96 px.
            float half = (float) (heights[index] * (center - 2 * density));
            canvas.drawLine(x, center - half, x, center + 1 + half, paint);
        }
        if (playbackPos > 0) {
            // Subtracting the scroll offset turns the playback position into a column.
            float x = playbackPos - offset;
            canvas.drawLine(x, 0, x, height, playbackPaint);
        }
    }
}
