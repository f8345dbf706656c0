package com.zaltatro.android.ringtone.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery that the wheel pickers scroll vertically through their items; its LayoutParams are the
 * gallery's.
 */
@SuppressWarnings("deprecation")
public class TosGallery extends Gallery {
    public TosGallery(Context context) {
        super(context);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
