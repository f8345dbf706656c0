/*
 * Wraps one chunk read by FileAccessI as an OkHttp request body and reports a percentage while
 * OkHttp writes it out. The bytes come from a ByteArrayInputStream over the first bytesRead bytes
 * and are copied to the sink in reads of up to 2048 bytes. After each write, and once more at the
 * end, the callback gets totalRead scaled against bytesRead plus offset.
 */
package com.zaltatro.android.ringtone.upload.thread;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    private FileAccessI.ReadResult readResult;
    private UploadThread.ProgressCallback callback;
    private ByteArrayInputStream input;
    /**
     * Added to the chunk length to form the progress denominator. UploadThread passes the block
     * size here, so a full chunk of 1048576 bytes peaks at 1048576 / (1048576 + 1048576) = 50
     * percent.
     */
    private int offset;

    public ProgressRequestBody(FileAccessI.ReadResult data, int offset, UploadThread.ProgressCallback callback) {
        readResult = data;
        this.offset = offset;
        this.callback = callback;
        // The stream is created once here and is never reset, so its bytes can be streamed by a
        // single writeTo.
        this.input = new ByteArrayInputStream(data.data, 0, data.bytesRead);
    }

    @Override
    public long contentLength() throws IOException {
        return readResult.bytesRead;
    }

    @Override
    public MediaType contentType() {
        return MultipartBody.FORM;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            Source source = Okio.source(input);
            Buffer buf = new Buffer();
            long remaining = contentLength();
            long totalRead = 0;

            for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                sink.write(buf, readCount);
                totalRead += readCount;

                if (callback != null) {
                    callback.onProgress(calculatePercent(totalRead, remaining + offset));
                }
            }

            if (callback != null) {
                callback.onProgress(calculatePercent(totalRead, remaining + offset));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrown after logging, so OkHttp still sees the write as failed.
            throw ex;
        }
    }

    /**
     * Truncates to a whole percent and caps it at 100; a total of zero or less gives 0. For
     * example, 3072 of 4096 gives 75.
     */
    private int calculatePercent(long count, long total) {
        int percent = 0;
        if (total > 0) {
            percent = (int) (count / (float) total * 100);
            if (percent > 100) {
                percent = 100;
            }
        }

        return percent;
    }
}
