/*
 * A modal download progress dialog that the back key and outside touches cannot close. The
 * caller's listener on the cancel view handles leaving, and setProgress updates the bar and both
 * labels.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;

public class DownloadProgressDialog extends Dialog {

	private ProgressBar progressBar;
	private TextView progressPercentText;
	private TextView progressCountText;
	private TextView cancelView;

	public DownloadProgressDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.dialogStyle);
		initViews(listener);
	}

	private void initViews(View.OnClickListener listener)
	{
		setContentView(R.layout.ringtone_compose_readfile);
		progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		progressPercentText = (TextView) findViewById(R.id.Progress);
		progressCountText = (TextView) findViewById(R.id.SecondaryProgress);
		cancelView = (TextView) findViewById(R.id.dialog_cancel);
		setCanceledOnTouchOutside(false);
		// Fills the labels with the 0 state before the first real update.
		setProgress(0);
		//屏蔽返回键
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				// Consuming KEYCODE_BACK blocks the back key; other keys fall through to default
				// handling.
				if( i == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});

		cancelView.setOnClickListener(listener);
	}

	/**
	 * 设置百分比进度
	 * @param progress
	 */
	public void setProgress(int progress)
	{
		// With a bar max of 100, a progress of 40 shows "40%" and "40/100".
		progressBar.setProgress(progress);
		progressPercentText.setText(progress+"%");
		progressCountText.setText(progress+"/"+progressBar.getMax());
	}

}
