package com.zaltatro.common.player.kugouplayer;

/**
 * Camera preview renderer of the native recorder (plain stand-in: the GL renderer is part of the
 * native engine, which is not in this build).
 */
public class CameraRender {

    /**
     * What the renderer hands the recorder: frames and how to show them.
     */
    public interface RenderInterface {
        void setDisplayRecordVideo(boolean isRecord);

        void setRotation(int rotation, int facing, int orientation);

        void changeFilterType(int choice, int selectType);

        void render(byte[] buffer, int width, int height);

        void setRecodeDisplayArea(int x, int y, int width, int height);
    }
}
