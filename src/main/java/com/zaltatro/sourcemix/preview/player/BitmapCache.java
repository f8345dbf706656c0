/*
 * Downscales an image file to a 720-pixel-wide JPEG in a hidden cache folder under the upload
 * directory and returns its path, or null when writing fails. scaleToCache reads only the bounds
 * first, picks a power-of-two sample size, decodes, resizes to width 720 and passes the bitmap to
 * saveBitmap, which writes and then recycles it. clearCache removes the folder.
 */
package com.zaltatro.sourcemix.preview.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.zaltatro.sourcemix.config.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 该类对bitmap进行压缩并保存缓存
 */

public class BitmapCache {
    /**
     * Built once, when the class loads, from the upload directory.
     */
    private static final String cacheDir = StorageDirs.getInstance()
            .uploadDir + File.separator + ".cache";

    /**
     * cache bitmap info this cacheDir
     *  压缩至720P 大小
     * @param filePath
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String scaleToCache(String filePath) {
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, so no pixels are allocated before the
        // sample size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateSampleSize(options, 720, 1280);
        options.inJustDecodeBounds = false;
        return saveBitmap(cacheDir,
                scaleBitmap(BitmapFactory.decodeFile(filePath, options), 720));
    }

    /**
     * 清除缓存目录
     * 
     * @return
     */
    public static boolean clearCache() {
        boolean deleted = false;
        try {
            File dir = new File(cacheDir);
            if (dir.exists()) {
                if (dir.isFile()) {
                    deleted = dir.delete();
                } else {
                    File[] files = dir.listFiles();
                    // Files go first because a non-empty directory cannot be deleted; the result
                    // reflects only the folder's own deletion.
                    for (File file : files) {
                        file.delete();
                    }
                    deleted = dir.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }
    

    private static String saveBitmap(String cacheDir, Bitmap bitmap) {
        // Named by the current time in milliseconds, with no extension.
        File file = new File(cacheDir, "" + System.currentTimeMillis());
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // A null bitmap throws here; it is caught and no path is returned.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            // Recycled even when compression failed; callers only ever get the path.
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        }
        // The path is returned only when writing succeeded.
        return saved ? file.getAbsolutePath() : null;
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at or above the request. For
     * 4000×3000 against 720×1280, the halves are 2000 and 1500. Both pass at 1, so it doubles to
     * 2; then 750 < 1280 stops it, giving a 2000×1500 decode.
     */
    private static int calculateSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Width alone sets the factor, which is applied to both axes: 2000×1500 at 0.36 becomes
        // 720×540, and narrower images are enlarged.
        float scaleWidth = ((float) newWidth) / width;
        float scale = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                true);
        // createBitmap can return the source itself, so the original is recycled only when it is a
        // distinct bitmap.
        if (origin != null && origin != newBM && !origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }
}
