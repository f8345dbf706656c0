/*
 * Tab item for the main screen that holds a 24 dp Lottie animation and a text label in a
 * LinearLayout, both built in code from KG_MainTab attributes. setChecked plays the animation and
 * applies the checked text colour on selection. On deselection it cancels and rewinds the
 * animation and applies the unchecked colour. It acts only when the state actually changes.
 */
package com.zaltatro.android.ringtone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.FixLottieAnimationView;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.ScreenUtils;

/**
 * 主界面tab标签控件<br>
 * 封装TextView作为TAB标签<br>
 * 设置选中状态和未选中状态下tab的文字颜色
 */
public class MainTabview extends LinearLayout {
    TextView textView;
    FixLottieAnimationView animationView;
    int checkedColor;
    int uncheckedColor;
    boolean checked;
    public MainTabview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        float density = getResources().getDisplayMetrics().density;
        // KG_MainTab属性按下标读取
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.KG_MainTab, defStyleAttr, 0);
        
        // If animation setup throws, the error is printed and the label is still created.
        // setChecked has its own catch for any later failure from the animation.
        try {
            animationView = new FixLottieAnimationView(getContext());
            // Index 5 is read as the animation's asset name and index 6 as its loop flag, which
            // defaults to no loop.
            animationView.setAnimation(a.getString(5));
            animationView.loop(a.getBoolean(6,false));
            addView(animationView, new LayoutParams(ScreenUtils
                    .dpToPx(getContext(), 24f), ScreenUtils.dpToPx(getContext(),
                            24f)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        textView = new TextView(context);
        addView(textView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        // Index 0 is the label, 1 the text size, and 2 and 3 the checked and unchecked colours.
        // Missing colours fall back to the TextView's current text colour.
        textView.setText(a.getText(0));
        checkedColor = a.getColor(2,textView.getCurrentTextColor());
        uncheckedColor = a.getColor(3, textView.getCurrentTextColor());
        textView.setTextColor(uncheckedColor);
        // The size is applied in pixels. Without the attribute it is 15 dp scaled by density, for
        // example 45 px at density 3.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(1, 15 * density));
    }

    public void setChecked(boolean checked) {
        // Repeated calls with the same state do nothing, so a selected tab does not replay its
        // animation.
        if (this.checked != checked) {
            try {
                if (checked) {
                    // Replay is skipped when the animation already sits at its end, progress 1.
                    if (animationView.getProgress() != 1f) {
                        animationView.playAnimation();
                    }
                    textView.setTextColor(checkedColor);
                } else {
                    animationView.cancelAnimation();
                    animationView.setProgress(0f);
                    textView.setTextColor(uncheckedColor);
                }
                // Set only after the view updates succeed. If they throw, checked keeps its old
                // value and the next call retries.
                this.checked = checked;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setText(String text){
        textView.setText(text);
    }
}
