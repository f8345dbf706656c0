/*
 * Shows or hides itself when ChangeNotifier signals the type it is set to, and listens only while
 * attached to a window.
 */
package com.lanbetec.ktv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lanbetec.ktv.utils.ChangeNotifier;

public class RedDotView extends View {

    /**
     * This is the type reported to ChangeNotifier through getType. It stays 100 until
     * setmRedDotType changes it.
     */
    private int redDotType = 100;

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        ChangeNotifier.getInstance().register(listener);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ChangeNotifier.getInstance().unregister(listener);
        super.onDetachedFromWindow();
    }

    /**
     * The enable and disable callbacks switch between VISIBLE and GONE, so a hidden dot takes no
     * layout space.
     */
    private ChangeNotifier.Listener listener = new ChangeNotifier.Listener() {

        @Override
        public int getType() {
            return redDotType;
        }

        @Override
        public void onEnabled() {
            setVisibility(VISIBLE);
        }

        @Override
        public void onDisabled() {
            setVisibility(GONE);
        }
    };

    /**
     * The listener's getType reads this field on every call rather than holding its own copy.
     */
    public void setmRedDotType(int redDotType) {
        this.redDotType = redDotType;
    }
}
