/*
 * Cuts and joins 16-bit PCM WAV or MP3 audio by time, and splits a video's picture and sound
 * tracks into two files with MediaExtractor and MediaMuxer. cutAudio runs joinSegments on a single
 * segment. Both cutAudio and departVideo work on a new thread and report through postInfo or
 * postError. Those post to a main-looper handler, so listeners run on the main thread after the
 * call has returned. release drops any event still queued.
 */
package com.zaltatro.common.player.kugouplayer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native audio engine's controller (its .so is not part of this build).
 * Cutting an MP3 or a 16-bit PCM WAV is done here by copying the frames or samples inside the
 * interval, and a video's tracks are split with the platform's MediaExtractor and MediaMuxer; every other
 * engine job (converting, decoding the waveform) reports KPLAYER_ERROR_UNKNOWN. Results
 * come on the main thread, after the call returns, like the engine's events.
 */
public class PlayController {

    /**
     * These are the event codes passed to the listeners as what. Progress is sent once, with extra
     * 100, when a job is done, and errors always carry extra 0.
     */
    public static final int KPLAYER_INFO_PROGRESS = 7;
    public static final int KPLAYER_ERROR_UNKNOWN = 5;

    static {
        // MediaUtils' native methods (merging) are bound by the engine's stand-in library,
        // stubs/jni/kgmerge.c, which the build compiles for this machine.
        try {
            System.loadLibrary("kgmerge");
        } catch (Throwable e) {
            Log.e("PlayController", "load merge library failed: " + e);
        }
    }

    public static class ConvertParam {
        public String path;
        public String dest;
        public int formatType;
        public boolean fadeIn;
        public int fadeInMs = 0;
        public boolean fadeOut;
        public int fadeOutMs = 0;
        public List<RecordController.Interval> intervals;

        public void setIntervalsExtend(List<RecordController.Interval> intervals) {
            this.intervals = intervals;
        }
    }

    public interface OnPreparedListener {
        void onPrepared(PlayController playController);
    }

    public interface OnCompletionListener {
        void onCompletion(PlayController playController);
    }

    public interface OnErrorListener {
        void onError(PlayController playController, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(PlayController playController, int what, int extra);

        void onInfo(PlayController playController, int what, int extra, String other);
    }

    /**
     * The handler is bound to the main looper, so every event runs on the main thread whichever
     * thread posted it.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public static PlayController create() {
        return new PlayController();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void startConvert(String input, String output) {
        // Every startConvert variant posts KPLAYER_ERROR_UNKNOWN, which reaches the error listener
        // only after this call has returned.
        postError(KPLAYER_ERROR_UNKNOWN);
    }

    public void startConvert(String input, String output, int convertType) {
        postError(KPLAYER_ERROR_UNKNOWN);
    }

    public void startConvert(ConvertParam param) {
        postError(KPLAYER_ERROR_UNKNOWN);
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
        // This drops only events already queued; a job thread that finishes later still posts its
        // result.
        eventHandler.removeCallbacksAndMessages(null);
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void setVolume(int left, int right) {
    }

    public void setVolumeRate(float left, float right) {
    }

    public void addEffect(AudioEffect effect, int flag) {
    }

    public void setVoiceMoveStep(int step) {
    }

    public float getVolumnParameters() {
        return 0;
    }

    /**
     * No decoder here: there are no wave values.
     */
    public int[] getWave(String path, int framesPerSecond, int[] values) {
        return null;
    }

    /**
     * Returns true when the container has more than one track. A path that cannot be opened gives
     * false, and the extractor is released in every case.
     */
    public boolean isMutiTrack(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return extractor.getTrackCount() > 1;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    /**
     * Splits a video with the platform's extractor and muxer: its picture track to destVideo, its sound
     * track to destAudio, then progress 100; an error when either track is missing or cannot be copied.
     */
    public void departVideo(final String path, final String destVideo, final String destAudio) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // && stops early, so when the picture track fails the sound track is never
                // written.
                if (copyTrack(path, "video/", destVideo) && copyTrack(path, "audio/", destAudio)) {
                    postInfo(KPLAYER_INFO_PROGRESS, 100);
                } else {
                    postError(KPLAYER_ERROR_UNKNOWN);
                }
            }
        }).start();
    }

    /** Copies the samples of path's first track whose type starts with mimePrefix to dest (MPEG-4). */
    private static boolean copyTrack(String path, String mimePrefix, String dest) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(path);
            // Only the first track of the wanted type is copied, because the loop returns from
            // inside.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith(mimePrefix)) {
                    continue;
                }
                extractor.selectTrack(i);
                // The muxer is created only once a matching track is found, so a file without one
                // leaves dest unwritten.
                muxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int track = muxer.addTrack(format);
                muxer.start();
                // The sample buffer takes the track's KEY_MAX_INPUT_SIZE, or 1 MiB (1 << 20) when
                // the format does not give one.
                ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // readSampleData returns -1 past the last sample, which ends the copy. Each sample
                // keeps its time and flags so sync frames stay marked.
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = extractor.getSampleTime();
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(track, buffer, info);
                    // Resets the buffer so the next sample is read in from position 0.
                    buffer.clear();
                    extractor.advance();
                }
                muxer.stop();
                return true;
            }
            // The file has no track of this type.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    /**
     * Writes the part of path between startMs and endMs (WAV samples or MPEG audio frames) to
     * destPath and reports progress 100; other formats report an error.
     */
    public void cutAudio(final String path, final String destPath, final long startMs, final long endMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A single segment with no fade (0) and both volume rates at 1, so a cut follows
                // the same path as a join.
                if (joinSegments(destPath, Collections.singletonList(new FileSegment(path, startMs, endMs, 0, 1f, 1f)))) {
                    postInfo(KPLAYER_INFO_PROGRESS, 100);
                } else {
                    postError(KPLAYER_ERROR_UNKNOWN);
                }
            }
        }).start();
    }

    /**
     * The engine's joining, also behind MediaUtils.startMakeRing (stubs/jni/kgmerge.c): the part of
     * each segment between its startMs and endMs, in order, written to outPath. The segments are
     * all 16-bit PCM WAV of one format (the output keeps it) or all MPEG audio (frames are copied);
     * false otherwise. Fades and volume rates are not applied.
     */
    static boolean joinSegments(String outPath, List<FileSegment> segments) {
        // The whole output is built in memory first. outPath is opened only after every segment
        // has been cut, so a failure leaves it untouched.
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // This holds the 16-byte fmt body of the WAV segments and stays null for MP3 input. It
        // also decides whether the output gets a WAV header.
        byte[] format = null;
        try {
            for (int i = 0; i < segments.size(); i++) {
                FileSegment segment = segments.get(i);
                byte[] data = readAll(new File(segment.path));
                int[] wav = wavChunks(data);
                // After the first segment, a WAV among MP3 segments, or the other way round, fails
                // the join.
                if (i > 0 && (wav != null) != (format != null)) {
                    return false;
                }
                int before = joined.size();
                if (wav != null) {
                    byte[] fmt = Arrays.copyOfRange(data, wav[0], wav[0] + 16);
                    // Compares channels, sample rate, byte rate, block align and bits; the first
                    // two bytes, the format tag, are left out.
                    if (format != null && !Arrays.equals(Arrays.copyOfRange(fmt, 2, 16), Arrays.copyOfRange(format, 2, 16))) {
                        return false;
                    }
                    format = fmt;
                    int sampleRate = le32(fmt, 4);
                    // Samples are 16-bit, so one sample frame is channels × 2 bytes; stereo gives
                    // 4.
                    int blockAlign = le16(fmt, 2) * 2;
                    // Milliseconds become whole sample frames before the multiply by blockAlign,
                    // so the offset always lands on a frame boundary. For 44100 Hz stereo and
                    // startMs 1500: 1500 × 44100 / 1000 = 66150 frames, × 4 = 264600 bytes past
                    // the start of the samples.
                    long from = wav[1] + segment.startMs * sampleRate / 1000 * blockAlign;
                    // Clamped to the end of the data chunk, so an endMs past the file takes the
                    // rest of it.
                    long to = Math.min(wav[2], wav[1] + segment.endMs * sampleRate / 1000 * blockAlign);
                    // A start at or past the end writes nothing, and the size check below turns
                    // that into failure.
                    if (from < to) {
                        joined.write(data, (int) from, (int) (to - from));
                    }
                } else {
                    copyMp3Frames(data, segment.startMs, segment.endMs, joined);
                }
                // Each segment must add bytes; one empty cut fails the whole join.
                if (joined.size() == before) {
                    return false;
                }
            }
            OutputStream output = new FileOutputStream(outPath);
            try {
                if (format != null) {
                    // A 44-byte WAV header: the RIFF chunk header, a 16-byte fmt chunk and the
                    // data chunk header.
                    byte[] header = new byte[44];
                    System.arraycopy("RIFF".getBytes("ISO-8859-1"), 0, header, 0, 4);
                    // The RIFF size counts everything after its own 8 bytes: the 36 remaining
                    // header bytes plus the samples.
                    putLe32(header, 4, 36 + joined.size());
                    System.arraycopy("WAVEfmt ".getBytes("ISO-8859-1"), 0, header, 8, 8);
                    putLe32(header, 16, 16);
                    System.arraycopy(format, 0, header, 20, 16);
                    // Overwrites the first four fmt bytes with format tag 1 (PCM) in the low half
                    // and the channel count in the high half, because the tag was not compared
                    // between segments.
                    putLe32(header, 20, (le16(format, 2) << 16) | 1);
                    System.arraycopy("data".getBytes("ISO-8859-1"), 0, header, 36, 4);
                    putLe32(header, 40, joined.size());
                    output.write(header);
                }
                // MP3 output gets no header: the frames are written as they are, without the
                // inputs' leading ID3 tags.
                joined.writeTo(output);
            } finally {
                output.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For a 16-bit PCM WAV: where its fmt chunk's body starts and where its samples start and end;
     * null when data is not such a file.
     */
    private static int[] wavChunks(byte[] data) throws IOException {
        // Needs a file of at least 44 bytes with RIFF at offset 0 and WAVE at offset 8.
        if (data.length < 44 || data[0] != 'R' || data[1] != 'I' || data[2] != 'F' || data[3] != 'F'
                || data[8] != 'W' || data[9] != 'A' || data[10] != 'V' || data[11] != 'E') {
            return null;
        }
        // Chunks start after the 12-byte RIFF header; each has a 4-byte id followed by a 4-byte
        // little-endian size.
        int pos = 12;
        int fmtPos = -1;
        while (pos + 8 <= data.length) {
            int size = le32(data, pos + 4);
            String id = new String(data, pos, 4, "ISO-8859-1");
            if ("fmt ".equals(id)) {
                fmtPos = pos + 8;
            } else if ("data".equals(id) && fmtPos >= 0) {
                int channels = le16(data, fmtPos + 2);
                int sampleRate = le32(data, fmtPos + 4);
                int bits = le16(data, fmtPos + 14);
                // Only 16-bit samples with at least one channel and a positive rate are accepted;
                // anything else makes the file unusable here.
                if (bits != 16 || channels <= 0 || sampleRate <= 0) {
                    return null;
                }
                // The end is clamped to the file length, so a size field larger than the file
                // never reads past it.
                return new int[]{fmtPos, pos + 8, Math.min(data.length, pos + 8 + size)};
            }
            // Chunk bodies are padded to an even length, hence the extra byte after an odd size.
            pos += 8 + size + (size & 1);
        }
        return null;
    }

    private static int le16(byte[] d, int p) {
        // Each byte is masked with 0xff to undo Java's sign extension before the shift.
        return (d[p] & 0xff) | ((d[p + 1] & 0xff) << 8);
    }

    private static int le32(byte[] d, int p) {
        // Joins two 16-bit halves; a value of 2^31 or more comes out negative.
        return le16(d, p) | (le16(d, p + 2) << 16);
    }

    private static void putLe32(byte[] d, int p, int v) {
        // Stores the value low byte first, the reverse of le32.
        d[p] = (byte) v;
        d[p + 1] = (byte) (v >> 8);
        d[p + 2] = (byte) (v >> 16);
        d[p + 3] = (byte) (v >> 24);
    }

    private static byte[] readAll(File in) throws IOException {
        // Reads until the array is full or the stream ends early; a short read leaves the rest as
        // zeros.
        byte[] data = new byte[(int) in.length()];
        InputStream input = new FileInputStream(in);
        try {
            int read = 0;
            while (read < data.length) {
                int n = input.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        } finally {
            input.close();
        }
        return data;
    }

    /**
     * Layer III bitrates in kbps by bitrate index: row 0 is used for MPEG-1, row 1 for the other
     * versions.
     */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    /**
     * Sample rates by version field (0 MPEG-2.5, 2 MPEG-2, 3 MPEG-1) and rate index; row 1 is the
     * reserved version, which the header check rejects.
     */
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private static void copyMp3Frames(byte[] data, long startMs, long endMs, ByteArrayOutputStream output) {
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // A leading ID3v2 tag is skipped: its size is four 7-bit bytes, plus the tag's 10-byte
            // header.
            pos = 10 + (((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f));
        }
        double timeMs = 0;
        // timeMs is the start time of the frame at pos, so the walk stops at the first frame
        // starting at or after endMs.
        while (pos + 4 <= data.length && timeMs < endMs) {
            int b1 = data[pos + 1] & 0xff;
            int b2 = data[pos + 2] & 0xff;
            int version = (b1 >> 3) & 3;
            int bitrateIndex = (b2 >> 4) & 0xf;
            int rateIndex = (b2 >> 2) & 3;
            // Not a Layer III frame header (sync bits, reserved version, another layer, free or
            // bad bitrate, reserved rate): step one byte and search again.
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || ((b1 >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int sampleRate = SAMPLE_RATES[version][rateIndex];
            // Frame length in bytes, plus the padding bit. For MPEG-1 at 128 kbps and 44100 Hz
            // without padding: 144000 × 128 / 44100 = 417 bytes.
            int length = (mpeg1 ? 144000 : 72000) * BITRATES[mpeg1 ? 0 : 1][bitrateIndex] / sampleRate + ((b2 >> 1) & 1);
            // A frame cut off by the end of the file ends the copy.
            if (pos + length > data.length) break;
            // Frames that start before startMs are counted in time but not written.
            if (timeMs >= startMs) {
                output.write(data, pos, length);
            }
            // A frame holds 1152 samples (MPEG-1) or 576. At 44100 Hz that is about 26.12 ms, so
            // startMs 1000 skips the first 39 frames.
            timeMs += (mpeg1 ? 1152 : 576) * 1000.0 / sampleRate;
            pos += length;
        }
    }

    private void postError(final int what) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the event runs, not when it was posted, and the event
                // is dropped when none is set.
                if (onErrorListener != null) {
                    onErrorListener.onError(PlayController.this, what, 0);
                }
            }
        });
    }

    private void postInfo(final int what, final int extra) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // Like postError, the listener is read at run time, and with none set the progress
                // event is dropped.
                if (onInfoListener != null) {
                    onInfoListener.onInfo(PlayController.this, what, extra);
                }
            }
        });
    }
}
