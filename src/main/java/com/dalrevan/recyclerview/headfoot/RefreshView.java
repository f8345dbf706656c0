/*
 * Header view for a pull-to-refresh list that shows one centered grey line for the pull state set
 * through setState. The view is GONE in NORMAL and visible in the three other states. textView is
 * protected so subclasses can reach it.
 */
package com.dalrevan.recyclerview.headfoot;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header of a pull-to-refresh list: one line that tells the pull state. NORMAL hides it.
 */
public class RefreshView extends LinearLayout {

    public enum STATE {
        NORMAL, PULLING, RELEASE_TO_REFRESH, REFRESHING
    }

    private STATE state = STATE.NORMAL;
    protected final TextView textView;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(0xFF999999);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Runs the NORMAL branch once, so the header starts GONE with empty text.
        setState(STATE.NORMAL);
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
        switch (state) {
            case PULLING:
                textView.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                textView.setText("释放刷新");
                break;
            case REFRESHING:
                textView.setText("正在刷新...");
                break;
            // NORMAL lands here; its empty text is never seen because the view is made GONE just
            // below.
            default:
                textView.setText("");
                break;
        }
        setVisibility(state == STATE.NORMAL ? GONE : VISIBLE);
    }
}
