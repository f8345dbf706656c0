/*
 * Bound service that only logs its bind and destroy events; each onBind hands the client a new
 * binder with no methods, so binding exposes no calls.
 */
package com.zaltatro.android.ringtone.vshow.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

public class AssistService extends Service {

	public AssistService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logDebugTagged("AssistService", "AssistService: onBind()");
		return new AssistBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logDebugTagged("AssistService", "AssistService: onDestroy()");
	}


	public class AssistBinder extends Binder {

	}


}
