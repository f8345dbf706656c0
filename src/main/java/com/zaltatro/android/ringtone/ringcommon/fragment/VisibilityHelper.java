package com.zaltatro.android.ringtone.ringcommon.fragment;

import android.support.v4.app.Fragment;

/**
 * Tracks whether a fragment is really shown to the user: resumed, hinted visible (in a pager) and
 * not hidden. The callback hears each change; the enabled flag stays on while a show is pending
 * for a fragment whose view is not created yet.
 */
public class VisibilityHelper {

    public interface VisibilityCallback {
        boolean isVisibilityEnabled();

        void setVisibilityEnabled(boolean enabled);

        /**
         * Sets the hint on the fragment itself without telling the helper again.
         */
        void applyUserVisibleHint(boolean isVisibleToUser);

        void onVisibilityChanged(boolean visible, boolean first);
    }

    private final Fragment fragment;
    private final VisibilityCallback callback;
    private boolean enabled;
    private boolean active;
    private boolean shownOnce;

    public VisibilityHelper(Fragment fragment, VisibilityCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void onActivityCreated() {
        if (fragment.getUserVisibleHint()) {
            if (fragment.isResumed()) {
                dispatch(true);
            } else {
                callback.setVisibilityEnabled(true);
            }
        }
    }

    public void onResume() {
        if (!active && fragment.getUserVisibleHint() && !fragment.isHidden()) {
            dispatch(true);
        }
    }

    public void onPause() {
        if (active) {
            dispatch(false);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!fragment.isResumed()) {
            callback.setVisibilityEnabled(isVisibleToUser);
            return;
        }
        if (isVisibleToUser != active) {
            dispatch(isVisibleToUser);
        }
    }

    private void dispatch(boolean visible) {
        active = visible;
        callback.setVisibilityEnabled(false);
        boolean first = visible && !shownOnce;
        if (visible) {
            shownOnce = true;
        }
        callback.onVisibilityChanged(visible, first);
    }

    public boolean isVisibilityEnabled() {
        return enabled;
    }

    public void setVisibilityEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 当前是否对用户可见
     */
    public boolean isActive() {
        return active;
    }
}
