/*
 * Builds a two-button exit/cancel prompt whose setters return the dialog itself, so callers can
 * chain text and listener setup after construction. The constructor applies the dialog style and
 * inflates the layout through initViews. Both buttons route to the single onClick, which picks a
 * listener by the clicked view's id. The dialog never dismisses itself on a click, so callers
 * close it inside their listener. Touches outside are ignored, but the back key still cancels
 * without calling either listener.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class LogoutDialog extends Dialog implements View.OnClickListener {
     private Button cancelButton;
     private Button exitButton;
    private Context context;
     private TextView messageText;
     private TextView subTitleText;
     private CheckBox checkBox;
     private LogoutDialog.CancelListener cancelListener;
     private LogoutDialog.ExitListener exitListener;
     private TextView titleText;

    public LogoutDialog(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        this.initViews();
    }

    public LogoutDialog setExitListener(LogoutDialog.ExitListener exitListener) {
        this.exitListener = exitListener;
        return this;
    }

    public LogoutDialog setCancelListener(LogoutDialog.CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public LogoutDialog setTitle(String title) {
        this.titleText.setText(title);
        return this;
    }

    /**
     * Reveals the subtitle view as well as setting its text; no setter hides it again.
     */
    public LogoutDialog setSubTitle(String title) {
        this.subTitleText.setVisibility(View.VISIBLE);
        this.subTitleText.setText(title);
        return this;
    }

    public LogoutDialog setCancelText(String text) {
        this.cancelButton.setText(text);
        return this;
    }

    public LogoutDialog setExitText(String text) {
        this.exitButton.setText(text);
        return this;
    }

    public LogoutDialog setMessage(String msg) {
        this.messageText.setText(msg);
        return this;
    }


    /**
     * Removes the cancel button from layout entirely (GONE, not INVISIBLE), so the other button
     * can take its space and the cancel listener can no longer fire.
     */
    public LogoutDialog hideCancelButton() {
        this.cancelButton.setVisibility(View.GONE);
        return this;
    }

    /**
     * Must run before any setter, since every setter dereferences the views found here; calling it
     * from the constructor guarantees that order.
     */
    private void initViews() {
        this.setContentView(R.layout.dialog_logout);
        this.cancelButton = findViewById(R.id.bt_logout_dailog_cancle);
        this.exitButton = findViewById(R.id.bt_logout_dailog_exit);
        this.messageText = findViewById(R.id.tv_title_msg);
        this.checkBox = findViewById(R.id.check);

        this.cancelButton.setOnClickListener(this);
        this.exitButton.setOnClickListener(this);
        this.titleText = findViewById(R.id.tv_logoutdialog_title);
        this.subTitleText = findViewById(R.id.tv_sub_title_msg);
        this.setCanceledOnTouchOutside(false);
        this.titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogoutDialog.this.titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    public void setTitleGravity(int gravity) {
        if (this.titleText != null) {
            this.titleText.setGravity(gravity);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id because this one object is the click listener of both buttons; a
        // null listener makes the click a no-op and the dialog stays open.
        switch(v.getId()) {
            case R.id.bt_logout_dailog_cancle:
                if (this.cancelListener != null) {
                    this.cancelListener.onCancel();
                }
                break;
            case R.id.bt_logout_dailog_exit:
                if (this.exitListener != null) {
                    this.exitListener.onExit();
                }
        }

    }

    public interface CancelListener {
        void onCancel();
    }

    public interface ExitListener {
        void onExit();
    }
}
