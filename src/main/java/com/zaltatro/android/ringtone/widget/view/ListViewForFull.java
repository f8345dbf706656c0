/*
 * A ListView measured to the full height of all its rows, so inside another scrolling container it
 * has no hidden rows of its own to scroll to.
 */
package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForFull extends ListView {

    public ListViewForFull(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 展开全部内容，自身不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
        // bits hold the mode. AT_MOST with this size lets the rows decide the height, whatever the
        // parent offered.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
