/*
 * Reads shader sources from the app assets as UTF-8 text and passes a vertex and fragment source
 * pair to GpuUtils to build a GL program.
 */
package com.zaltatro.sourcemix.preview.player;

import android.content.res.Resources;

import com.zaltatro.sourcemix.utils.GpuUtils;
import com.zaltatro.sourcemix.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shader sources kept in the assets, and programs built from them.
 */
public class ShaderLoader {

    /**
     * @return the asset's text, or null when it cannot be read
     */
    public static String loadSource(String assetPath, Resources resources) {
        InputStream in = null;
        try {
            in = resources.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // CRLF line endings become plain newlines, so assets saved either way yield the same
            // source text.
            return out.toString("UTF-8").replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Must run on a thread with a current GL context, since GpuUtils issues GLES20 calls directly.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        return GpuUtils.createProgram(vertexSource, fragmentSource);
    }
}
