/*
 * Downloads a ringtone's file over HTTP into the download directory, either from byte 0 or by
 * resuming from a byte count stored in the database. It reports start, progress, pause, success
 * and failure both to the inherited listener and to the task's own listener. execute stores the
 * task, sets its action to 0 and resets the retry budget, then calls downloadFile when no bytes
 * are stored, or resumeDownload with the stored count as the start offset. Both paths read in 8 KB
 * chunks only while the task's action stays 0, so another thread setting action 1 or 2 ends the
 * loop as a pause or a failure. On a non-IO exception, each path spends one retry and calls
 * resumeDownload, which gives up once retryCount is 0.
 */
package com.zaltatro.android.ringtone.down;

import android.content.Context;

import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 正常模式下载
 * 
 *
 */
public class NormalDownloadExecutor extends BaseDownloader {
	/**
	 * Set by execute and read by both download paths to check the task's action. 0 keeps reading,
	 * 1 ends as a stop, 2 ends with an error and a stop.
	 */
	private DownloadTask task;
	/**
	 * Retry budget shared by both paths. resumeDownload reconnects only while it is above 0, each
	 * non-IO exception lowers it by one, and every chunk read in resumeDownload restores it to 1.
	 */
	private int retryCount = 1;
	private long startTime = System.currentTimeMillis();

	public NormalDownloadExecutor(Context context,
			DownloadCallback downloadCallback) {
		super(context, downloadCallback);
	}

	@Override
	public void execute(DownloadTask mTask) {
		task = mTask;
		task.setAction(0);// 修改任务状态
		// Reset on every call so that a budget used up by an earlier task does not stop this task
		// from retrying.
		retryCount = 1;
		Ringtone ring = task.getRingtone();
		ApmTracker.getInstance().start(ApmEvent.ringDownload, -2L);
		// 获取下载任务的已下载的数
		int size = RingtoneDao.getDownloadSize(context, ring.getId());
		// 如果小于等于0，则重新下载 如果大于0，则断点续传
		if (size <= 0) {
			downloadFile(ring, task);
			Logger.logDebugTagged("normalDownloadExecuter", "size <= 0");
		} else {
			Logger.logDebugTagged("normalDownloadExecuter", "断点续传");
			// A resume writes into the existing partial file, so its saved path is put back on the
			// ring first. For example, with 300000 stored bytes the request asks for bytes=300000-
			// and writes from offset 300000.
			String path = RingtoneDao.getSongPath(context, ring.getId());
			ring.setFilePath(path);
			Logger.logDebugTagged("DownloadService", "continue " + "size "
					+ size);
			// The empty exception is only handed to failure callbacks if resumeDownload gives up
			// before it reads anything.
			resumeDownload(ring, task, size, (int) ring.getSize(),
					new Exception());
		}
	}

	private void downloadFile(final Ringtone ring, final DownloadTask task) {
		if(task!=null && task.getListener()!=null){
			task.getListener().onStart(ring);
		}
		Response response = null;
		int progress = 0;
		int downloadSize = 0;
		long time = 0;
		// Only a starting value for the log line; it is replaced by the response's content length
		// below.
		int size = (int) ring.getSize();
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		Logger.logDebugTagged("DownloadService", ring.getSong() + " " + "download size " + size);
		try {
			// 创建文件夹
			File downLoadFile = new File(StoragePaths.downloadDir);
			if (!downLoadFile.exists() || !downLoadFile.isDirectory()) {
				downLoadFile.mkdirs();
			}
			Logger.logDebugTagged("CURRENT PATH", downLoadFile.getPath());
			// 创建文件
			File file = StorageUtils.buildRingtoneFile(downLoadFile, ring);
			// The absolute path is saved on the ring so that callbacks and a later resume can find
			// this file.
			file.createNewFile();
			ring.setFilePath(file.getAbsolutePath());
			OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
			Request request = new Request.Builder().url(ring.getUrl()).build();
			// newBuilder derives a separate client with 8-second connect and read timeouts,
			// leaving the shared OkHttpUtils client as it was.
			client = client.newBuilder().readTimeout(8000L, TimeUnit.MILLISECONDS)
					.connectTimeout(8000L, TimeUnit.MILLISECONDS).build();
			Call mCall = client.newCall(request);
			response = mCall.execute();
			time = System.currentTimeMillis();
			Logger.logErrorTagged("debug", "connect time : "+ (System.currentTimeMillis()-time) +"ms");
			// contentLength is -1 when the server sends no length. That value falls into the size
			// <= 0 branch, which calls onPause and onFailure on the task's listener only and
			// returns before anything is written.
			size = (int) response.body().contentLength();
			Logger.logDebugTagged("DownloadService", ring.getSong() + "  "+ "文件总大小  " + size);
			ring.setSize(size);
			if (size <= 0) {
				task.getListener().onPause(ring, 0, 0);
				task.getListener().onFailure(ring, 0,
						new Exception("获取文件大小小于等于0"));
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
				return;
			}
			// FileOutputStream without append truncates the file, so this path always writes from
			// byte 0.
			fos = new FileOutputStream(file);
			bis = new BufferedInputStream(response.body().byteStream());
			int progress1=0;
			// 创建读取缓存
			byte[] buffer = new byte[8192];
			// System.currentTimeMillis() is nonzero, so only the action check and the read result
			// decide when the loop ends.
			while ((time = System.currentTimeMillis())!=0 && task.getAction() == 0) {
				int length;
				if ((length = bis.read(buffer)) > 0) {
					Logger.logErrorTagged("debug", "read time : "+ (System.currentTimeMillis()-time) +"ms");
					fos.write(buffer, 0, length);
					downloadSize += length;
					Logger.logDebugTagged("Downloader", "progerss : "+ downloadSize);
					// Progress is reported about every 100 KB. For example, with size 1000000, the
					// first report comes at 102400 bytes with 102400*100/1000000 = 10 percent.
					if (downloadSize - progress1 >= 100 * 1024) {
						if (size > 0) {
							int percent = (downloadSize * 100 / size);
							listener.onProgress(ring, percent);
							if(task!=null&& task.getListener()!=null){
							 task.getListener().onProgress(ring, percent);
							}
							progress1=downloadSize;
						}
					}
				} else {
					break;
				}
			}
			if (size > 0) {
				progress = downloadSize * 100 / (size);
			}
			// 判断是否为暂停
			if (task.getAction() == 1) {
				// Action 1 is a pause: the percent and byte count go out so that a later resume
				// can restart there. A loop that ended because the stream was exhausted, with
				// action still 0, falls through to success.
				listener.onPause(ring, progress, downloadSize);
				if(task!=null&& task.getListener()!=null){
					 task.getListener().onPause(ring, progress, downloadSize);
				}
				Logger.logDebugTagged("test","DownloadTask.ACTION_PAUSE");
			} else if (task.getAction() != 2) {
				// 完成之后进行赋值
				Logger.logDebugTagged("test","onFinish");
				listener.onSuccess(ring, downloadSize);
				if(task!=null&& task.getListener()!=null){
					 task.getListener().onSuccess(ring, downloadSize);
				}
			}

			/*
			 * 根据不同状态进行相应操作
			 */
			 if(task.getAction()==2){
				 // Action 2 is reported as both a failure and a pause, so the byte count still
				 // reaches the listeners.
				 listener.onFailure(ring, 0, new Exception(""));
				 Logger.logDebugTagged("down","连接超时，停止x");
				 listener.onPause(ring, progress, downloadSize);
				 if(task!=null&&task.getListener()!=null){
					 task.getListener().onPause(ring, progress, downloadSize);
					 task.getListener().onFailure(ring, progress1, new Exception(""));
				 }
			 }
		} catch (FileNotFoundException e) {
			// The file could not be opened for writing. Only the inherited listener hears about
			// it, and there is no retry.
			listener.onFailure(ring, progress, e);
			// 回调已下载的数量
			listener.onPause(ring, progress, downloadSize);
		} catch (UnknownHostException e) {
			// 重新下载
			if (e.getMessage().indexOf("fs.primary.example") >= 0 || e.getMessage().indexOf("media.partner.example")>=0) { 
				// If the unknown-host message names either of two specific hosts, both host names
				// in the URL are swapped for fallback hosts and the whole download restarts. A
				// second unknown-host error then names the fallback host, so it takes the else
				// branch instead of recursing again.
				ring.setUrl(ring.getUrl().replace("fs.primary.example","fs.fallback.example").replace("media.partner.example","203.0.113.10"));
				downloadFile(ring, task);
			} else {
				listener.onFailure(ring, progress, e);
				// 回调已下载的数量
				listener.onPause(ring, progress, downloadSize);
				
			}
		} catch (IOException e) {
			Logger.logDebugTagged("hzd", "IOEXCEPTION");
			// IO errors, including socket timeouts, are not retried. The task's listener gets the
			// byte count, not a percent.
			listener.onFailure(ring, progress, e);
			// 回调已下载的数量
			listener.onPause(ring, progress, downloadSize);
			if(task!=null && task.getListener()!=null){
				task.getListener().onFailure(ring, downloadSize, e);
			}
		}catch (Exception e) {
			Logger.logDebugTagged("Downloader", "error : "+ e.getMessage());
			Logger.logErrorTagged("debug", "time out: "+ (System.currentTimeMillis()-time) +"ms");
			Logger.logErrorTagged("debug", "download size : "+ (downloadSize-0) );
			// While the task is still running, progress is reported, one retry is spent and the
			// download resumes from the current byte count. Because retryCount starts at 1, this
			// drops it to 0, so that resumeDownload reports failure unless an earlier chunk in
			// resumeDownload had reset it.
			if (task.getAction() == 0) {
				if (size > 0) {
					int percent = downloadSize * 100 / (size);
					listener.onDownloading(ring, percent, downloadSize);
					if(task!=null&& task.getListener()!=null){
						task.getListener().onDownloading(ring, percent, downloadSize);
					}
					
				}
				retryCount--;
				resumeDownload(ring, task, downloadSize, size, e);
				e.printStackTrace();
			} else if(task.getAction() == 1){
				listener.onPause(ring, progress, downloadSize);
				if(task!=null&&task.getListener()!=null){
					task.getListener().onPause(ring, progress, downloadSize);
					retryCount = 1;
				}
				// Inside the pause branch this is true only if the action changed to 2 after the
				// check above.
				if(task.getAction()==2){
					listener.onFailure(ring, 0, e);
					Logger.logDebugTagged("down","连接超时，停止1");
					listener.onPause(ring, progress, downloadSize);
					if(task!=null&&task.getListener()!=null){
						task.getListener().onPause(ring, progress, downloadSize);
						task.getListener().onFailure(ring, downloadSize, new Exception(""));
					}
					
					retryCount = 0;
				}
			}
		} finally {
			// Runs on every exit, including the early return for a size of 0 or less, so both
			// streams are closed whichever branch ended the download.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 断点继续下载
	 */
	private void resumeDownload(final Ringtone ring, 
			final DownloadTask task, int startPos, int size, Exception e) {
			 // With no known total size the method returns without any callback.
			 if (size > 0) {
				Logger.logDebugTagged("DownloadService", " startPos ===" + startPos
						+ "  size ===" + size);
				int i = retryCount;
				// Budget exhausted: the failure percent comes from the start offset. For example,
				// startPos 500000 with size 1000000 gives 50.
				if (i <= 0) {
					listener.onFailure(ring,startPos * 100 / size, e);
					if(task!=null && task.getListener()!=null){
						task.getListener().onFailure(ring,startPos * 100 / size, e);
					}
					Logger.logDebugTagged("Downloader", "retry failed");
				} else {
					// A stop requested before reconnecting ends here, and only the inherited
					// listener is told.
					if(task.getAction()==2){
						listener.onFailure(ring,startPos * 100 / size, e);
						return;
					}
					File downLoadFile = new File(StoragePaths.downloadDir);
					// 查看文件夹是否存在
					if (!downLoadFile.exists() || !downLoadFile.isDirectory()) {
						downLoadFile.mkdirs();
					}
					// The total size is re-read from the ring, so the parameter only gates the
					// checks above.
					size = (int) ring.getSize();
					int progress = 0;
					int downloadSize = startPos;
					if (size > 0) {
						InputStream is = null;
						long time = 0;
						RandomAccessFile raf = null;
						Response response = null;

						// 判断文件是否存在
						if (ring.getFilePath() == null) {
							Logger.logDebugTagged("NormalDownloadExecuter", "ring.getFilePath()=null");
							return;
						} 
						File file = new File(ring.getFilePath());
						// If the partial file is gone, its database record is removed and a full
						// download from byte 0 runs instead.
						if (!file.exists()) {
							RingtoneDao.deleteSongFile(context,ring.getFilePath());
							downloadFile(ring, task);
							return;
						}
						try {
							OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
							client = client.newBuilder().readTimeout(8000L, TimeUnit.MILLISECONDS)
									.connectTimeout(8000L, TimeUnit.MILLISECONDS).build();
							Request.Builder builder = new Request.Builder().url(ring.getUrl());
							if (size != 0) {
								// Always added here, since size is positive at this point. The
								// header asks the server for everything from startPos onward.
								builder.addHeader("Range", "bytes="+ startPos + "-");
							}
							Request request = builder.build();
							Call call = client.newCall(request);
							response = call.execute();
							time = System.currentTimeMillis();
							Logger.logErrorTagged("debug", "connect time : "+ (System.currentTimeMillis()-time) +"ms");
							is = response.body().byteStream();
							// The file is opened in "rwd" mode, so content writes are synchronous.
							// The seek to startPos makes new bytes continue after the partial
							// data.
							byte[] buffer = new byte[8192];
							// 创建文件
							raf = new RandomAccessFile(file, "rwd");
							// 将文件的指针移动到startPos
							raf.seek(startPos);
							int length;
							int progress1 = startPos;
							while ((time = System.currentTimeMillis())!=0&& task.getAction() == 0) {
								// 判断连接是否断开
								if ((length = is.read(buffer)) != -1) {
									Logger.logErrorTagged("debug", "read time : "+ (System.currentTimeMillis()-time) +"ms");
									// Any successful read restores the budget. A retry is
									// therefore abandoned only when a failure follows another
									// failure with no data read in between.
									retryCount = 1;
									raf.write(buffer, 0, length);
									downloadSize += length;
									Logger.logDebugTagged("Downloader", "continue progerss : "+ downloadSize);
									// Because progress1 starts at startPos, the first report comes
									// 100 KB after the resume point, not 100 KB after zero.
									if ((downloadSize > startPos)&& downloadSize - progress1 >= (100 * 1024)) {
										int percent = downloadSize * 100 / size;
										listener.onProgress(ring, percent);
										if(task!=null && task.getListener()!=null){
											task.getListener().onProgress(ring, percent);
										}
										progress1=downloadSize;
									}
								} else {
									break;
								}
							}
							progress = ((size > 0) ? downloadSize* 100 / size : 0);
							// The final path is set again so that pause and success callbacks see
							// it.
							ring.setFilePath(file.getAbsolutePath());
							if (task.getAction() == 1) {
								listener.onPause(ring, progress, downloadSize);
								if(task!=null && task.getListener()!=null){
									task.getListener().onPause(ring, progress, downloadSize);
								}
							} else if (task.getAction() != 2) {
								listener.onSuccess(ring, downloadSize);
								if(task!=null && task.getListener()!=null){
									task.getListener().onSuccess(ring, downloadSize);
								}
							}
							if(task.getAction()==2){
								 Logger.logDebugTagged("down","连接超时，停止2");
								 retryCount=0;
								listener.onFailure(ring, startPos, e);
								 listener.onPause(ring, progress, downloadSize);
								 if(task!=null&& task.getListener()!=null){
									 task.getListener().onPause(ring, progress, downloadSize);
									 task.getListener().onFailure(ring, downloadSize, new Exception(""));
								 }
							 }
						} catch (FileNotFoundException exx) {
							listener.onFailure(ring, progress, exx);
							listener.onPause(ring, progress, downloadSize);
						} catch (UnknownHostException exx) {
							if (exx.getMessage().indexOf("fs.primary.example") >= 0||exx.getMessage().indexOf("media.partner.example")>=0) {
								ring.setUrl(ring.getUrl().replace("fs.primary.example","fs.fallback.example").replace("media.partner.example","203.0.113.10"));
								// Same host swap as in downloadFile, but the download resumes from
								// the bytes already written instead of restarting.
								resumeDownload(ring, task, downloadSize, size, exx);
							} else {
								listener.onFailure(ring, progress, exx);
								listener.onPause(ring, progress, downloadSize);
							}
						} catch (IOException exx) {
							// IO errors end the resume without a retry, and only the inherited
							// listener is told.
							listener.onFailure(ring, progress, exx);
							listener.onPause(ring, progress, downloadSize);
						}catch (Exception e1) {
							Logger.logDebugTagged("Downloader", "error : "+ e1.getMessage());
							Logger.logErrorTagged("debug", "time out: "+ (System.currentTimeMillis()-time) +"ms");
							Logger.logErrorTagged("debug", "download size : "+ (downloadSize-startPos));
							if (task.getAction() == 0) {
								// progress is still 0 here because it is only computed after the
								// loop, so onDownloading reports percent 0 with the real byte
								// count.
								listener.onDownloading(ring, progress, downloadSize);
								if(task!=null&& task.getListener()!=null){
									task.getListener().onDownloading(ring, progress, downloadSize);
								}
								retryCount--;
								// Recursing with the updated downloadSize makes the next attempt
								// request the range after the last written byte.
								resumeDownload(ring, task, downloadSize, size,e1);

							} else  if(task.getAction() == 1){
								listener.onPause(ring, progress, downloadSize);
								if(task!=null && task.getListener()!=null){
									task.getListener().onPause(ring, progress, downloadSize);
								}
								retryCount=1;
							}
							// This is checked after the pause branch and after a nested retry
							// returns, since the action may have become 2 during either.
							if(task.getAction()==2){
								 Logger.logDebugTagged("down","连接超时，停止3");
								 retryCount=0;
								listener.onFailure(ring, startPos, e);
								 listener.onPause(ring, progress, downloadSize);
								 if(task!=null&& task.getListener()!=null){
									 task.getListener().onPause(ring, progress, downloadSize);
									 task.getListener().onFailure(ring, downloadSize, new Exception(""));
								 }
							 }
						} finally {
							// Closes the file and the response stream on every exit from the
							// attempt, including after a nested retry has returned.
							if (raf != null) {
								try {
									raf.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							if (is != null) {
								try {
									is.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				}  
		}
	}
}
