package com.zaltatro.android.ringtone.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Frame-level view of a compressed audio file for drawing its waveform: the file is split into
 * frames and each frame gets one gain value, without decoding the audio.
 */
public class CheapSoundFile {

    /**
     * Told how far reading has got (0..1); returning false stops the reading.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    protected ProgressListener mProgressListener;
    protected File mInputFile;

    protected int mNumFrames;
    protected int[] mFrameGains;
    protected int mSampleRate;
    protected int mSamplesPerFrame;
    protected int mDuration;

    public static CheapSoundFile create(String fileName, ProgressListener progressListener)
            throws IOException {
        return create(fileName, progressListener, null);
    }

    /**
     * Picks the reader by the extension given (with or without a dot, else the file name's);
     * when that says nothing known, by the first bytes of the file. Returns null for a file that
     * does not exist or a format it cannot read.
     */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener, String extension)
            throws IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            return null;
        }
        String ext = extension;
        if (ext == null || ext.trim().length() == 0) {
            int dot = fileName.lastIndexOf('.');
            ext = dot >= 0 ? fileName.substring(dot + 1) : "";
        }
        ext = ext.trim().toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        CheapSoundFile soundFile;
        if ("mp3".equals(ext)) {
            soundFile = new CheapMP3();
        } else if ("m4a".equals(ext) || "aac".equals(ext) || "mp4".equals(ext)) {
            soundFile = new CheapAAC();
        } else {
            soundFile = forContent(f);
        }
        if (soundFile == null) {
            return null;
        }
        soundFile.setProgressListener(progressListener);
        soundFile.readFile(f);
        return soundFile;
    }

    private static CheapSoundFile forContent(File f) throws IOException {
        byte[] head = new byte[12];
        InputStream in = new FileInputStream(f);
        int n;
        try {
            n = in.read(head);
        } finally {
            in.close();
        }
        if (n >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return new CheapAAC();
        }
        if (n >= 3 && ((head[0] == 'I' && head[1] == 'D' && head[2] == '3')
                || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0))) {
            return new CheapMP3();
        }
        return null;
    }

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    /**
     * Reads the frames of the file; the formats override it.
     */
    public void readFile(File inputFile) throws IOException {
        mInputFile = inputFile;
    }

    protected boolean reportProgress(double fraction) {
        return mProgressListener == null || mProgressListener.reportProgress(fraction);
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }
}
