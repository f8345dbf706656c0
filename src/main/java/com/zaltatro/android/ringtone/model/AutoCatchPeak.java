package com.zaltatro.android.ringtone.model;

/**
 * The loudest stretch of a waveform found by WaveformAnalyzer, in pixels of the fit-to-screen
 * level: where it peaks, its left and right bounds and its width, and how many peaks were seen.
 */
public class AutoCatchPeak {
    private int numPeaks;
    private int xValue;
    private int xLeft;
    private int xRight;
    private int xWidth;

    public int getNumPeaks() {
        return numPeaks;
    }

    public void setNumPeaks(int numPeaks) {
        this.numPeaks = numPeaks;
    }

    public void setXValue(int xValue) {
        this.xValue = xValue;
    }

    public int getXLeft() {
        return xLeft;
    }

    public void setXLeft(int xLeft) {
        this.xLeft = xLeft;
    }

    public int getXRight() {
        return xRight;
    }

    public void setXRight(int xRight) {
        this.xRight = xRight;
    }

    public int getXWidth() {
        return xWidth;
    }

    public void setXWidth(int xWidth) {
        this.xWidth = xWidth;
    }

    /** Scales the coordinates found on the compressed heights back to level-1 pixels. */
    public void ChangeToZipRate(double zipRate) {
        xValue = (int) (xValue * zipRate);
        xLeft = (int) (xLeft * zipRate);
        xRight = (int) (xRight * zipRate);
        xWidth = (int) (xWidth * zipRate);
    }
}
