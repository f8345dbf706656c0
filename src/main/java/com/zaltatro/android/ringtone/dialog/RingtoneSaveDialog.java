/*
 * Shows a prompt for naming a ringtone before it is saved, prefilled with the given default name,
 * and returns the chosen name through the Handler passed in. The constructor builds the whole view
 * at once. The same Handler also shows the soft keyboard 500 ms later, so it must be non-null and
 * bound to a thread with a Looper. Confirm sends a message with what 1 and the name as obj, then
 * closes; cancel only closes. A clear icon inside the field shows only while the trimmed text is
 * non-empty, and empties the text when tapped.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.util.ToolUtils;

/**
 * 铃声取名对话框
 *
 */
public class RingtoneSaveDialog extends Dialog {
    /**
     * Belongs to the caller; it receives the result message and also runs the delayed keyboard
     * Runnable.
     */
    private Handler resultHandler;
    private Button confirmButton;
    private Button cancelButton;

    private ImageView clearButton;
    private EditText nameEditText;
    private String defaultName;
    private InputMethodManager inputMethodManager;

    /**
     * Shared by both buttons, which it tells apart by view id; the keyboard is hidden after every
     * path that does not return early.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = resultHandler.obtainMessage();
            switch (v.getId()) {
                case R.id.ringtone_common_dialog_btn_ok: // 确定
                    CharSequence fileName = nameEditText.getEditableText()
                            .toString();
                    // The check uses the untrimmed length, so a name of only spaces is accepted,
                    // while the clear icon treats such text as empty. An empty name shows a toast
                    // and returns, leaving the dialog and keyboard open.
                    if (fileName.length() > 0) {
                        msg.what = 1;
                        // The caller reads the name from obj as a String, with what set to 1.
                        msg.obj = fileName;
                        resultHandler.sendMessage(msg);
                        inputMethodManager.hideSoftInputFromWindow(
                                nameEditText.getWindowToken(), 0);
                        dismiss();
                    } else {
                        ToolUtils.showToast(getContext(), getContext().getString(R.string.set_music_filename));
                        return;
                    }
                    break;
                case R.id.ringtone_common_dialog_btn_cancel: // 取消
                    dismiss();
                    break;
            }
            // Reached after a successful confirm or a cancel; the window token comes from the
            // field, so the keyboard closes along with the dialog.
            inputMethodManager.hideSoftInputFromWindow(
                    nameEditText.getWindowToken(), 0);
        }
    };

    /**
     * 输入框右侧清除按钮的监听事件
     */
    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.savedialog_search_view_close:
                    // Empties the field and hides the icon at once, without waiting for the focus
                    // or text listeners.
                    nameEditText.setText("");
                    clearButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public RingtoneSaveDialog(Context context, Handler resultHandler,
                              String defaultName) {
        super(context, R.style.dialogStyle);
        this.resultHandler = resultHandler;
        this.defaultName = defaultName;
        getContext();
        // Used to show the keyboard after the delay and to hide it when a button closes the
        // dialog.
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
    }

    private void initView() {
        setContentView(R.layout.ringtone_savedialog);
        confirmButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_ok);
        cancelButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_cancel);
        clearButton = (ImageView) findViewById(R.id.savedialog_search_view_close);
        clearButton.setOnClickListener(clearListener);
        confirmButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);
        nameEditText = (EditText) findViewById(R.id.search_view_mEditText);
        // Lets the field keep its typed text when view state is saved and restored.
        nameEditText.setSaveEnabled(true);
        // setSaveFromParentEnabled exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            nameEditText.setSaveFromParentEnabled(true);
        }
        // 设置输入框监听，为清除按钮显示/隐藏 准备
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Example: text of two spaces trims to length 0 and hides the icon; "a" shows it.
                if (nameEditText.getText().toString().trim().length() < 1) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // 设置输入框监听，为清除按钮显示/隐藏 准备
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String testStr = nameEditText.getText().toString().trim();
                // The icon shows only when the field has focus and non-blank text; losing focus
                // always hides it.
                if (hasFocus && testStr.length() >= 1) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // Set after the watcher is attached, so the default name already decides whether the clear
        // icon is shown.
        nameEditText.setText(defaultName);
        nameEditText.requestFocus();
        // 延时500毫秒弹出键盘
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(nameEditText, 0);
            }
        }, 500);

        setCancelable(true);
        // Back or an outside tap closes the dialog without sending any message to the Handler.
        setCanceledOnTouchOutside(true);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
}
