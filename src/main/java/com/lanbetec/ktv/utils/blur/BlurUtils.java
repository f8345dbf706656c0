/*
 * Produces a blurred, smaller copy of a bitmap in two steps. scaleToFit shrinks it until its
 * quality-100 JPEG encoding is at most 32 KiB. blurWithRenderScript then runs RenderScript's
 * intrinsic blur over that copy into a new ARGB_8888 bitmap of the reduced size. The last input
 * and context are kept in static fields.
 */
package com.lanbetec.ktv.utils.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayOutputStream;

public class BlurUtils {

    private static Bitmap sourceBitmap;
    private static Context appContext;

    public static Bitmap blurWithRenderScript(Bitmap bmp, Context context) {
        // Stays null if a failure comes before the output bitmap is created; a later failure
        // returns the bitmap as far as it got.
        Bitmap bitmap = null;
        try {
            sourceBitmap = bmp;
            appContext = context;
            Bitmap tmp = scaleToFit(sourceBitmap);
            bitmap = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript rs = RenderScript.create(appContext);

            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            Allocation inAlloc = Allocation.createFromBitmap(rs, tmp);
            Allocation outAlloc = Allocation.createFromBitmap(rs, bitmap);
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blur.setRadius(25f);
            blur.setInput(inAlloc);
            blur.forEach(outAlloc);
            outAlloc.copyTo(bitmap);
            tmp.recycle();
            rs.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error err){
            err.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap scaleToFit(Bitmap bmp) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] barray = os.toByteArray();
        final int MAX_SIZE = 32 * 1024;
        // Pixel count scales with the square of the per-side factor, so the square root aims the
        // size at 32 KiB: a 128 KiB JPEG gives rate 0.5, halving each side, and one under 32 KiB
        // gives a rate above 1 and is enlarged.
        float rate = (float) Math.sqrt(MAX_SIZE / (float) barray.length);
        Matrix m = new Matrix();
        m.setScale(rate, rate);
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        os.reset();
        result.compress(Bitmap.CompressFormat.JPEG, 100, os);
        barray = os.toByteArray();
        // The first estimate can still overshoot, so each pass shrinks both sides to 90% and
        // re-encodes until it fits.
        while (barray.length > MAX_SIZE) {
            rate = 0.9f;
            m.setScale(rate, rate);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, true);
            os.reset();
            result.compress(Bitmap.CompressFormat.JPEG, 100, os);
            barray = os.toByteArray();
        }

        return result;
    }

}
