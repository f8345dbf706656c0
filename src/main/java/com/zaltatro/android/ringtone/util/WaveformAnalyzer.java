/*
 * Turns a sound file's per-frame gains into normalized waveform heights fitted to the screen at
 * five zoom levels, searches them for the widest loud region to propose an automatic selection,
 * and converts pixel positions to time. computeLevels must run first, since findBestPeak, the peak
 * helpers and the pixel conversions read the levels, framesPerPixel and sample data it fills in.
 * findBestPeak lowers a loudness threshold step by step; for each threshold findPeaksAtThreshold
 * tries coarser averaging of level 1 through findPeaksInLevel, which grows each candidate outward
 * with findLeftBound and findRightBound.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.AutoCatchPeak;
import com.zaltatro.android.ringtone.soundfile.CheapSoundFile;

public class WaveformAnalyzer {

    public Context context;

    public WaveformAnalyzer(Context context) {
        this.context = context;
        soundFile = null;
        levelLengths = null;
        levelData = null;
    }

    /**
     * Length of the data at each zoom level
     *
     * 数组长度
     */
    public int[] levelLengths;

    /**
     * Count of how many levels we're using
     * 级数
     */
    public int levelCount;

    /**
     * The scaled levels
     */
    public double[] levelScales;

    /**
     * The zoom level data
     */
    public double[][] levelData;

    /**
     * How many frames are averaged into one pixel.
     */
    public double framesPerPixel = 1.0;

    /**
     * 盒子的右边界
     */
    public int rightOffset;

    /**
     * 盒子的左边界
     */
    public int leftOffset;

    /**
     * 盒子距离左边的padding
     */
    public int leftPadding = 25;

    /**
     * 盒子距离右边的padding
     */
    public int rightPadding = 25;

    /**
     * 采样率
     */
    public int sampleRate;

    // 每frame 的采样个数
    public int samplesPerFrame;

    //当前缩放级别
    public int currentLevel;

    /**
     * Sound file
     */
    private CheapSoundFile soundFile;

    /**
     * Smooths the frame gains, fits them to the screen width and builds
     * the data for every zoom level.
     */
    public void computeLevels(CheapSoundFile soundfile, int screenWidth) {

        sampleRate = soundfile.getSampleRate();
        samplesPerFrame = soundfile.getSamplesPerFrame();
        int numFrames = soundfile.getNumFrames();
        int[] frameGains = soundfile.getFrameGains();

        double[] smoothedGains = new double[numFrames];

        // Three-point moving average with two-point averages at the ends; one or two frames are
        // copied unchanged and zero frames leave the array empty. Gains 3, 6, 9 smooth to 4.5, 6,
        // 7.5.
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] = (
                    (frameGains[0] / 2.0) +
                            (frameGains[1] / 2.0));
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (
                        (frameGains[i - 1] / 3.0) +
                                (frameGains[i] / 3.0) +
                                (frameGains[i + 1] / 3.0));
            }
            smoothedGains[numFrames - 1] = (
                    (frameGains[numFrames - 2] / 2.0) +
                            (frameGains[numFrames - 1] / 2.0));
        }

        // The 25 dp paddings on each side become pixel offsets taken off the drawable width.
        leftOffset = ToolUtils.dip2px(context, leftPadding);
        rightOffset = ToolUtils.dip2px(context, rightPadding);

        // A width of 0 is replaced by the device screen width.
        if (screenWidth == 0) {
            screenWidth = ScreenUtils.getScreenWidth(KGRingApplication
                    .getMyApplication()
                    .getApplication()
                    .getApplicationContext());
        }

        int len = screenWidth - leftOffset - rightOffset;
        // With 1000 frames over 400 pixels this is 2.5; pixel i averages frames from floor(i *
        // 2.5), and the inner loop runs while endIndex < 2.5, so three frames each. With fewer
        // frames than pixels each pixel takes one frame and frames repeat.
        framesPerPixel = (double) numFrames / len;

        double[] originalHeights = null;

        // We need at least as many values as we have horizontal pixels on the screen.
        // If necessary, we average out the values to fit the screen width.
        if (len > 0) {
            originalHeights = new double[len];
            for (int i = 0; i < len; i++) {
                double sum = 0;
                int startIndex = (int) (i * framesPerPixel);
                int endIndex = 0;
                for (endIndex = 0; endIndex < framesPerPixel; endIndex++) {
                    sum += smoothedGains[startIndex + endIndex];
                }
                originalHeights[i] = sum / endIndex;
            }
        } else {
            // If the paddings leave no width, smoothed gains are used one per frame without
            // fitting.
            originalHeights = smoothedGains;
            len = numFrames;
        }

        // Make sure the range is no more than 0 - 255
        double gainMax = 1;
        for (int i = 0; i < len; i++) {
            if (originalHeights[i] > gainMax) {
                gainMax = originalHeights[i];
            }
        }
        // gainMax starts at 1, so scaling only ever shrinks: a maximum of 510 gives 0.5, while
        // maxima up to 255 leave values unchanged.
        double scaleFactor = 1.0;
        if (gainMax > 255.0) {
            scaleFactor = 255 / gainMax;
        }

        // Build a histogram of the relative values, and then scale again
        // so that 5% of the values are trimmed on the bottom and 1% on the top
        int[] histogram = new int[256];
        int maxHeight = 0, minHeight = 0;
        for (int i = 0; i < len; i++) {
            int smoothedHeight = (int) (originalHeights[i] * scaleFactor);
            if (smoothedHeight < 0) {
                smoothedHeight = 0;
            }
            if (smoothedHeight > 255) {
                smoothedHeight = 255;
            }
            if (smoothedHeight > maxHeight) {
                maxHeight = smoothedHeight;
            }
            histogram[smoothedHeight]++;
        }

        minHeight = 0;
        int total = 0;
        // minHeight rises until about len/20 values lie below it and maxHeight falls, never below
        // 2, until about len/100 lie above it; with len 400 that is 20 and 4 values.
        for (; minHeight < 255 && total < len / 20; minHeight++) {
            total += histogram[minHeight];
        }
        total = 0;
        for (; maxHeight > 2 && total < len / 100; maxHeight--) {
            total += histogram[maxHeight];
        }
        double[] heights = new double[len];
        double range = (double) (maxHeight - minHeight);

        for (int i = 0; i < len; i++) {
            double value = (originalHeights[i] * scaleFactor - minHeight) / range;
            if (value < 0) {
                value = 0;
            }
            if (value > 1.0) {
                value = 1.0;
            }
            // Values are clamped to 0..1 and squared to stretch contrast, so 0.5 becomes 0.25.
            heights[i] = value * value;
        }

        levelCount = 5;
        levelLengths = new int[5];
        levelScales = new double[5];
        levelData = new double[5][];

        // Level 0 is doubled, with interpolated values between the real
        // values.
        levelLengths[0] = len * 2;
        levelScales[0] = 2.0;
        levelData[0] = new double[levelLengths[0]];
        // Heights 0.2, 0.6 give level 0 values 0.1, 0.2, 0.4, 0.6; the first interpolated slot is
        // half the first height, as if a zero came before it.
        if (len > 0) {
            levelData[0][0] = (
                    (0.5 * heights[0]));
            levelData[0][1] = (
                    heights[0]);

        }
        for (int i = 1; i < len; i++) {
            levelData[0][2 * i] = 0.5 * (heights[i - 1] + heights[i]);
            levelData[0][2 * i + 1] = (
                    heights[i]);
        }

        // Level 1 is normal
        levelLengths[1] = len;
        levelData[1] = new double[levelLengths[1]];
        levelScales[1] = 1.0;
        for (int i = 0; i < levelLengths[1]; i++) {
            levelData[1][i] = heights[i];
        }

        // 3 more levels are each halved
        for (int j = 2; j < 5; j++) {
            // Each coarser level averages pairs from the level above and drops an odd last value,
            // so a 401-pixel level 1 gives lengths 200, 100, 50 with scales 0.5, 0.25, 0.125.
            levelLengths[j] = levelLengths[j - 1] / 2;
            levelData[j] = new double[levelLengths[j]];
            levelScales[j] = levelScales[j - 1] / 2.0;
            for (int i = 0; i < levelLengths[j]; i++) {
                levelData[j][i] = 0.5 * (levelData[j - 1][2 * i] + levelData[j - 1][2 * i + 1]);
            }
        }

        // Level 1, one height per pixel, is the starting zoom used by the pixel conversions.
        currentLevel = 1;

    }

    public AutoCatchPeak findBestPeak() {

        // Peak widths are judged against the full length of level 1.
        int notinScreenPeakWidth = levelLengths[1];

        int len = levelLengths[1];
        double[] heights = levelData[1];

        double avg = 0;
        double max = 0;

        for (int k = 0; k < len; k++) {
            avg += heights[k];
            if (heights[k] > max) {
                max = heights[k];
            }
        }
        avg = avg / len;
        double divd = avg / 20.0;

        // The first threshold is 1.95 times the average, lowered by avg/20 per pass; with avg 0.4
        // it starts at 0.78 and steps by 0.02. Once it reaches zero or below, the returned peak is
        // all zero and the loop ends; an average of 0 ends it at once.
        double threshold = 19.0 * divd + avg;

        AutoCatchPeak autoCatchPeak = findPeaksAtThreshold(threshold);

        double zip_rate_act = Double.valueOf(autoCatchPeak.getXWidth()) / notinScreenPeakWidth;


        // 逐步降低门限，直到最宽的峰值至少占 20%
        while (zip_rate_act < 0.2 && threshold > 0) {
            threshold -= divd;
            autoCatchPeak = findPeaksAtThreshold(threshold);
            zip_rate_act = Double.valueOf(autoCatchPeak.getXWidth()) / notinScreenPeakWidth;
        }
        return autoCatchPeak;
    }


    /**
     * 找到高于门限的最宽峰值
     *
     * @param threshold
     * @return
     */
    private AutoCatchPeak findPeaksAtThreshold(double threshold) {

        AutoCatchPeak autoCatchedPeak = null;

        // This all-zero peak has width 0, which is what stops the lowering loop in findBestPeak.
        if (threshold <= 0) {
            autoCatchedPeak = new AutoCatchPeak();
            autoCatchedPeak.setXLeft(0);
            autoCatchedPeak.setXRight(0);
            autoCatchedPeak.setXValue(0);
            autoCatchedPeak.setXWidth(0);
            return autoCatchedPeak;
        }

        int len = levelLengths[1];

        double[] heights = levelData[1];

        int zipRate = 1;
        autoCatchedPeak = findPeaksInLevel(zipRate, heights, len, threshold);
        double zip_rate_act = Double.valueOf(autoCatchedPeak.getXWidth()) / len;

        // The averaging window doubles through 1, 2, 4 up to 1024 while the widest peak spans
        // under 20% of the level and more than three candidates were found.
        while (zip_rate_act < 0.2 &&
                zipRate < 513 &&
                autoCatchedPeak.getNumPeaks() > 3) {
            zipRate *= 2;
            autoCatchedPeak = findPeaksInLevel(zipRate, heights, len, threshold);
            zip_rate_act = Double.valueOf(autoCatchedPeak.getXWidth()) / len;
        }
        return autoCatchedPeak;
    }


    /**
     * 自动找到最佳的高峰
     *
     * @param zipRate   压缩比
     * @param heights   数组
     * @param levelLen  长度
     * @param threshold 门限
     * @return
     */
    private AutoCatchPeak findPeaksInLevel(double zipRate, double[] heights, int levelLen, double threshold) {

        // 长度
        int len = (int) (levelLen / zipRate);

        // The level is cut into floor(levelLen / zipRate) windows and any remainder is dropped: 10
        // values at rate 4 give 2 windows over indexes 0 to 7.
        double[] zipHeights = new double[len];

        double sum = 0;

        for (int j = 0; j < len; j++) {
            double avg = 0;
            int startIndex = (int) (j * zipRate);
            int endIndex = 0;
            for (endIndex = 0; endIndex < zipRate; endIndex++) {
                avg += heights[startIndex + endIndex];
            }
            zipHeights[j] = avg / endIndex;
            sum += zipHeights[j];
        }

        double zipAvg = sum / len;

        int[] peakIndex = new int[len];
        // Every window strictly above the threshold is a candidate; peakCount ends as the
        // candidate count minus one.
        int peakCount = -1;

        for (int k = 0; k < len; k++) {
            if (Double.compare(threshold, zipHeights[k]) < 0) {
                peakIndex[++peakCount] = k;
            }
        }

        int cursorIndex = 0;
        int maxWidth = 0;
        AutoCatchPeak autoCatchPeak = new AutoCatchPeak();
        //进行穿越来寻找左右边界，并返回最宽的峰值

        for (int m = 0; m <= peakCount; m++) {
            AutoCatchPeak peak = new AutoCatchPeak();
            peak.setNumPeaks(peakCount + 1);
            cursorIndex = peakIndex[m];
            peak.setXValue(cursorIndex);
            // Bounds grow while values stay at or above the windowed average rather than the
            // threshold, so neighbouring candidates in one loud stretch get the same bounds.
            int left = findLeftBound(zipHeights, zipAvg, cursorIndex);
            peak.setXLeft(left);

            int right = findRightBound(zipHeights, zipAvg, cursorIndex);
            peak.setXRight(right);

            int width = right - left + 1;
            // Only a strictly wider peak replaces the best, so ties keep the earliest; with no
            // candidates a new AutoCatchPeak with no fields set is returned.
            if (width > maxWidth) {
                autoCatchPeak = peak;
                maxWidth = width;
            }
            peak.setXWidth(width);
        }
        autoCatchPeak.ChangeToZipRate(zipRate);
        return autoCatchPeak;
    }

    private int findLeftBound(double[] heights, double avg, int curIndex) {
        int leftIndex = curIndex;
        // Scans down from curIndex to the first value below avg; the left bound is the index just
        // after it.
        for (int i = curIndex; i >= 0; i--) {
            if (Double.compare(heights[i], avg) < 0) {
                leftIndex = i + 1;
                break;
            }
        }
        return leftIndex;
    }

    private int findRightBound(double[] heights, double avg, int curIndex) {
        int rightIndex = curIndex;
        // Mirror of findLeftBound: the right bound is the index just before the first value below
        // avg.
        for (int i = curIndex; i < heights.length; i++) {
            if (Double.compare(heights[i], avg) < 0) {
                rightIndex = i - 1;
                break;
            }
        }
        return rightIndex;
    }

    public int pixelToMillis(int pixel) {
        double scaledm = levelScales[currentLevel];
        // Milliseconds are pixel times samplesPerFrame times framesPerPixel times 1000, over scale
        // times sampleRate, rounded by adding 0.5. At level 1, 100 px with 1152 samples per frame,
        // 2.5 frames per pixel and 44100 Hz gives 6530.6, returned as 6531.
        double p1 = pixel * (1000.0 * samplesPerFrame) * framesPerPixel / (scaledm * sampleRate) + 0.5;
        return (int) p1;
    }

    public double pixelToSeconds(int pixel) {
        double scaledm = levelScales[currentLevel];
        // Same conversion without rounding; the example above gives about 6.53 seconds.
        return ((double) pixel * samplesPerFrame * framesPerPixel / (scaledm * sampleRate));
    }

}
