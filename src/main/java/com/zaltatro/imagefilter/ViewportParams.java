/*
 * An immutable int rectangle, x, y, width and height, set in the constructor and read through
 * getters, with no checks on sign or size.
 */
package com.zaltatro.imagefilter;

/**
 * Where a child filter draws inside its group's viewport.
 */
public class ViewportParams {
    private final int x, y, width, height;

    public ViewportParams(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
