/*
 * Blurs a mutable ARGB_8888 copy of a bitmap in native code, splitting each of two rounds into one
 * task per processor on BlurExecutor's shared pool. Every round-1 task finishes before any round-2
 * task starts, because invokeAll waits for all of its tasks. The radius is truncated to an int. An
 * interrupt while waiting makes blur() return the copy as it stands.
 */
package com.lanbetec.ktv.utils.blur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class NativeBlurProcess implements BlurProcess {
    static {
        // Loads the library that provides functionToBlur when the class is first used.
        System.loadLibrary("KtvNative");
    }

    public Bitmap blur(Bitmap original, float radius) {
        // Native code writes into this copy, so the caller's bitmap is not changed.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888,
                true);
        int cores = BlurExecutor.cpuCount;
        ArrayList<Callable<Void>> horizontal = new ArrayList<Callable<Void>>(cores);
        ArrayList<Callable<Void>> vertical = new ArrayList<Callable<Void>>(cores);
        for (int i = 0; i < cores; i++) {
            horizontal.add(new BlurTask(bitmap, (int) radius, cores, i, 1));
            vertical.add(new BlurTask(bitmap, (int) radius, cores, i, 2));
        }
        try {
            BlurExecutor.threadPool.invokeAll(horizontal);
            BlurExecutor.threadPool.invokeAll(vertical);
        } catch (java.lang.InterruptedException e) {
            // ignore
        }
        return bitmap;
    }



    private static native void functionToBlur(
            Bitmap bitmapOut, int radius, int threadCount, int threadIndex, int round);

    private static class BlurTask implements Callable<Void> {
        private final Bitmap bitmap;
        private final int radius;
        private final int threadCount;
        private final int threadIndex;
        private final int round;

        public BlurTask(Bitmap bitmap, int radius, int threadCount, int threadIndex, int round) {
            this.bitmap = bitmap;
            this.radius = radius;
            this.threadCount = threadCount;
            this.threadIndex = threadIndex;
            this.round = round;
        }

        public Void call() {
            functionToBlur(bitmap, radius, threadCount, threadIndex, round);
            return null;
        }
    }

}
