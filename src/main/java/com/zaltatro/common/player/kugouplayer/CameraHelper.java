package com.zaltatro.common.player.kugouplayer;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Camera facts the recorder needs.
 */
public class CameraHelper {

    public CameraHelper(Activity activity) {
    }

    /**
     * CAMERA_FACING_FRONT when the device has a front camera, else CAMERA_FACING_BACK when it has
     * any camera, else -1.
     */
    public int hasFrontCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        return count > 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : -1;
    }
}
