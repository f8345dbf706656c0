/*
 * Frame that shows one of three prompts (no network, service error, empty data) and reports taps
 * on them to a single listener. Each show method makes the frame visible, resolves its prompt view
 * once (an existing child with the matching id, otherwise a freshly inflated layout) and swaps it
 * in as the only child. onClick uses whichever prompt is the first child to decide whether to hide
 * the frame and forward the tap.
 */
package com.lanbetec.ktv.view.prompt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanbetec.ktv.R;
import com.lanbetec.ktv.utils.CommonUtils;

public class IPromptLayout extends FrameLayout implements View.OnClickListener {

    private View serviceView;
    private View networkView;
    private View emptyDataView;

    protected OnClickListener clickListener;
    private boolean emptyClicked;

    public IPromptLayout(Context context) {
        this(context, null);
    }

    public IPromptLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IPromptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gives the frame a default id only when the layout or caller did not assign one.
        if (getId() == View.NO_ID)
            setId(R.id.template_prompt);
        // Starts hidden; only the show methods make it visible.
        setVisibility(View.GONE);
    }

    public void showNetworkPrompt() {
        setVisibility(VISIBLE);
        if (networkView == null) {
            networkView = findViewById(R.id.template_prompt_netWork);
            if (networkView == null) {
                networkView = View.inflate(getContext(),
                        R.layout.prompt_network, null);
                TextView tv = (TextView) networkView
                        .findViewById(R.id.template_prompt_refresh);
                tv.setText("无网络连接，点击屏幕重试");
                networkView.setOnClickListener(this);
            } else {
                networkView.setOnClickListener(this);
            }
        }
        // The swap happens only when the view is not attached yet, so repeated calls keep the
        // current child; removeAllViews leaves this prompt as child 0, which onClick relies on.
        if (networkView.getParent() == null) {
            removeAllViews();
            addView(networkView);
        }
    }

    public void showServicePrompt() {
        setVisibility(VISIBLE);
        if (serviceView == null) {
            serviceView = findViewById(R.id.template_prompt_service);
            if (serviceView == null) {
                // Service errors reuse the network layout and differ only in the text set below.
                serviceView = View.inflate(getContext(),
                        R.layout.prompt_network, null);
                TextView tv = (TextView) serviceView
                        .findViewById(R.id.template_prompt_refresh);
                tv.setText("网络异常，点击屏幕重试");
                serviceView.setOnClickListener(this);
            } else {
                serviceView.setOnClickListener(this);
            }
        }
        if (serviceView.getParent() == null) {
            removeAllViews();
            addView(serviceView);
        }
    }

    public void showEmptyPrompt() {
        setVisibility(VISIBLE);
        if (emptyDataView == null) {
            emptyDataView = findViewById(R.id.template_prompt_emptyData);
            if (emptyDataView == null) {
                emptyDataView = View.inflate(getContext(),
                        R.layout.prompt_no_data, null);
            }
            emptyDataView.setOnClickListener(this);
        }

        if (emptyDataView.getParent() == null) {
            removeAllViews();
            addView(emptyDataView);
        }
    }

    /**
     * Inflates the empty view early if needed so text can be set before showEmptyPrompt; a null or
     * empty title leaves the layout's text unchanged.
     */
    public void setEmptyDataText(String title) {
        if (emptyDataView == null) {
            emptyDataView = View.inflate(getContext(), R.layout.prompt_no_data, null);
            emptyDataView.setOnClickListener(this);
        }
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView) emptyDataView.findViewById(R.id.prompt_no_data_text);
            textView.setText(title);
        }
    }

    public void setEmptyDrawTop(int drawableId) {
        if (emptyDataView == null) {
            emptyDataView = View.inflate(getContext(), R.layout.prompt_no_data, null);
            emptyDataView.setOnClickListener(this);
        }
        // Zero means no drawable and is ignored; otherwise the drawable sits above the text.
        if (drawableId != 0) {
            TextView textView = (TextView) emptyDataView.findViewById(R.id.prompt_no_data_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && getVisibility() == View.VISIBLE) {
            // Network prompt: the tap is forwarded and the frame hidden only when the network is
            // back, so taps while offline do nothing.
            if (getChildAt(0) == networkView) {
                if (CommonUtils.isNetworkAvailable()) {
                    setVisibility(View.GONE);
                    clickListener.onClick(v);
                }
            } else if (getChildAt(0) == emptyDataView) {
                // Empty prompt: the frame stays visible and only the first tap is forwarded, until
                // resetEmptyClicked clears the flag.
                if (!emptyClicked) {
                    emptyClicked = true;
                    clickListener.onClick(v);
                }
            } else {
                // Any other child, such as the service prompt, hides the frame and forwards each
                // tap.
                setVisibility(View.GONE);
                clickListener.onClick(v);
            }
        }
    }

    public void resetEmptyClicked() {
        emptyClicked = false;
    }

    public void setOnPromptClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setShowErrorText(String text) {
        // Does nothing until showServicePrompt has resolved the service view.
        if (serviceView != null) {
            TextView tv = (TextView) serviceView
                    .findViewById(R.id.template_prompt_refresh);
            tv.setText(text);
        }
    }

    public View getServiceView() {
        return serviceView;
    }

    public View getNetWorkView() {
        return networkView;
    }
}
