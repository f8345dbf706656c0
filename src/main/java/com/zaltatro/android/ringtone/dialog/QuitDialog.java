/*
 * Shows a confirmation dialog whose prompt and two button labels come from the caller, with
 * actions attached later through setOkClickListener and setCancelClickListener. Neither button
 * dismisses the dialog on its own, so the supplied listeners must do that.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class QuitDialog extends Dialog {

	private Button okButton;
	private Button cancelButton;

	public QuitDialog(Context context, String content, String okString,
			String cancelString) {
		super(context, R.style.dialogStyle);
		initView(content, okString, cancelString);
	}

	/**
	 * Runs from the constructor, so both buttons already exist when either setter is called.
	 */
	void initView(String content, String okString, String cancelString) {
		setContentView(R.layout.quit_dialog_layout);
		TextView promoteText = (TextView) findViewById(R.id.promote_text);
		promoteText.setText(content);
		cancelButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_cancel);
		okButton = (Button) findViewById(R.id.ringtone_common_dialog_btn_ok);
		cancelButton.setText(cancelString);
		okButton.setText(okString);
	}

	public void setOkClickListener(View.OnClickListener ck) {
		okButton.setOnClickListener(ck);
	}

	public void setCancelClickListener(View.OnClickListener ck) {
		cancelButton.setOnClickListener(ck);
	}
}
