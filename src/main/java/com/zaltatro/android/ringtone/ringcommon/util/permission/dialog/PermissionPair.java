/*
 * Abstract row view that pairs a permission label with a state icon. Subclasses supply the label,
 * a step number, a type id and a live granted check. Every constructor inflates the row layout.
 * refreshStateIcon shows a spinning loading icon until the permission is granted, while
 * refreshResultIcon and onStateChanged settle on either a correct icon or a remind icon.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.R;

public abstract class PermissionPair extends LinearLayout {

    private TextView nameView;
    private ImageView stateView;
    private OnClickListener clickListener;

    public PermissionPair(Context context) {
        super(context);
        initView();
    }

    public PermissionPair(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public PermissionPair(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public abstract int getStep();


    public abstract int getTypeId();

    @NonNull
    abstract String getPermissionName();

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // 不要指定root参数(传null即可)，因为论视图inflate多少次，使用root指定的root对象作为parent时，总是返回传递的root对象
        View v = inflater.inflate(R.layout.layout_permission_pair, null, false);
        // The inflated row becomes a child of this LinearLayout, so the following findViewById
        // calls search inside it.
        addView(v);
        nameView = (TextView) findViewById(R.id.name);
        // This runs during the superclass constructor, so an override must not rely on its own
        // instance fields, which still hold default values here.
        nameView.setText(getPermissionName());
        stateView = (ImageView) findViewById(R.id.iv_state);
        View btn = findViewById(R.id.btn_permission);
        // The row's own button is hidden for every row built by this class.
        btn.setVisibility(GONE);
    }

    public abstract boolean getResult();

    public void refreshStateIcon() {
        // Clearing first stops any running spin, so the correct icon is never left rotating.
        stateView.clearAnimation();
        if (!getResult()) {
            stateView.setImageResource(R.drawable.popup_icon_loading);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
            stateView.startAnimation(animation);
        } else {
            stateView.setImageResource(R.drawable.popup_icon_correct);
        }
    }

    public void refreshResultIcon() {
        stateView.clearAnimation();
        if (getResult()) {
            stateView.setImageResource(R.drawable.popup_icon_correct);
        } else {
            stateView.setImageResource(R.drawable.popup_icon_remind);
        }
    }

    /**
     * isPass is not used; the icon follows getResult instead.
     */
    public void onStateChanged(boolean isPass) {
        refreshResultIcon();
    }

    public void setOnClickPermissionListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
