/*
 * Downscales and uprights photos for the slideshow. prepare empties and recreates the photos
 * folder under the temporary folder, then convert is called once per photo. Each conversion first
 * reads only the image bounds and picks a power-of-two sample size. It then decodes, applies the
 * EXIF rotation and writes a quality-90 JPEG into that folder. Any failure falls back to the input
 * path, so callers get either the new file or the original path.
 */
package com.zaltatro.sourcemix.preview.convert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zaltatro.sourcemix.config.StorageDirs;
import com.zaltatro.sourcemix.utils.FileDeleter;
import com.zaltatro.sourcemix.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Turns the chosen photos into upright JPEGs of at most 1280 px a side, the size the slideshow
 * uses, in the engine's temporary folder.
 */
public class ImageConverter {
    private static final int MAX_SIZE = 1280;

    private static File tempDir() {
        return new File(StorageDirs.getInstance().getWebpTempDir(), "photos");
    }

    /**
     * Empties the folder of the last conversion.
     */
    public static void prepare() {
        File dir = tempDir();
        FileDeleter.delete(dir);
        dir.mkdirs();
    }

    /**
     * @return the converted file's path, or the original path when it cannot be converted
     */
    public static String convert(String path) {
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample until the longer side divided by it fits MAX_SIZE. For a
            // 4000x3000 photo, 4000/1 and 4000/2=2000 are too large, and 4000/4=1000 fits, so
            // sample 4 gives a 1000x750 decode.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // Null means the file could not be decoded as an image, so the original path is handed
            // back untouched.
            if (bitmap == null) {
                return path;
            }
            int degrees = rotationOf(path);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // The EXIF angle is baked into the pixels so the output is upright without relying
                // on tags; 90 and 270 swap width and height.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File dir = tempDir();
            dir.mkdirs();
            // The millisecond prefix keeps two photos with the same file name apart. The .jpg is
            // appended to the whole name, so a.png becomes <ms>_a.png.jpg.
            File target = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return target.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle. Mirrored orientations, a missing tag or
     * an unreadable file all give 0.
     */
    private static int rotationOf(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            // no exif
        }
        return 0;
    }
}
