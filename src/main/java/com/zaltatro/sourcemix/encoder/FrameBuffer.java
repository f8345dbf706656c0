package com.zaltatro.sourcemix.encoder;

/**
 * A bitmap uploaded as a texture (the watermark of an export), with its size.
 */
public class FrameBuffer {
    public int texture;
    public int width;
    public int height;
}
