/*
 * Displays a progress bar with a percentage label and a count label while a file is read,
 * refreshed through updateProgress. Outside touches are ignored and the back key is consumed, so
 * the dialog stays open until code dismisses it.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class ReadFileDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView progressText, secondaryProgressText;

	public ReadFileDialog(Context context) {
		super(context, R.style.dialogStyle);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.ringtone_readfile);
		progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		progressText = (TextView) findViewById(R.id.Progress);
		secondaryProgressText = (TextView) findViewById(R.id.SecondaryProgress);
		setCanceledOnTouchOutside(false);
		// Starts both labels at 0 so they show a value before the first real update.
		updateProgress(0);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The percent label prints the raw value, so it is a true percentage only when the bar's max
	 * is 100; with that max, 42 shows "42%" and "42/100".
	 */
	public void updateProgress(int progress) {
		progressBar.setProgress(progress);
		progressText.setText(progress + "%");
		secondaryProgressText.setText(progress + "/"
				+ progressBar.getMax());
	}
}
