/*
 * Holds the settings for encoding video: the MIME type, a bit rate, a frame rate, and a capture
 * fps range picked from the camera's supported preview ranges.
 */
package com.zaltatro.sourcemix.encoder;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

public class EncoderParams {

    private static final String externalDir = Environment.getExternalStorageDirectory().getPath();

    public String mimeType = "video/avc";           //编码视频文件类型
    public int bitRate = 4194304;           // 每秒的码率
    public int frameRate = 5;
    public int[] fpsRange;      // 视频采集帧率范围

    /**
     * 选择合适的视频采集帧率
     *
     * @param parameters 摄像头支持的参数列表
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void chooseFpsRange(Camera.Parameters parameters) {
        int[] range = null;

        if (parameters != null && parameters.getSupportedPreviewFpsRange() != null) {
            for (int[] r : parameters.getSupportedPreviewFpsRange()) {
                // Camera ranges are in fps times 1000, so 25000 means 25 fps. The loop keeps
                // overwriting range, so the last qualifying entry in list order wins. If
                // parameters or the list is null, or nothing reaches 25 fps, fpsRange becomes
                // null.
                if (r[1] < 25000) {
                    continue;
                }

                range = r;
            }
        }

        if (range == null) {
            Log.e("VideoParam", String.format("Not support fps: %d", 25));
        }

        fpsRange = range;
    }

}
