/*
 * Stacks the header, the inner RecyclerView and the footer in a vertical layout.
 * onInterceptTouchEvent takes over a downward drag that starts with the list at its top, and
 * onTouchEvent then drives the header states until release chooses between refreshing and going
 * back to NORMAL. A scroll listener calls loadMore when a downward scroll reaches the end. Both
 * paths need a listener, and the header and footer states keep a load from starting during a
 * refresh.
 */
package com.sing.myrecycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dalrevan.recyclerview.headfoot.LoadMoreView;
import com.dalrevan.recyclerview.headfoot.RefreshView;

/**
 * RecyclerView with a refresh header (pulled down at the top of the list) and a load-more footer
 * (when the last item shows). The listener is told of each; the caller sets the header back to
 * NORMAL and the footer to NORMAL / NO_MORE / LOAD_FAIL when its data comes.
 */
public class PullRefreshLoadRecyclerViewFor5sing extends LinearLayout {

    public interface OnLoadRefreshListener {
        void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView);

        void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView);
    }

    /** The same listener under its other name. */
    public interface LoadRefreshListener extends OnLoadRefreshListener {
    }

    /** An adapter for this list; it is set on the inner RecyclerView and hears its refresh and load-more. */
    public static abstract class PullRefreshAdapter<VH extends RecyclerView.ViewHolder>
            extends RecyclerView.Adapter<VH> implements OnLoadRefreshListener {
    }

    private final RecyclerView recyclerView;
    private final LoadMoreView loadMoreView;
    private RefreshView refreshView;
    private OnLoadRefreshListener listener;
    /**
     * Allows pulling down to refresh; setRefreshView(null) clears it.
     */
    private boolean canOverTop = true;
    /**
     * Allows load more, whether it comes from scrolling or from the retry button.
     */
    private boolean canOverBottom = true;
    private final int touchSlop;
    /**
     * Y of the gesture's ACTION_DOWN; the pull distance is measured from it.
     */
    private float downY;
    /**
     * True from the intercepted move until UP or CANCEL; it sends the gesture to the header logic
     * in onTouchEvent.
     */
    private boolean pulling;

    public PullRefreshLoadRecyclerViewFor5sing(Context context) {
        this(context, null);
    }

    public PullRefreshLoadRecyclerViewFor5sing(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshView = new RefreshViewForRing(context);
        addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Height 0 with weight 1 lets the list take the space the header and footer leave.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        loadMoreView = new LoadMoreView(context);
        loadMoreView.setVisibility(GONE);
        addView(loadMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadMoreView.setOnRetryListener(new LoadMoreView.OnRetryListener() {
            @Override
            public void onRetry(LoadMoreView view) {
                loadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means a downward scroll, and canScrollVertically(1) false means the end
                // is reached; each such event calls loadMore, whose LOADING check drops repeats.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Skips when there is no listener, load more is off, a load is running, no more data is
        // marked, or a refresh is running.
        if (listener == null || !canOverBottom
                || loadMoreView.getState() == LoadMoreView.STATE.LOADING
                || loadMoreView.getState() == LoadMoreView.STATE.NO_MORE
                || refreshView.getState() == RefreshView.STATE.REFRESHING) {
            return;
        }
        loadMoreView.setVisibility(VISIBLE);
        // LOADING is set before the callback so more scroll events during the load are ignored.
        loadMoreView.setState(LoadMoreView.STATE.LOADING);
        listener.onLoadMore(this, loadMoreView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture only for a downward move beyond the touch slop, with the list
                // at its top and no refresh running; returning true sends the remaining events to
                // onTouchEvent.
                if (canOverTop && listener != null && ev.getY() - downY > touchSlop
                        && !recyclerView.canScrollVertically(-1)
                        && refreshView.getState() != RefreshView.STATE.REFRESHING) {
                    pulling = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        float distance = ev.getY() - downY;
        // Release distance for a refresh; e.g. with a slop of 8 px it is 48, so a 40 px pull goes
        // back to NORMAL and a 60 px pull refreshes.
        int threshold = touchSlop * 6;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Updated on every move, so dragging back above the threshold returns the header
                // to PULLING.
                refreshView.setState(distance > threshold ? RefreshView.STATE.RELEASE_TO_REFRESH
                        : RefreshView.STATE.PULLING);
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (distance > threshold) {
                    autoRefresh();
                } else {
                    refreshView.setState(RefreshView.STATE.NORMAL);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                refreshView.setState(RefreshView.STATE.NORMAL);
                return true;
            default:
                return true;
        }
    }

    /** Shows the header refreshing and tells the listener. */
    public void autoRefresh() {
        refreshView.setState(RefreshView.STATE.REFRESHING);
        // Resets the footer, so one left at NO_MORE can load again after the refresh.
        loadMoreView.setState(LoadMoreView.STATE.NORMAL);
        if (listener != null) {
            listener.onRefresh(this, refreshView);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    public RefreshView getRefreshView() {
        return refreshView;
    }

    /** With null the list has no header: the current one is hidden and pulling down is off. */
    public void setRefreshView(RefreshView view) {
        // The old header stays in the field, so getRefreshView and the REFRESHING checks still use
        // it.
        if (view == null) {
            refreshView.setVisibility(GONE);
            canOverTop = false;
            return;
        }
        int index = indexOfChild(refreshView);
        removeView(refreshView);
        refreshView = view;
        refreshView.setState(RefreshView.STATE.NORMAL);
        // The new header takes the old one's place; Math.max puts it first when the old one was
        // not a child.
        addView(refreshView, Math.max(index, 0),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLoadRefreshListener(OnLoadRefreshListener listener) {
        this.listener = listener;
        loadMoreView.setVisibility(listener != null ? VISIBLE : GONE);
    }

    /** With true, the footer hides instead of showing "no more". */
    public void setNoMoreHideWhenNoMoreData(boolean hide) {
        loadMoreView.setHideWhenNoMore(hide);
    }

    public void setCanOverTop(boolean canOverTop) {
        this.canOverTop = canOverTop;
    }

    public void setCanOverBottom(boolean canOverBottom) {
        this.canOverBottom = canOverBottom;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // A PullRefreshAdapter becomes the listener; any other adapter leaves the current listener
        // in place.
        if (adapter instanceof PullRefreshAdapter) {
            setLoadRefreshListener((PullRefreshAdapter) adapter);
        }
    }
}
