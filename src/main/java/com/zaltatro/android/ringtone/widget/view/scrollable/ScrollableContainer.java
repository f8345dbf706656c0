package com.zaltatro.android.ringtone.widget.view.scrollable;

import android.view.View;

/**
 * A page inside a KGScrollableLayout: hands out the view whose scroll position decides whether
 * the header may scroll back in.
 */
public interface ScrollableContainer {
    View getScrollableView();
}
