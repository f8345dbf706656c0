/*
 * Filter that fans lifecycle, viewport and pending-action calls out to a list of child filters.
 * initialize marks the group started and initializes every child; children added later get their
 * init and viewport as a posted action, and removed children are destroyed the same way, so that
 * work happens on the next runPending call.
 */
package com.zaltatro.imagefilter;

import java.util.LinkedList;

public abstract class FilterGroup extends BaseFilter {

    private final LinkedList<BaseFilter> children = new LinkedList<BaseFilter>();
    private boolean started;

    @Override
    protected void onInit() {
        started = true;
        synchronized (children) {
            for (BaseFilter filter : children) {
                filter.onInit();
            }
        }
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        super.setViewport(x, y, width, height);
        synchronized (children) {
            for (BaseFilter filter : children) {
                // A subclass can give a child type its own rectangle through findParams; otherwise
                // the child gets the group's full viewport.
                ViewportParams params = findParams(filter.filterType,width,height);
                if (params != null) {
                    filter.setViewport(params.getX(), params.getY(), params.getWidth(), params.getHeight());
                } else {
                    filter.setViewport(getViewX(), getViewY(), getViewWidth(), getViewHeight());
                }
            }
        }
    }

    /**
     * Returning null, as here, means every child shares the group's viewport.
     */
    protected ViewportParams findParams(int type,int viewportWidth,int viewportHeight) {
        return null;
    }

    @Override
    protected void onDestroy() {
        synchronized (children) {
            for (BaseFilter filter : children) {
                filter.onDestroy();
            }
        }
    }

    @Override
    public void runPending() {
        // The group's own queue runs first, so a just-added child is initialized before its own
        // queued actions, such as a texture upload, run.
        super.runPending();
        synchronized (children) {
            for (BaseFilter filter : children) {
                filter.runPending();
            }
        }
    }

    protected void addFilter(final BaseFilter filter) {
        synchronized (children) {
            // Adding a filter that is already present does nothing, so it is not initialized
            // twice.
            if (!children.contains(filter)) {
                children.add(filter);

                if (isStarted()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            filter.onInit();

                            // Reads the group's viewport when the action runs, not when the child
                            // was added, so a resize in between is honored.
                            ViewportParams params = findParams(filter.filterType,getViewWidth(),getViewHeight());
                            if (params != null) {
                                filter.setViewport(params.getX(), params.getY(), params.getWidth(), params.getHeight());
                            } else {
                                filter.setViewport(getViewX(), getViewY(), getViewWidth(), getViewHeight());
                            }
                        }
                    });

                }

            }
        }
    }

    protected void removeFilter(final BaseFilter filter) {
        synchronized (children) {
            children.remove(filter);
            post(new Runnable() {
                @Override
                public void run() {
                    filter.onDestroy();
                }
            });

        }
    }


    public final boolean isStarted() {
        return started;
    }

    public final void initialize() {
        onInit();
    }
}
