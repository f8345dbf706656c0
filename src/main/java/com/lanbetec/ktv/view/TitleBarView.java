/*
 * A title bar built from XML attributes. The constructor creates a left view and a right view,
 * each either an image or single-line text, plus a centred title, but adds none of them. On the
 * first global layout with a nonzero height, onGlobalLayout measures the side views, adds all
 * three as children sized to the bar's height, and unregisters itself. The setters and getters act
 * on those child views, which are created only when attributes are supplied.
 */
package com.lanbetec.ktv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.R;

/**
 * 通用标题栏
 */
public class TitleBarView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private View leftView;
    private View rightView;
    private TextView titleView;

    private int leftPadding;
    private int rightPadding;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attrs, as with the one-argument constructor, none of the child views are created
        // and their fields stay null.
        if (attrs != null) {
            float density = getResources().getDisplayMetrics().density;
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KTV_TitleBar, defStyleAttr, 0);
            // Type 0, which is also the default when the attribute is unset, builds an image from
            // titlebar_left_src. Type 1 builds a single-line text view.
            int leftType = typedArray.getInt(R.styleable.KTV_TitleBar_titlebar_left, 0);
            if (leftType == 0) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageDrawable(typedArray.getDrawable(R.styleable.KTV_TitleBar_titlebar_left_src));
                leftView = imageView;
            } else if (leftType == 1) {
                TextView leftTextView = new TextView(context);
                leftTextView.setSingleLine();
                leftTextView.setEllipsize(TextUtils.TruncateAt.END);
                leftTextView.setGravity(Gravity.CENTER);
                leftTextView.setText(typedArray.getText(R.styleable.KTV_TitleBar_titlebar_left_text));
                leftTextView.setTextColor(typedArray.getColor(R.styleable.KTV_TitleBar_titlebar_left_textcolor, leftTextView.getCurrentTextColor()));
                // When no size is given, the text falls back to 15dp converted to pixels with the
                // display density, for example 45px at density 3.0. The title below uses 18dp
                // instead.
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.KTV_TitleBar_titlebar_left_textsize, density * 15.0F));
                leftView = leftTextView;
            }

            int rightType = typedArray.getInt(R.styleable.KTV_TitleBar_titlebar_right, 0);
            if (rightType == 0) {
                ImageView imageView = new ImageView(context);
                // Unlike the left image's CENTER_INSIDE, CENTER does not scale the drawable down,
                // so a large image is cropped to the view.
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageDrawable(typedArray.getDrawable(R.styleable.KTV_TitleBar_titlebar_right_src));
                rightView = imageView;
            } else if (rightType == 1) {
                TextView rightTextView = new TextView(context);
                rightTextView.setSingleLine();
                rightTextView.setEllipsize(TextUtils.TruncateAt.END);
                rightTextView.setGravity(Gravity.CENTER);
                rightTextView.setText(typedArray.getText(R.styleable.KTV_TitleBar_titlebar_right_text));
                rightTextView.setTextColor(typedArray.getColor(R.styleable.KTV_TitleBar_titlebar_right_textcolor, rightTextView.getCurrentTextColor()));
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.KTV_TitleBar_titlebar_right_textsize, density * 15.0F));
                rightView = rightTextView;
            }

            titleView = new TextView(context);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(typedArray.getText(R.styleable.KTV_TitleBar_titlebar_title_text));
            titleView.setTextColor(typedArray.getColor(R.styleable.KTV_TitleBar_titlebar_title_textcolor, titleView.getCurrentTextColor()));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.KTV_TitleBar_titlebar_title_textsize, density * 18.0F));

            leftPadding = typedArray.getDimensionPixelSize(R.styleable.KTV_TitleBar_titlebar_left_padding, 0);
            rightPadding = typedArray.getDimensionPixelSize(R.styleable.KTV_TitleBar_titlebar_left_padding, 0);
            // Recycling ends use of the TypedArray, so every attribute has to be read before this
            // line.
            typedArray.recycle();

            // Fixed ids give callers and RelativeLayout rules a way to refer to these children.
            leftView.setId(R.id.titlebar_left);
            rightView.setId(R.id.titlebar_right);
            titleView.setId(R.id.titlebar_title);

            // Children are added later, in onGlobalLayout, because the bar's height must be known
            // to size them.
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        int height = getHeight();
        // Layout passes that happen before the bar has a height are skipped, and the listener
        // stays registered so it can try again on the next pass.
        if (height == 0) {
            return;
        }
        // The listener is removed before adding views because addView causes further layouts. A
        // second run would try to re-add children that already have this parent.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);

        int width = getWidth();
        // AT_MOST lets each side view take its content width, bounded by the bar's width and
        // height.
        leftView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        rightView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        int leftWidth = leftView.getMeasuredWidth();
        int rightWidth = rightView.getMeasuredWidth();
        // The title uses the wider side's width as both of its margins so its text stays centred
        // across the bar. For example, left 48px and right 120px give 120px margins on both sides.
        int titleMargin = Math.max(leftWidth, rightWidth);
        // With no alignment rule, the left view sits at the parent's top-left, offset only by
        // leftPadding.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(leftWidth, height);
        layoutParams.leftMargin = leftPadding;
        addView(leftView, layoutParams);
        // The title fills the width left after its equal margins and is centred horizontally.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.leftMargin = titleMargin;
        layoutParams.rightMargin = titleMargin;
        addView(titleView, layoutParams);
        layoutParams = new LayoutParams(rightWidth, height);
        // The right view is pinned to the parent's right edge, inset by rightPadding.
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.rightMargin = rightPadding;
        addView(rightView, layoutParams);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightClickListener(OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public View getRightView() {
        return rightView;
    }

    public View getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

}
