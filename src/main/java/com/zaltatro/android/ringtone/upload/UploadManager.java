/*
 * Uploads a file or video through UploadThread after fetching upload credentials, and for videos
 * then publishes the result. Each entry method cancels any running upload, sets uploading, names
 * the file by its MD5 and suffix, prepares an UploadThread with its listener and asks the
 * credentials endpoint; a reply with resCode "000000" and a sign hands sign and bucket to the
 * thread and starts it. The uploading flag, cleared by cancel, makes late credentials and thread
 * success callbacks be ignored. On thread success uploadFile passes on the chunk info, uploadVideo
 * publishes through one of two endpoints, and uploadFileWithResult returns the info as JSON.
 */
package com.zaltatro.android.ringtone.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.ringcommon.crypto.digest.md5.FileHashUtils;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.upload.thread.UploadThread;
import com.zaltatro.android.ringtone.util.JsonUtils;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.framework.component.api.RingUrls;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import okhttp3.Callback;

public class UploadManager {
    Context context;
	private UploadThread uploadThread;
	/**
	 * Set by each entry method and cleared by cancel; checked before the thread starts and when it
	 * reports success, while thread errors and credential failures are forwarded regardless of it.
	 */
	private boolean uploading;
	/**
	 * Picks the publish endpoint in uploadVideo; only the two-argument constructor sets it, so
	 * with the other constructor it stays 0 and publishVideo is used.
	 */
	private int type;
	public UploadManager(Context context, int type) {
		this.context = context;
		this.type = type;
	}

    public UploadManager(Context context) {
        this.context = context;
    }

	/**
	 * Extends OkHttp's Callback, so an implementation must also supply its onFailure and
	 * onResponse.
	 */
	public interface UploadListener extends Callback {
	    void onProgress(int progress);
	    void onChunkUploaded(UploadThread.UploadInfo uploadInfo);
	    void onError(String message, int code);
	}

	/**
	 * Like UploadListener it extends OkHttp's Callback; onSuccess gets the publish server's reply,
	 * or the upload info as JSON from uploadFileWithResult.
	 */
	public interface PublishListener extends Callback {
        void onProgress(int progress);
        void onSuccess(String response);
        void onError(String message, int code);
    }
	
	public void uploadFile(final String localUri, final String suffix, final UploadListener listener) {
	    // cancel runs before the existence check, so a call with a missing file still stops any
	    // earlier upload; it then only shows a toast, leaves uploading set and never calls the
	    // listener.
	    cancel();
	    uploading = true;
	    
	    final Hashtable<String, String> values = new Hashtable<>();
	    File file = new File(localUri);
	    if (!file.exists()) {
	    	ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(),
					"文件不存在");
	        return;
	    }
        // The name sent to the credentials endpoint is the file's MD5 plus the suffix, so suffix
        // "mp3" gives "<md5>.mp3" and the same content with the same suffix always gets the same
        // name.
        String fileName = FileHashUtils.computeMd5(file) + "." + suffix;
	    values.put("method", "POST");
	    // upload_type is 2 here; the two video methods send 1.
	    values.put("upload_type", "2");
	    values.put("filename", fileName);

	    // The thread is ready before the request goes out: its credentials may come back at once.
	    uploadThread = new UploadThread(localUri, suffix);
        // Thread callbacks are relayed to the caller's listener, each guarded against a null
        // listener.
        uploadThread.setListener(new UploadThread.UploadListener() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onError(int result, String msg) {
                if (listener != null) {
                    listener.onError(msg, result);
                }
            }

            @Override
            public void onSuccess(UploadThread.UploadInfo uploadInfo) {
                // A success after cancel is dropped; otherwise progress is set to 100 before the
                // chunk info is passed on.
                if (!uploading) {
                    return;
                }
                if (listener != null) {
                    listener.onProgress(100);
                }
                if(listener!=null){
                	listener.onChunkUploaded(uploadInfo);
                }
            }
        });

	    NetInit.enqueue(NetApi.get(RingUrls.ringShowVideoBssInfo
                + RingApi.getInstance().buildQuery(values),
                new ComCallback() {
                    @Override
                    public void onFailure(String message,int statusCode) {
                        // A failed credentials request goes straight to the listener with the
                        // status code from the network layer.
                        listener.onError(message,statusCode);
                    }

                    @Override
                    public void onResponse(
                            String response
                    ) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                byte[] data = response.getBytes();
                                UploadAuthResponse result = new UploadAuthResponse();
                                result.parseResponse(data);
                                // The thread starts only when resCode is exactly "000000" and the
                                // sign is non-empty; bucket may still be null.
                                if (!TextUtils.isEmpty(result.resCode) &&
                                        "000000".equals(result.resCode) &&
                                        !TextUtils.isEmpty(result.sign)) {
                                    // A cancel between the request and this reply leaves the
                                    // thread unstarted.
                                    if (!uploading) {
                                        return;
                                    }
                                    uploadThread.setCredentials(result.sign, result.bucket);
                                    // A Thread can be started only once, so a second successful
                                    // credentials response for the same thread would throw, and
                                    // that is caught here and reported as an error.
                                    uploadThread.start();
                                } else {
                                    // A rejected or sign-less reply reports resCode as the message
                                    // with code -1; an empty reply reports nothing.
                                    listener.onError(result.resCode, -1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(e.getMessage(), -1);
                        }
                    }
                }
    ));
	}

	public void uploadVideo(String sourceVideoUri, String suffix,
		final String title, final String thumbnailUri, final String thumbnailHash,
		final String previewUri, final String previewHash, final String duration,
		final String tagList, final String remarks,
		final PublishListener listener) {
	    // Same preparation as uploadFile, but with upload_type 1.
	    cancel();
	    uploading = true;
	    
        final Hashtable<String, String> values = new Hashtable<>();
        File file = new File(sourceVideoUri);
        if (!file.exists()) {
        	ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(),
					"文件不存在");
            return;
        }
        String fileName = FileHashUtils.computeMd5(file) + "." + suffix;
        values.put("method", "POST");
        values.put("upload_type", "1");
        values.put("filename", fileName);
        
        // A new thread is made on each call, since a Java Thread can be started only once.
        uploadThread = new UploadThread(sourceVideoUri, suffix);
        uploadThread.setListener(new UploadThread.UploadListener() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onError(int result, String msg) {
                if (listener != null) {
                    listener.onError(msg, result);
                }
            }

            @Override
            public void onSuccess(UploadThread.UploadInfo uploadInfo) {
                if (!uploading) {
                    return;
                }
                if (listener != null) {
                    // 96 marks the upload as finished with publishing still to come.
                    listener.onProgress(96);
                }

                // 类型 3 走带签名的发布接口
                if (type == 3) {
                    // The thread's serverHash and remoteName become the published hash and
                    // filename.
                    publishSignedVideo(uploadInfo.serverHash, uploadInfo.remoteName, title,
                            thumbnailUri, thumbnailHash, previewUri, previewHash, duration, tagList, remarks,
                            listener);
                } else {
                    publishVideo(uploadInfo.serverHash, uploadInfo.remoteName, title,
                            thumbnailUri, thumbnailHash, previewUri, previewHash, duration, tagList,remarks,
                            listener);
                }
                // The publish call is only queued above, so 100 is reported before its reply
                // arrives and can reach the listener before that call's onSuccess or onError.
                if (listener != null) {
                    listener.onProgress(100);
                }
            }
        });

        NetInit.enqueue(NetApi.get(RingUrls.ringShowVideoBssInfo
                + RingApi.getInstance().buildQuery(values),
                new ComCallback() {
                    @Override
                    public void onFailure(String message,int statusCode) {
                        listener.onError(message,statusCode);
                    }

                    @Override
                    public void onResponse(
                            String response
                    ) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                byte[] data = response.getBytes();
                                UploadAuthResponse result = new UploadAuthResponse();
                                result.parseResponse(data);
                                if (!TextUtils.isEmpty(result.resCode) &&
                                        "000000".equals(result.resCode) &&
                                        !TextUtils.isEmpty(result.sign)) {
                                    if (!uploading) {
                                        return;
                                    }
                                    uploadThread.setCredentials(result.sign, result.bucket);
                                    uploadThread.start();
                                } else {
                                    listener.onError(result.resCode, -1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(e.getMessage(), -1);
                        }
                    }
                }
        ));
	}

    public void uploadFileWithResult(String sourceVideoUri, String suffix,
              final PublishListener listener) {
        // Follows uploadVideo's flow without publishing: on success the caller gets the UploadInfo
        // as a JSON string through onSuccess, then progress 100.
        cancel();
        uploading = true;

        final Hashtable<String, String> values = new Hashtable<>();
        File file = new File(sourceVideoUri);
        if (!file.exists()) {
          ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(),
              "文件不存在");
          return;
        }
        String fileName = FileHashUtils.computeMd5(file) + "." + suffix;
        values.put("method", "POST");
        values.put("upload_type", "1");
        values.put("filename", fileName);

        uploadThread = new UploadThread(sourceVideoUri, suffix);
        uploadThread.setListener(
            new UploadThread.UploadListener() {
              @Override
              public void onProgress(int progress) {
                if (listener != null) {
                  listener.onProgress(progress);
                }
              }

              @Override
              public void onError(int result, String msg) {
                if (listener != null) {
                  listener.onError(msg, result);
                }
              }

              @Override
              public void onSuccess(UploadThread.UploadInfo uploadInfo) {
                if (!uploading) {
                  return;
                }
                if (listener != null) {
                  // The caller receives the UploadInfo serialised as a JSON string rather than the
                  // object itself.
                  String response = JsonUtils.toJsonString(uploadInfo);
                  listener.onSuccess(response);
                }
                if (listener != null) {
                  listener.onProgress(100);
                }
              }
            });

        NetInit.enqueue(NetApi.get(RingUrls.ringShowVideoBssInfo
                + RingApi.getInstance().buildQuery(values),
            new ComCallback() {
              @Override
              public void onFailure(String message,int statusCode) {
                listener.onError(message,statusCode);
              }

              @Override
              public void onResponse(
                  String response
              ) {
                try {
                  if (!TextUtils.isEmpty(response)) {
                    byte[] data = response.getBytes();
                    UploadAuthResponse result = new UploadAuthResponse();
                    result.parseResponse(data);
                    if (!TextUtils.isEmpty(result.resCode) &&
                        "000000".equals(result.resCode) &&
                        !TextUtils.isEmpty(result.sign)) {
                      if (!uploading) {
                        return;
                      }
                      uploadThread.setCredentials(result.sign, result.bucket);
                      uploadThread.start();
                    } else {
                      listener.onError(result.resCode, -1);
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  listener.onError(e.getMessage(), -1);
                }
              }
            }
        ));
    }
	
	private void publishVideo(String hash, String filename, String title, String thumbnailUri,
			String thumbnailHash, String previewUri, String previewHash, String duration, 
			String tagList, String remarks, final PublishListener listener) {
	    // hash, filename and name are sent as empty strings when null; the other fields are put as
	    // given.
	    HashMap<String, Object> params = new HashMap<>();
		
		//参数
		params.put("hash", hash == null ? "" : hash);
		params.put("filename", filename == null ? "" : filename);
		params.put("name", title == null ? "" : title);
		params.put("cover_uri", thumbnailUri);
		params.put("cover_hash", thumbnailHash);
		params.put("video_gif", previewUri);
		params.put("video_gif_hash", previewHash);
		params.put("duration", duration);
		params.put("plat", "3");
		params.put("tag_list", tagList);
		params.put("remarks", remarks);
        
        NetInit.enqueue(NetApi.postJson(RingUrls.ringShowVideoDiyAdd,
                params, new ComCallback() {
                    @Override
                    public void onFailure(String message, int statusCode) {
                        listener.onError(message,statusCode);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Nothing is reported for an empty reply, and an exception thrown by
                            // listener.onSuccess is only printed.
                            if (!TextUtils.isEmpty(response) && listener != null) {
                                listener.onSuccess(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
	}

	/**
	 * Sends the same fields as publishVideo to a different endpoint, plus req_time and a sign.
	 */
	private void publishSignedVideo(String hash, String filename, String title, String thumbnailUri,
			String thumbnailHash, String previewUri, String previewHash, String duration,
			String tagList, String remarks, final PublishListener listener) {
	    HashMap<String, Object> params = new HashMap<>();
        
        //参数
        params.put("hash", hash == null ? "" : hash);
        params.put("filename", filename == null ? "" : filename);
        params.put("name", title == null ? "" : title);
        params.put("cover_uri", thumbnailUri);
        params.put("cover_hash", thumbnailHash);
        params.put("video_gif", previewUri);
        params.put("video_gif_hash", previewHash);
        params.put("duration", duration);
        params.put("plat", "3");
        params.put("tag_list", tagList);
        params.put("remarks", remarks);

        long curr = System.currentTimeMillis();
        params.put("req_time", String.valueOf(curr));
        // The sign is the lowercased MD5 hex of hash, thumbnailHash, previewHash, a fixed string
        // and the millisecond time sent as req_time, so both must come from the same curr value.
        String sign = SignUtils.md5Hex(hash + thumbnailHash + previewHash + "SIGN_SALT_PLACEHOLDER" + curr);
        // If md5Hex returns null no request is made and the listener hears nothing more.
        if (sign != null) {
            sign = sign.toLowerCase();
            params.put("sign", sign);
            
            NetInit.enqueue(NetApi.postJson(RingUrls.ringShowVideoDiyAddFromKg,
                    params, new ComCallback() {
                        @Override
                        public void onFailure(String message, int statusCode) {
                        	listener.onError(message, statusCode);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                if (!TextUtils.isEmpty(response) && listener != null) {
                                	listener.onSuccess(response);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }));
        }
	}
	
	// 取消
	public void cancel() {
	    // Only a live thread is told to stop; an unstarted one is left alone, but clearing
	    // uploading keeps a later credentials reply from starting it.
	    if (uploadThread != null && uploadThread.isAlive()) {
	        uploadThread.stopUpload();
	    }
	    uploading = false;
	}
}
