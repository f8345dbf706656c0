/*
 * Uploads one local file in parts on its own background thread and reports progress, failure or
 * success through an UploadListener. run computes the file's MD5, asks the server to initiate a
 * multipart session, sends 1 MiB chunks one by one, then confirms completion. A server hash is
 * read from the initiate reply when the server already holds a file of the same remote name, and
 * from the complete reply otherwise. setCredentials and setListener must be called before start,
 * because bucket and token go into every request. interrupt or stopUpload clear the running flag,
 * which is checked between steps.
 */
package com.zaltatro.android.ringtone.upload.thread;

import android.os.Process;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.crypto.digest.md5.FileHashUtils;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.KGOKHttpClientExt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadThread extends Thread {

    /**
     * Called on the upload thread itself. In the code shown, onError always receives code 0.
     */
    public interface UploadListener {
        void onProgress(int percent);

        void onError(int errorCode, String message);

        void onSuccess(UploadInfo info);
    }

    public interface ProgressCallback {
        void onProgress(int percent);
    }

    /**
     * Per-upload data. run fills md5, remoteName, extension and fileSize, and setCredentials fills
     * bucket and token. lastPartNumber comes from the last part reply and serverHash from the
     * initiate or complete reply.
     */
    public class UploadInfo {
        public String bucket;
        public String token;
        public String md5; //文件md5值
        public String remoteName; //上传服务器使用名称
        public String extension; //扩展名，不带"."字符
        public int lastPartNumber;
        public String serverHash;
        public long fileSize;

        UploadSession session = new UploadSession();
    }

    /**
     * Filled from the initiate reply. externalHost and uploadId address every later part and
     * complete request; fileName and hash are compared in run to detect content the server already
     * holds.
     */
    class UploadSession {
        String internalHost;
        String externalHost;
        String uploadId;
        String fileName;
        String hash;
        boolean succeeded;
        int errorCode;
    }

    private String filePath;
    private String extension;
    /**
     * 1 MiB, which is 1048576 bytes.
     */
    private int chunkSize = 1024 * 1024;
    private int chunkCount;
    private UploadInfo info;
    private UploadListener listener;
    private OkHttpClient client;
    /**
     * Checked only at step boundaries, so a stop takes effect between requests and never aborts
     * one in flight.
     */
    private boolean running = true;
    /**
     * Base percentage last set by setProgress; uploadParts spreads the remaining range over the
     * chunks.
     */
    private int progress;

    public UploadThread(String filePath, String extension) {
        this.info = new UploadInfo();
        this.filePath = filePath;
        this.extension = extension;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            running = true;
            // A new client is built on every run, with a 30-second connect timeout.
            client = KGOKHttpClientExt.onlyCallByKGHttpClient()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build();
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            File file = new File(this.filePath);
            // A missing file is reported and ends the run before any network call.
            if (!file.exists()) {
                if (listener != null) {
                    listener.onError(0, "文件不存在");
                }
                return;
            }

            // remoteName is the content hash plus the extension, for example "abc" and "mp3" give
            // "abc.mp3". Files with equal content therefore share one remote name.
            String md5 = FileHashUtils.computeMd5(file);
            info.md5 = md5;
            info.remoteName = md5 + "." + extension;
            info.extension = extension;
            info.fileSize = file.length();

            // Clears the previous run's session result, so a failed initiate cannot pass on stale
            // values.
            info.session.succeeded = false;
            info.session.fileName = null;
            info.session.hash = null;
            info.serverHash = null;

            //其它是初始化数据
            chunkCount = (int) Math.ceil(file.length() / (double) chunkSize);
            //首先调用上传服务器接口初始化上传
            try {
                // A thrown error is only logged. session.succeeded then stays false and the run
                // ends as a failure.
                initiate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // After a stop the run ends here without calling any listener method.
            if (!running) {
                return;
            }
            boolean result = true;
            if (info.session.succeeded) {
                // If the server already stores a file under this remote name, no part is sent and
                // its hash is taken as the result.
                if (info.remoteName.equals(info.session.fileName)) {
                    //文件相同，默认已经上传完成
                    info.serverHash = info.session.hash;
                } else {
                    //上传文件数据
                    try {
                        result = uploadParts();
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = false;
                    }
                    if (result) {
                        try {
                            //上传完成确认
                            if (!running) {
                                return;
                            }
                            // completeUpload is called only when every part succeeded and no stop
                            // was requested in the meantime.
                            result = completeUpload();
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = false;
                        }
                    }
                }
            } else {
                result = false;
            }

            // A failure is reported only while running, so a stopped upload ends silently.
            if (result) {
                if (listener != null) {
                    listener.onSuccess(info);
                }
            } else {
                if (running) {
                    if (listener != null) {
                        listener.onError(0, "上传失败");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (running) {
                if (listener != null) {
                    listener.onError(0, "上传失败");
                }
            }

        }
    }

    /**
     * 上传初始化
     */
    private void initiate() throws IOException {
        // Sends an empty form POST that carries bucket, remote name and extension in the query and
        // the token in the Authorization header. It sets session.succeeded only when the reply has
        // status 1 and a data object.
        if (!running) {
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();

        String url = "http://bigfile-upload.example/multipart/initiate?"
                + "bucket=" + info.bucket
                + "&filename=" + info.remoteName
                + "&extendname=" + info.extension;

        String token = getToken();

        FormBody postBody = builder.build();
        Request httpRequest = new Request.Builder()
                .addHeader("Authorization", token)
                .url(url)
                .post(postBody)
                .build();
        Response response = client.newCall(httpRequest).execute();

        // Set to 30 as soon as any response arrives, before its body is checked.
        setProgress(30);

        if (response != null) {
            String strResult = response.body().string();
            Logger.logDebugTagged("UploadFileThread", "<----initiate data=" + strResult);
            // An empty body or unparsable JSON leaves session.succeeded false, as reset in run.
            if (!TextUtils.isEmpty(strResult)) {
                try {
                    JSONObject result = new JSONObject(strResult);
                    int status = result.optInt("status");
                    int errorCode = result.optInt("error_code");
                    info.session.errorCode = errorCode;
                    info.session.succeeded = false;
                    if (status == 1) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            String internalHost = data.optString("internal_host");
                            String externalHost = data.optString("external_host");
                            String uploadId = data.optString("upload_id");
                            String fileName = data.optString("x-bss-filename");
                            String hash = data.optString("x-bss-hash");
                            info.session.internalHost = internalHost;
                            info.session.externalHost = externalHost;
                            info.session.uploadId = uploadId;
                            info.session.fileName = fileName;
                            info.session.hash = hash;
                            info.session.succeeded = true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传文件数据
     */
    private boolean uploadParts() throws IOException {
        // Reads and sends each chunk in order and stops at the first one the server does not
        // confirm. It returns false if a stop is requested between chunks.
        boolean result = false;
        int blockSize;
        int totalSize = (int) info.fileSize;

        // Raises the base to 40, so chunk progress runs from 40 toward 100.
        setProgress(40);

        boolean success = true;
        for (int i = 0; i < chunkCount; i++) {
            if (!running) {
                return result;
            }
            // Opens a new reader for each chunk; readBlock seeks to the chunk's offset, so the
            // start position 0 is not used for the read.
            FileAccessI access = new FileAccessI(this.filePath, 0);
            // The last chunk takes only the rest of the file. Example: for 2621440 bytes and i =
            // 2, 3145728 is greater than 2621440, so blockSize = 2621440 - 2097152 = 524288.
            if ((chunkSize * i + chunkSize) > totalSize) {
                blockSize = totalSize - chunkSize * i;
            } else {
                blockSize = chunkSize;
            }

            FileAccessI.ReadResult readResult = access.readBlock(i * chunkSize, blockSize);

            // The callback does nothing, so the listener gets progress only from the per-chunk
            // update below.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(readResult,
                    blockSize, new ProgressCallback() {
                @Override
                public void onProgress(int percent) {

                }
            });

            Request.Builder builder = new Request.Builder();
            // Part numbers sent to the server are 1-based, while i starts at 0.
            String url = "http://" + info.session.externalHost + "/multipart/upload?"
                    + "bucket=" + info.bucket
                    + "&filename=" + info.remoteName
                    + "&partnumber=" + String.valueOf(i + 1)
                    + "&upload_id=" + info.session.uploadId;
            String token = getToken();
            Request request = builder
                    .url(url)
                    .addHeader("Authorization", token)
                    .addHeader("Content-Length", String.valueOf(readResult.bytesRead))
                    .post(progressRequestBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (response != null) {
                String strResult = response.body().string();
                Logger.logDebugTagged("UploadFileThread", "<----upload [" + (i + 1) + "] data=" + strResult);
                // A non-empty reply counts as success only with status 1. A parse error, an empty
                // body or a missing response all mark the part as failed.
                if (!TextUtils.isEmpty(strResult)) {
                    success = false;
                    try {
                        JSONObject jsonObject = new JSONObject(strResult);
                        int status = jsonObject.optInt("status");
                        jsonObject.optInt("error_code");
                        if (status == 1) {
                            success = true;
                            JSONObject data = jsonObject.optJSONObject("data");
                            // The server's part number is kept and later sent to completeUpload.
                            info.lastPartNumber = data.optInt("partnumber");
                            int totalLength = data.optInt("total_length");
                            Logger.logDebugTagged("UploadFileThread", "<----upload "
                                    + " lastPartnumber=" + info.lastPartNumber
                                    + ";total_length=" + totalLength);
                        } else {
                            success = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    success = false;
                }
            } else {
                success = false;
            }

            if (listener != null) {
                // Integer formula (100 - base) * i / chunkCount + base. With base 40 and 3 chunks
                // it reports 40, 60 and 80. Because i is used rather than i + 1, 100 is never
                // reached here, and the update is also sent for a part that failed.
                listener.onProgress((100 - progress) * i / chunkCount + progress);
            }
            if (!success) {
                break;
            }
        }

        result = success;
        return result;
    }

    /**
     * Stores the new base percentage and passes it on to the listener straight away.
     */
    private void setProgress(int progress) {
        this.progress = progress;
        if (listener != null) {
            listener.onProgress(this.progress);
        }
    }

    /**
     * 获取完成上传信息
     */
    private boolean completeUpload() throws IOException {
        // Confirms the upload by posting lastPartNumber, uploadId and the file MD5. It returns
        // true only when the reply has status 1, in which case serverHash is taken from its data
        // object.
        boolean result = false;
        FormBody.Builder builder = new FormBody.Builder();
        FormBody body = builder.build();

        String url = "http://" + info.session.externalHost + "/multipart/complete?"
                + "bucket=" + info.bucket
                + "&filename=" + info.remoteName
                + "&partnumber=" + String.valueOf(info.lastPartNumber)
                + "&upload_id=" + info.session.uploadId
                + "&md5=" + info.md5;
        String token = getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
        if (response != null) {
            String strResult = response.body().string();
            Logger.logDebugTagged("UploadFileThread", "<----complete data=" + strResult);
            if (!TextUtils.isEmpty(strResult)) {
                try {
                    JSONObject jsonResult = new JSONObject(strResult);
                    int status = jsonResult.optInt("status");
                    int errorCode = jsonResult.optInt("error_code");
                    info.session.errorCode = errorCode;
                    // Clears session.succeeded; run read that flag before calling this method.
                    info.session.succeeded = false;
                    if (status == 1) {
                        JSONObject data = jsonResult.optJSONObject("data");
                        info.serverHash = data.optString("x-bss-hash");
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (listener != null) {
            // Always sends 95, whether or not the confirmation succeeded.
            listener.onProgress(95);
        }

        return result;
    }

    @Override
    public void interrupt() {
        Logger.logDebugTagged("UploadFileThread", "停止上传");
        running = false;
        super.interrupt();
    }

    public void stopUpload() {
        Logger.logDebugTagged("UploadFileThread", "停止上传");
        running = false;
    }

    private String getToken() {
        return info.token;
    }

    /**
     * Must be called before start: the bucket goes into every URL and the token into every
     * Authorization header.
     */
    public void setCredentials(String accessToken, String bukect) {
        info.token = accessToken;
        info.bucket = bukect;
    }
}
