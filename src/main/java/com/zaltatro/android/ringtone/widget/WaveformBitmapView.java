/*
 * Renders the current zoom level of an already computed WaveformAnalyzer as one vertical bar per
 * view column, colors the bars inside the region differently, and draws a playback line.
 * setSoundFile must come first: it takes the left margin from the analyzer and rearms a one-shot
 * flag, so the listener's onDrawFinished fires after the first draw of each new analyzer. Touches
 * are not interpreted here; the raw x values go to the listener.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.ringtone.util.WaveformAnalyzer;

/**
 * Waveform row of the merge list, drawn from a WaveformAnalyzer the row's song already computed.
 * Region and playback are in view pixels including leftMargin; millisToPixels turns such a pixel
 * distance into milliseconds and secondsToPixels turns milliseconds into pixels.
 */
public class WaveformBitmapView extends View {

    public interface WaveformListener {
        void onDrawFinished();

        void onTouchDown(float x);

        void onTouchMove(float x);

        void onTouchUp();
    }

    /** Left padding of the waveform in pixels. */
    public int leftMargin;

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private WaveformAnalyzer analyzer;
    private WaveformListener listener;
    /**
     * Scales the gap kept between a full-height bar and the view's top and bottom edges.
     */
    private float textScale = 1.0f;
    private int regionStart;
    private int regionEnd;
    private int offset;
    /**
     * -1 means no playback line; onDraw draws only positive positions.
     */
    private int playbackPos = -1;
    /**
     * Set by the first onDraw after setSoundFile, so onDrawFinished fires once per analyzer.
     */
    private boolean drawn;

    public WaveformBitmapView(Context context) {
        this(context, null);
    }

    public WaveformBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.parseColor("#FF5A5F"));
        unselectedPaint.setColor(Color.parseColor("#BBBBBB"));
        playbackPaint.setColor(Color.parseColor("#4A90E2"));
        playbackPaint.setStrokeWidth(2);
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setTextScale(float scale) {
        textScale = scale;
    }

    public void setSoundFile(WaveformAnalyzer analyzer) {
        this.analyzer = analyzer;
        // The analyzer must be non-null, because its leftOffset is read at once.
        leftMargin = analyzer.leftOffset;
        drawn = false;
        invalidate();
    }

    public boolean isDrawn() {
        return drawn;
    }

    /** Length of the waveform in pixels. */
    public int getFrameCount() {
        // Returns 0 until an analyzer is set.
        return analyzer == null ? 0 : analyzer.levelLengths[analyzer.currentLevel];
    }

    /** Milliseconds at this pixel distance from the waveform start. */
    public int millisToPixels(int pixels) {
        return analyzer.pixelToMillis(pixels);
    }

    public double pixelsToSeconds(int pixels) {
        return analyzer.pixelToSeconds(pixels);
    }

    /** Pixels covered by this many milliseconds. */
    public int secondsToPixels(int msecs) {
        // Pixels per second at the current level. With scale 1, 44100 Hz, 441 samples per frame
        // and 1 frame per pixel this is 100, so 2500 ms gives 250.5 and truncates to 250, while
        // 2506 ms gives 251.1 and truncates to 251.
        double pixelsPerSecond = analyzer.levelScales[analyzer.currentLevel] * analyzer.sampleRate
                / (analyzer.samplesPerFrame * analyzer.framesPerPixel);
        return (int) (msecs * pixelsPerSecond / 1000.0 + 0.5);
    }

    public void setRegion(int start, int end, int offset) {
        regionStart = start;
        regionEnd = end;
        this.offset = offset;
        invalidate();
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
        invalidate();
    }

    public int getPlayback() {
        return playbackPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the default View handling applies.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchUp();
                break;
            default:
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (analyzer == null || analyzer.levelData == null) {
            return;
        }
        int center = getMeasuredHeight() / 2;
        double[] heights = analyzer.levelData[analyzer.currentLevel];
        int length = getFrameCount();
        for (int x = 0; x < getMeasuredWidth(); x++) {
            // Column x shows waveform pixel x + offset - leftMargin. Columns left of the margin or
            // past the waveform end stay blank: with offset 0 and margin 20, column 25 draws pixel
            // 5.
            int index = x + offset - leftMargin;
            if (index < 0 || index >= length) {
                continue;
            }
            int pos = x + offset;
            // The region bounds are in the same view-plus-offset space; start is inclusive and end
            // is exclusive.
            Paint paint = pos >= regionStart && pos < regionEnd ? selectedPaint : unselectedPaint;
            // A level of 1.0 stops 2*textScale px short of each edge: in a 100 px view with
            // textScale 1.5 the half height is 47 px.
            float half = (float) (heights[index] * (center - 2 * textScale));
            // The extra pixel below center keeps a zero level from becoming a zero-length line.
            canvas.drawLine(x, center - half, x, center + 1 + half, paint);
        }
        if (playbackPos > 0) {
            // Subtracting the scroll offset turns the playback position into a column.
            float x = playbackPos - offset;
            canvas.drawLine(x, 0, x, getMeasuredHeight(), playbackPaint);
        }
        if (!drawn) {
            drawn = true;
            if (listener != null) {
                listener.onDrawFinished();
            }
        }
    }
}
