/*
 * Opens one camera by id, applies a preview size if one was set, and starts or stops its preview.
 * Calls are meant to run in the order setPreviewSize, setUpCamera, startPreview, releaseCamera. A
 * failed open or failed parameters leave camera null, and startPreview and releaseCamera then do
 * nothing.
 */
package com.zaltatro.common.player.kugouplayer;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Opens the camera for a video recording and runs its preview (plain stand-in for the part that
 * feeds the native renderer: frames are not passed on).
 */
public class CameraLoader {
    private int cameraId;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    public CameraLoader(int cameraId, Activity activity, CameraHelper helper, CameraView view) {
        this.cameraId = cameraId;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setUpCamera() {
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            // A zero or negative size keeps the camera's own default preview size.
            if (previewWidth > 0 && previewHeight > 0) {
                parameters.setPreviewSize(previewWidth, previewHeight);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            // Setting parameters can fail after the open succeeded, so the camera is released here
            // to free the device.
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        // The current camera is released first so the device is free before the next one opens.
        releaseCamera();
        // The facing constants serve as camera ids here: front goes to back, and any other id goes
        // to front.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        setUpCamera();
        startPreview();
    }
}
