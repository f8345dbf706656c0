/*
 * Listener for a single download: it is told when the download starts, of its byte progress, of
 * the finished file and its URL, of an error with a message, or of a cancel.
 */
package com.zaltatro.android.ringtone.http.download;

import java.io.File;

public interface DownloadCallback {

  public void onStart();

  public void onProgress(long total, long current);

  public void onSuccess(File file, String url);

  public void onError(Exception e, String message);

  public void onCancel();
}
