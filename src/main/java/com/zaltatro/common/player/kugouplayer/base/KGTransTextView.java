/*
 * A TextView that dims itself while pressed, focused or selected. Each drawable-state change picks
 * pressedAlpha or normalAlpha and applies it as the whole view's alpha, unless the effect has been
 * switched off.
 */
package com.zaltatro.common.player.kugouplayer.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class KGTransTextView extends TextView {


    /**
     * The setters only store values, so neither alpha is applied until the next drawable-state
     * change.
     */
    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;
    /**
     * When false, drawableStateChanged leaves alpha untouched, so the view keeps whatever alpha it
     * last had.
     */
    private boolean mEnableTrans = true;

    public KGTransTextView(Context context) {
        super(context);
    }

    public KGTransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTransTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置非选中下背景透明
     *
     * @param normalAlpha
     */
    public void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
    }

    /**
     * 设置选中状态下背景透明 pressed状态
     *
     * @param pressedAlpha
     */
    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    /**
     * 设置是否启动透明度选择器
     *
     * @param enableTrans
     */
    public void setEnableTrans(boolean enableTrans) {
        mEnableTrans = enableTrans;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mEnableTrans) {
            // Any one of the three states counts as active. For example, a view that is selected
            // but not pressed still gets 0.3 with the defaults.
            this.setAlpha(isPressed() || isFocused() || isSelected() ? pressedAlpha : normalAlpha);
        }
    }
}
