/*
 * Holds a fixed thread pool sized to the processor count, shared with NativeBlurProcess, and blurs
 * its constructor bitmap through NativeBlurProcess, keeping the last result.
 */
package com.lanbetec.ktv.utils.blur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurExecutor {

    /**
     * Sets both the pool size and the number of tasks each blur round is split into.
     */
    static final int cpuCount = Runtime.getRuntime().availableProcessors();
    static final ExecutorService threadPool = Executors.newFixedThreadPool(cpuCount);

    private final BlurProcess engine;

    private final Bitmap source;
    private Bitmap result;


    public BlurExecutor(Bitmap source) {
        this.source = source;
        engine = new DefaultBlurProcess();
    }

    public Bitmap blur(int radius) {
        result = new NativeBlurProcess().blur(source, radius);
        return result;
    }

}
