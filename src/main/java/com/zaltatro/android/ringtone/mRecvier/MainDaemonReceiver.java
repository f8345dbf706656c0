/*
 * Receives broadcasts but does nothing with them: its constructor and onReceive are empty.
 */
package com.zaltatro.android.ringtone.mRecvier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainDaemonReceiver extends BroadcastReceiver
{

	public MainDaemonReceiver()
	{
	}

	public void onReceive(Context context, Intent intent)
	{
	}



}
