/*
 * Combines a download progress bar and a state button, inflated from one layout, into a single
 * download control. setState stores a ProgressBtnState and updates the button's text, the button's
 * style and the bar's visibility. setProgress reaches the bar only in the two downloading states.
 * Both child widths are fixed once during construction by measuring a sample text.
 */
package com.zaltatro.android.ringtone.ringcommon.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.helper.DeviceUtil;

/**
 * 下载Button
 */
public class DownloadProgressButton extends RelativeLayout {
    protected DownloadProgressBar progressBar;
    protected ProgressStateButton stateButton;
    /**
     * Null until setState is first called, so progress is ignored until then.
     */
    protected ProgressBtnState state;

    public DownloadProgressButton(Context context) {
        super(context);
        initViews();
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setProgress(int progress) {
        // Progress that arrives outside the two downloading states is dropped, not stored. On
        // re-entering a downloading state, the bar shows whatever value it last held.
        if (state == ProgressBtnState.FILE_DOWNLOAD_STATE_DOWNLOADING
                || state == ProgressBtnState.FILE_DOWNLOAD_SONG_STATE_DOWNLOADING) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * A null state is ignored, so updateView never has to deal with null.
     */
    public void setState(ProgressBtnState state) {
        if (state == null) {
            return;
        }
        this.state = state;
        updateView();
    }
    public ProgressBtnState getState() {
        return state;
    }

    private void updateView() {
        stateButton.setText(state.getTitle());
        // The bar is visible in both downloading states and gone in every other state.
        progressBar.setVisibility((state == ProgressBtnState.FILE_DOWNLOAD_STATE_DOWNLOADING
                || state == ProgressBtnState.FILE_DOWNLOAD_SONG_STATE_DOWNLOADING)
                ? VISIBLE :GONE);
        // Only the file downloading state selects DOWNLOAD_PROGRESS. The song downloading state
        // falls to the default case and gets NORMAL, while its bar stays visible.
        switch (state) {
            case FILE_DOWNLOAD_STATE_DOWNLOADING:
                stateButton.setButtonState(ProgressStateButton.ButtonState.DOWNLOAD_PROGRESS);
                break;
            case FILE_LIVE_STATE_DISABLE:
                stateButton.setButtonState(ProgressStateButton.ButtonState.DISABLE);
                break;
            case FILE_LIVE_STATE_NORMA_SUCCEEDED:
                stateButton.setButtonState(ProgressStateButton.ButtonState.COMPLETE);
                break;
            // Unlike the other completed states, the song state also calls applyCompleteStyle on
            // top of COMPLETE.
            case FILE_DOWNLOAD_SONG_STATE_SUCCEEDED:
                stateButton.setButtonState(ProgressStateButton.ButtonState.COMPLETE);
                stateButton.applyCompleteStyle();
                break;
            case FILE_DOWNLOAD_CATE_STATE_SUCCEEDED:
                stateButton.setButtonState(ProgressStateButton.ButtonState.COMPLETE);
                break;
            default:
                stateButton.setButtonState(ProgressStateButton.ButtonState.NORMAL);
                break;
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.com_download_button_layout, this, true);
        progressBar = (DownloadProgressBar) findViewById(R.id.ktv_skin_download_progress_bar);
        stateButton = (ProgressStateButton) findViewById(R.id.ktv_skin_state_button);
        // Must run after inflation, because it uses both child views and the button's text paint.
        adjustButtonWidth();
    }

    private void adjustButtonWidth(){
        int w = measureTextWidth(getContext(),stateButton);
        // Both views get the same width, so the bar spans exactly the button's width.
        progressBar.getLayoutParams().width = w;
        stateButton.getLayoutParams().width = w;
    }

    public ProgressStateButton getSkinStateButton() {
        return stateButton;
    }

    public static int measureTextWidth(Context context, TextView tp) {
        Rect rect = new Rect();
        // Width comes from this fixed sample string, not from the current state title, so it stays
        // the same when the title changes.
        String text = "继续下载";
        tp.getPaint().getTextBounds(text, 0, text.length(), rect);
        // Returns the width of the text's bounding box in pixels plus 6dp, converted to pixels by
        // DeviceUtil.dpToPx.
        return rect.width() + DeviceUtil.dpToPx(context,6.0F);
    }
}
