/*
 * TextView subclass that adds no behaviour of its own and passes its three constructor forms
 * straight to TextView.
 */
package com.zaltatro.android.ringtone.ringcommon.view.emojicon.emojilib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for texts with emojis; the system font draws them.
 */
public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context) {
        super(context);
    }

    /**
     * This form is the one used when inflating from layout XML.
     */
    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
