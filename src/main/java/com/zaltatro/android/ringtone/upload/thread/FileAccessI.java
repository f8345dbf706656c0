/*
 * Reads fixed-size blocks of a file opened read-only, for the chunked upload. The constructor
 * opens the file and seeks to the given start, but readBlock seeks again on every call, so that
 * start only matters until the first read.
 */
package com.zaltatro.android.ringtone.upload.thread;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccessI implements Serializable {
    private static final long serialVersionUID = 1;

    /**
     * Only the first bytesRead bytes of data are valid; the array keeps the requested length even
     * when the file ends sooner.
     */
    public class ReadResult {
        public byte[] data;
        public int bytesRead;
    }

    RandomAccessFile oSavedFile;
    long nPos;

    public FileAccessI() throws IOException {
        this("", 0);
    }

    public FileAccessI(String filePath, long nPos) throws IOException {
        this.oSavedFile = new RandomAccessFile(filePath, "r");
        this.nPos = nPos;
        this.oSavedFile.seek(nPos);
    }

    /**
     * Allocates a buffer of exactly length bytes, seeks to position and fills it with one read. At
     * end of file RandomAccessFile.read gives -1. An IOException is printed and leaves bytesRead
     * at 0. It is synchronized so a seek and its read never interleave with another call.
     */
    public synchronized ReadResult readBlock(long position, int length) {
        ReadResult result = new ReadResult();
        result.data = new byte[length];
        try {
            oSavedFile.seek(position);
            result.bytesRead = oSavedFile.read(result.data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
