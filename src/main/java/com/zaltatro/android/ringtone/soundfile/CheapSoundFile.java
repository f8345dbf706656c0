/*
 * Chooses and runs a reader that turns an audio file into per-frame gains for waveform display.
 * create decides the format from the extension or from the file's first bytes. WAV is read
 * directly by readWav into a CheapSimple; the MP3 and MP4 readers first get the progress listener,
 * then readFile. Subclasses fill the protected frame fields that the getters expose, and
 * reportProgress lets a long read be cancelled.
 */
package com.zaltatro.android.ringtone.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Frame-level view of an audio file for drawing its waveform: the file is split into frames and
 * each frame gets one gain value, without decoding compressed audio.
 */
public class CheapSoundFile {

    /**
     * Told how far reading has got (0..1); returning false stops the reading.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * When null, progress is not reported and reading never stops early.
     */
    protected ProgressListener mProgressListener;
    protected File mInputFile;

    protected int mNumFrames;
    protected int[] mFrameGains;
    protected int mSampleRate;
    protected int mSamplesPerFrame;
    /**
     * Length in milliseconds, as the readers compute it.
     */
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
        // A null or blank extension argument falls back to the text after the last dot of
        // fileName, or to none.
        if (ext == null || ext.trim().length() == 0) {
            int dot = fileName.lastIndexOf('.');
            ext = dot >= 0 ? fileName.substring(dot + 1) : "";
        }
        // Locale.US keeps the lower-casing independent of the device locale.
        ext = ext.trim().toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        CheapSoundFile soundFile;
        // WAV is recognised by name or by its RIFF/WAVE header; readWav neither reports progress
        // nor goes through readFile.
        if ("wav".equals(ext) || isWav(f)) {
            return readWav(f);
        }
        if ("mp3".equals(ext)) {
            soundFile = new CheapMP3();
        } else if ("m4a".equals(ext) || "aac".equals(ext) || "mp4".equals(ext)) {
            soundFile = new CheapAAC();
        } else {
            // With an unknown extension the first bytes decide, and a file that matches neither
            // check gives null.
            soundFile = forContent(f);
        }
        if (soundFile == null) {
            return null;
        }
        soundFile.setProgressListener(progressListener);
        // IOExceptions from reading propagate to the caller.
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
        // An ftyp box type at bytes 4-7 marks an MP4-family container; an empty file reads -1 and
        // matches nothing.
        if (n >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return new CheapAAC();
        }
        if (n >= 3 && ((head[0] == 'I' && head[1] == 'D' && head[2] == '3')
                || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0))) {
            return new CheapMP3();
        }
        return null;
    }

    private static boolean isWav(File f) throws IOException {
        byte[] head = new byte[12];
        InputStream in = new FileInputStream(f);
        int n;
        try {
            n = in.read(head);
        } finally {
            in.close();
        }
        // Needs RIFF at the start and WAVE at bytes 8-11, and all 12 bytes must come back from the
        // single read.
        return n == 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'A' && head[10] == 'V' && head[11] == 'E';
    }

    /**
     * 16-bit PCM WAV (what the recorder writes): frames of 1024 samples, each frame's gain is its
     * largest sample amplitude scaled to 0..255. Returns null for other WAV encodings.
     */
    private static CheapSoundFile readWav(File f) throws IOException {
        byte[] data = CheapMP3.readAll(f);
        // Chunks start after the 12-byte RIFF header; each has a 4-byte id and a little-endian
        // size.
        int pos = 12;
        int channels = 0;
        int sampleRate = 0;
        int bits = 0;
        while (pos + 8 <= data.length) {
            int size = le32(data, pos + 4);
            String id = new String(data, pos, 4, "ISO-8859-1");
            int body = pos + 8;
            if ("fmt ".equals(id)) {
                // The fmt chunk holds the channel count at 2, sample rate at 4 and bits per sample
                // at 14; a data chunk met before any fmt chunk sees these still at 0 and is
                // refused.
                channels = le16(data, body + 2);
                sampleRate = le32(data, body + 4);
                bits = le16(data, body + 14);
            } else if ("data".equals(id)) {
                if (bits != 16 || channels <= 0) {
                    return null;
                }
                // A data size beyond the file is clipped to what was read.
                int end = Math.min(data.length, body + size);
                int frameBytes = 1024 * channels * 2;
                // Frames round up: 10000 bytes of stereo data in 4096-byte frames gives (10000 +
                // 4095) / 4096 = 3 frames, the last one partial.
                int frames = (end - body + frameBytes - 1) / frameBytes;
                int[] gains = new int[frames];
                for (int i = 0; i < frames; i++) {
                    int max = 0;
                    // p + 1 < end keeps both bytes of a sample inside the data; interleaved
                    // channels are scanned together.
                    for (int p = body + i * frameBytes; p + 1 < end && p < body + (i + 1) * frameBytes; p += 2) {
                        // le16 is unsigned, so the short cast restores the sign before taking the
                        // absolute value.
                        int sample = Math.abs((short) le16(data, p));
                        if (sample > max) {
                            max = sample;
                        }
                    }
                    // Shifting by 7 maps a peak of 32767 to 255.
                    gains[i] = max >> 7;
                }
                CheapSimple wav = new CheapSimple();
                wav.mInputFile = f;
                wav.setFrameGains(gains);
                wav.setNumFrames(frames);
                wav.setSampleRate(sampleRate);
                wav.setSamplesPerFrame(1024);
                // Bytes divided by bytes per sample frame give sample frames, then milliseconds:
                // 10000 / 4 = 2500, and 2500 × 1000 / 44100 = 56.
                wav.setDuration(sampleRate > 0 ? (int) ((long) (end - body) / (channels * 2) * 1000 / sampleRate) : 0);
                return wav;
            }
            // Chunks are padded to an even size, so an odd size skips one more byte.
            pos = body + size + (size & 1);
        }
        return null;
    }

    private static int le16(byte[] d, int p) {
        // Unsigned little-endian 16-bit value, 0..65535.
        return (d[p] & 0xff) | ((d[p + 1] & 0xff) << 8);
    }

    private static int le32(byte[] d, int p) {
        return le16(d, p) | (le16(d, p + 2) << 16);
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

    /**
     * With no listener, reading continues; otherwise the listener's answer decides.
     */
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
