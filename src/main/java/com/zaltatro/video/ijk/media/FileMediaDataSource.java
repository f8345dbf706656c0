/*
 * Serves the player's random-access reads from a local file opened read-only. The size is fixed
 * when the source is constructed.
 */
package com.zaltatro.video.ijk.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Media bytes read from a local file.
 */
public class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile mFile;
    private long mFileSize;

    public FileMediaDataSource(File file) throws IOException {
        mFile = new RandomAccessFile(file, "r");
        mFileSize = mFile.length();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Seeks only when the file pointer differs, so sequential reads carry on without a seek.
        if (mFile.getFilePointer() != position)
            mFile.seek(position);

        if (size == 0)
            return 0;

        // May return fewer bytes than requested, or -1 at end of file, as RandomAccessFile.read
        // does.
        return mFile.read(buffer, offset, size);
    }

    @Override
    public long getSize() throws IOException {
        return mFileSize;
    }

    @Override
    public void close() throws IOException {
        // After close, getSize reports 0.
        mFileSize = 0;
        mFile.close();
        mFile = null;
    }
}
