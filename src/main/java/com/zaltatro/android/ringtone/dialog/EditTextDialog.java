/*
 * A single-line text input dialog with its own title, an edit field, a cancel button and a confirm
 * button. The constructor builds everything; cancel always dismisses, while confirm does nothing
 * until the caller supplies a listener through setSureClickListener. A text watcher clears the
 * field when its whole content is a single space or a single newline. Callers read the result with
 * getInputText and may prefill it with setInputText, which moves the cursor to the end.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class EditTextDialog extends Dialog {

    protected TextView titleView = null;
    protected EditText editText = null;
    private TextView cancelView;
    private TextView sureView;

    public EditTextDialog(Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.edittext_dialog);
        titleView = (TextView) findViewById(R.id.title);
        editText = (EditText) findViewById(R.id.edit_text);
        cancelView = (TextView) findViewById(R.id.cancelTxt);
        sureView = (TextView) findViewById(R.id.sureTxt);
        editText.setSaveEnabled(true);
        // setSaveFromParentEnabled exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            editText.setSaveFromParentEnabled(true);
        }
        this.setCanceledOnTouchOutside(true);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                // Only a field whose entire content is one space or one newline is cleared.
                // setText("") fires this watcher again with empty text, which matches neither
                // case, so it does not loop.
                if (val.equals(" ") || (s.length() == 1 && s.charAt(0) == '\n')) {
                    editText.setText("");
                }
            }
        });
        cancelView.setOnClickListener(dismissListener);
    }

    /**
     * Without this call the confirm button has no listener and taps on it do nothing.
     */
    public void setSureClickListener(View.OnClickListener listener) {
        sureView.setOnClickListener(listener);
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor attaches it to the cancel button.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setInputText(String value) {
        editText.setText(value);
        // The cursor is moved to the end only when the value is non-empty, so setSelection never
        // gets a position beyond the text.
        if (value != null && value.length() > 0) {
            if (!TextUtils.isEmpty(editText.getText())) {
                editText.setSelection(value.length());
            }
        }
    }

    public void setInputHint(String value) {
        editText.setHint(value);
    }

    /**
     * The window title feature is turned off in the constructor, so the title is written into the
     * layout's own title view instead.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

}
