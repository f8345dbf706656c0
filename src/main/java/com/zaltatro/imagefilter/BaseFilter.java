/*
 * Base for filters holding a viewport rectangle and a queue of deferred actions that run, in
 * posting order, when runPending is called.
 */
package com.zaltatro.imagefilter;

import java.util.LinkedList;

public abstract class BaseFilter {

    int filterType;

    private int viewX, viewY, viewWidth, viewHeight;
    final private LinkedList<Runnable> pendingActions = new LinkedList<>();

    protected abstract void onInit();

    protected abstract void onDestroy();

    public void setViewport(int x, int y, int width, int height) {
        // Checked before the fields change; moving only x or y gives false, yet onSizeChanged is
        // still called.
        boolean size = viewWidth != width || viewHeight != height;
        viewWidth = width;
        viewHeight = height;
        viewX = x;
        viewY = y;
        onSizeChanged(size, width, height);
    }

    public int getViewX() {
        return viewX;
    }

    public int getViewY() {
        return viewY;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void post(Runnable runnable) {
        synchronized (pendingActions) {
            pendingActions.add(runnable);
        }
    }

    protected void onSizeChanged(boolean changed, int width, int height) {
    }

    public void runPending() {
        // The lock stays held while actions run, so posts from other threads wait, and an action
        // posted from inside one runs in this same loop.
        synchronized (pendingActions) {
            while (true) {
                Runnable runnable = pendingActions.poll();
                if (runnable == null) {
                    break;
                }
                runnable.run();
            }
        }
    }

}
