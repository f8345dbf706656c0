/*
 * RefreshView whose text is drawn in an opaque grey; the one-argument constructor passes a null
 * attribute set to the two-argument one.
 */
package com.sing.myrecycleview;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrevan.recyclerview.headfoot.RefreshView;

/**
 * The app's refresh header, in the app's text colour.
 */
public class RefreshViewForRing extends RefreshView {
    public RefreshViewForRing(Context context) {
        this(context, null);
    }

    public RefreshViewForRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0xFF888888 is an ARGB value, fully opaque mid-grey.
        textView.setTextColor(0xFF888888);
    }
}
