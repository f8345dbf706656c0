/*
 * An ImageView subclass that adds nothing. Its three constructors pass straight to ImageView's, so
 * it can be built in code or inflated from layout XML, with or without a default style.
 */
package com.zaltatro.common.player.kugouplayer.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain ImageView base of the player bar's icons.
 */
@SuppressLint("AppCompatCustomView")
public class KGImageView extends ImageView {

    public KGImageView(Context context) {
        super(context);
    }

    public KGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
