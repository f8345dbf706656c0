/*
 * Background service that, each time it is started, sends the statistics entries saved in a local
 * log file. The HandlerThread created in onCreate owns the looper of StatisticHandler, so reading
 * and parsing the file run off the main thread; onStart only posts message 257 and the handler
 * does the work.
 */
package com.zaltatro.android.ringtone.statistic;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.history.StatisticSaveThread;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.StatisticLog;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.io.File;

public class StatisticService extends Service {

	protected HandlerThread thread;
	protected StatisticHandler handler;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("statistic thread");
		thread.start();
		handler = new StatisticHandler(thread.getLooper());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		/**每次启动都触发一次检查并发送本地保存的统计日志*/
			handler.removeMessages(257);
			// With the pending message removed just above, at most one run waits in the queue, so
			// repeated starts collapse into one.
			handler.sendEmptyMessage(257);
	}
	
	public class StatisticHandler extends Handler {

		public StatisticHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// With no network the run is skipped and the file stays for a later start.
			if(!ToolUtils.isNetworkAvailable(StatisticService.this)) {
				return;
			}
			
			sendStatisticFiles();
		}
		
		
		private void sendStatisticFiles() {
			File statisticFile = new File(StoragePaths.STATISTIC_LOG_FILE);
			if(null != statisticFile && statisticFile.exists()) {
				try {
					Logger.logDebugTagged("KGStatistic", "ReadStatisticFileToSend");
					
					String text  = ToolUtils.readFileToString(statisticFile.getAbsolutePath());
					// An empty file is left in place and nothing is sent.
					if(null != text && !TextUtils.isEmpty(text)) {
						/**解析日志后删除文件, 再逐条发送*/
						StatisticLog log = HttpRequestHelper.fromJson(text, StatisticLog.class);
						// Deletion follows a parse that returned, so a parse that throws keeps the
						// file for the next run, while a null result deletes it with nothing sent.
						statisticFile.delete();
						if (log != null) {
							// Each list entry is a full report URL and gets its own
							// StatisticSaveThread.
							for (String logStr : log.getList()) {
								StatisticSaveThread statisticSaveThread = new StatisticSaveThread(logStr);
								statisticSaveThread.start();
							}	
						}
					}
					Logger.logDebugTagged("KGStatistic", "ReadStatisticFileToSend successful");
				} catch (Exception e) {
				}
			}
		}
		
	}
	
	
	
}
