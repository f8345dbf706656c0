/*
 * Downloads a video over OkHttp into a cache file, copies it to its destination and reports each
 * stage to a DownloadCallback. downloadVideo builds the names and calls downloadFile, which
 * resolves the URL through CloudUrlManager before calling doDownload. downloadToPath uses
 * video.url as given. Every path ends at once with onSuccess if the destination already holds a
 * non-empty file. All callers share one singleton, so its call and callback fields always describe
 * the latest download, and starting a new one cancels an earlier executed call.
 */
package com.zaltatro.android.ringtone.http.download;

import android.text.TextUtils;
import android.util.Log;

import com.lanbetec.ktv.utils.FileUtils;
import com.zaltatro.android.ringtone.kgplayback.manager.CloudUrlManager;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

  /**
   * Created lazily by getInstance, so every caller shares the same call and callback fields.
   */
  private static DownloadManager instance = null;
  /**
   * Holds the most recently enqueued request; it is replaced on each doDownload.
   */
  private Call call;
  /**
   * The listener of the latest doDownload. It receives onCancel when a newer download supersedes
   * it.
   */
  private DownloadCallback callback;

  public static DownloadManager getInstance() {
    if (instance == null) {
      instance = new DownloadManager();
    }
    return instance;
  }

  public void downloadVideo(final VideoShow video, String needSaveFileName,
      DownloadCallback listener) {
    Logger.logDebugTagged("DownloadManager", "downLoadFile：" + video.url);
    File demoPath = new File(StoragePaths.VIDEO_CACHE_PATH);

    if (!demoPath.exists()) {
      demoPath.mkdirs();
    }
    // For needSaveFileName "abc", the download is written to "abc.video" in the cache directory
    // and ends up as "abc.mp4" in the video directory.
    String videoName = needSaveFileName + ".video";
    File rootPath = new File(StoragePaths.VIDEO_PATH);

    if (!rootPath.exists()) {
      rootPath.mkdirs();
    }
    String fileName = needSaveFileName + ".mp4";
    downloadFile(video, StoragePaths.VIDEO_CACHE_PATH, videoName, StoragePaths.VIDEO_PATH, fileName,
        listener);
  }


  /**
   * 下载视频到指定目录
   *
   * @param video
   * @param needSaveFilePath 保存的绝对路径
   * @param needSaveFileName 保存的文件名称
   */
  public void downloadToPath(final VideoShow video, String needSaveFilePath,
      String needSaveFileName,
      DownloadCallback listener) {
    Logger.logDebugTagged("DownloadManager", "downLoadFile：" + video.url);
    Log.d("xwt","去电--下载去电视频文件:id,"+video.video_id+";url,"+video.url);
    File demoPath = new File(StoragePaths.CALL_VIDEO_CACHE_PATH);

    if (!demoPath.exists()) {
      demoPath.mkdirs();
    }
    // The temp name drops ".mp4" before adding ".video": "ring.mp4" becomes "ring.video".
    String videoName = needSaveFileName.replace(".mp4", "") + ".video";
    File needSaveFilePathFile = new File(needSaveFilePath);

    if (!needSaveFilePathFile.exists()) {
      needSaveFilePathFile.mkdirs();
    }
    // This check joins the directory and the name by plain string concatenation, so it only
    // matches destFile when needSaveFilePath ends with a separator.
    if(StoragePaths.isFileExist(needSaveFilePathFile+needSaveFileName)){
      Log.d("xwt","去电--存在文件，直接返回："+(needSaveFilePathFile+needSaveFileName));
      listener.onSuccess(new File(needSaveFilePathFile+needSaveFileName), video.url);
    }else{
      String fileUrl=video.url;
      // Unlike downloadFile, this path does not resolve the URL through CloudUrlManager; video.url
      // is downloaded as it is.
      if(TextUtils.isEmpty(fileUrl)){
        if(listener!=null){
          listener.onError(null, "该视频地址无效");
        }
      } else{
        final File tempFile = new File(StoragePaths.CALL_VIDEO_CACHE_PATH, videoName);
        final File destFile = new File(needSaveFilePathFile.getAbsolutePath(), needSaveFileName);
        // A zero-length destination counts as missing and is downloaded again.
        if (destFile.exists() && destFile.length() > 0) {
          if (listener != null) {
            Log.d("xwt","destFile.exists() 返回");
            listener.onSuccess(destFile, video.url);
          }
          return;
        }
        // isExecuted is true once a call has been enqueued, so any earlier download is cancelled,
        // even one that has finished, and its listener receives onCancel.
        if (call != null && call.isExecuted()) {
          Log.d("xwt","清空上一次下载");
          call.cancel();
          call = null;
          callback.onCancel();
        }
        doDownload(fileUrl, tempFile, destFile, listener);
      }
    }
  }

  public void downloadFile(final VideoShow video, String demoPath,
      String fileName, String rootPath, String mp4FileName,
      final DownloadCallback listener) {
    // Falls back to video_url and writes it into the passed video object.
    if (TextUtils.isEmpty(video.url)) {
      video.url = video.video_url;
    }
    // With no client, this returns without calling the listener at all.
    OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
    if (client == null) {
      return;
    }
    String fileUrl = video.url;
    if (!TextUtils.isEmpty(fileUrl)) {
      final File tempFile = new File(demoPath, fileName);
      final File destFile = new File(rootPath, mp4FileName);
      if (destFile.exists() && destFile.length() > 0) {
        if (listener != null) {
          Log.d("xwt","destFile.exists() 返回");
          listener.onSuccess(destFile, video.url);
        }
        return;
      }
      // The earlier download is cancelled before the URL is resolved, so it stays cancelled even
      // if resolution then fails.
      if (call != null && call.isExecuted()) {
        Log.d("xwt","清空上一次下载");
        call.cancel();
        call = null;
        callback.onCancel();
      }
      Log.d("xwt","云存储下载:"+fileUrl);
        // The URL is resolved asynchronously. The resolved URL overwrites video.url before the
        // download starts; a failure reports onError and downloads nothing.
        CloudUrlManager.getInstance()
            .requestUrl(video, new CloudUrlManager.UrlCallback() {
              @Override
              public void onUrlReady(String url) {
                video.url = url;
                doDownload(video.url, tempFile, destFile, listener);
              }

              @Override
              public void onUrlFailed(String vid, int step, String reason) {
                if (listener != null) {
                  listener.onError(null, "获取下载地址失败");
                }
              }
            });
    } else {
      if (listener != null) {
        listener.onError(null, "该视频地址无效");
      }
    }
  }

  private void doDownload(final String fileUrl, final File tempFile, final File destFile,
      final DownloadCallback listener) {
    Log.d("xwt","开始下载"+"fileUrl:"+fileUrl);
    // Checked again because the URL resolved by CloudUrlManager may itself be empty.
    if(TextUtils.isEmpty(fileUrl)){
      if (listener != null) {
        listener.onError(null, "该视频地址无效");
      }
      return;
    }
    OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
    if (client == null) {
      return;
    }
    try {
      // Both shared fields are set before onStart, so a download started from within onStart would
      // cancel this one.
      callback = listener;
      call = client.newCall(new Request.Builder().url(fileUrl).build());
      if (listener != null) {
        listener.onStart();
      }
      call.enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          // OkHttp also reports a cancelled call here, so a superseded listener can receive
          // onError after onCancel.
          Log.e("DownloadManager", e.toString());
          if (listener != null) {
            listener.onError(e, "下载失败");
          }
        }

        @Override
        public void onResponse(Call call, Response response) {
          InputStream is = null;
          byte[] buf = new byte[2048];
          int len = 0;
          FileOutputStream fos = null;
          try {
            // A response that is not successful is closed and reported with its status code: a
            // 404, for example, gives the "错误码:404" message.
            if (!response.isSuccessful()) {
              response.close();
              if (listener != null) {
                listener.onError(null, "下载失败,错误码:" + response.code());
              }
              return;
            }
            // OkHttp reports -1 when the length is unknown, so total in onProgress can be -1 while
            // current keeps growing.
            long total = response.body().contentLength();
            long current = 0;
            is = response.body().byteStream();
            fos = new FileOutputStream(tempFile);
            // Each read returns at most 2048 bytes. For example, reads of 2048, 2048 and 904
            // report current as 2048, 4096 and 5000.
            while ((len = is.read(buf)) != -1) {
              current += len;
              fos.write(buf, 0, len);
              if (listener != null) {
                listener.onProgress(total, current);
              }
            }
            // The flush puts every byte in tempFile before it is copied. destFile is only written
            // after the whole body has been received.
            fos.flush();

            // The temp file is deleted only after onSuccess has returned. After a failure it is
            // left in the cache directory.
            FileUtils.copyFile(tempFile.getAbsolutePath(), destFile.getAbsolutePath());
            if (listener != null) {
              listener.onSuccess(destFile, fileUrl);
            }
            tempFile.delete();
          } catch (IOException e) {
            // Read, write and copy failures end up here. The message includes the HTTP status even
            // though the response itself succeeded.
            Log.e("DownloadManager", e.toString());
            if (listener != null) {
              listener.onError(e, "下载文件写入失败,错误码:" + response.code());
            }
          } finally {
            try {
              if (is != null) {
                is.close();
              }
              if (fos != null) {
                fos.close();
              }
            } catch (IOException e) {
              Log.e("DownloadManager", e.toString());
            }
          }
        }
      });
    } catch (Exception ex) {
      // Catches errors thrown while building or enqueuing the request; for example,
      // Request.Builder.url rejects a malformed URL.
      ex.printStackTrace();
      if (listener != null) {
        listener.onError(ex, "下载失败");
      }
    }
  }
}
