/*
 * Builds a per-frame gain list for MPEG audio Layer III by scanning the whole file as a byte
 * array. readFile skips a leading ID3v2 tag, then steps from header to header by the computed
 * frame length. It takes the sample rate and frame size from the first valid frame and hands each
 * frame's side information to sideInfoGain. readAll and the BitReader bit-field reader also serve
 * the other readers in the package.
 */
package com.zaltatro.android.ringtone.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MPEG audio layer III reader: walks the frame headers and takes each frame's gain from the
 * largest global_gain of its side information.
 */
public class CheapMP3 extends CheapSoundFile {

    /**
     * Kbit/s for each bitrate index; MPEG 2 and 2.5 share the second table, and indexes 0 and 15
     * are rejected before lookup.
     */
    private static final int[] BITRATES_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * Rows are indexed by the header's 2-bit version field and columns by its rate index.
     */
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000},   // MPEG 2.5
            {0, 0, 0},              // reserved
            {22050, 24000, 16000},  // MPEG 2
            {44100, 48000, 32000}}; // MPEG 1

    private int mMaxGain;

    @Override
    public void readFile(File inputFile) throws IOException {
        super.readFile(inputFile);
        byte[] data = readAll(inputFile);

        int pos = 0;
        // ID3v2 tag before the first frame
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag size is four 7-bit bytes: 00 00 02 01 gives (2 << 7) | 1 = 257, so frames
            // start at 10 + 257 = 267, plus 10 when the footer flag is set.
            int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }

        int capacity = 64;
        int[] gains = new int[capacity];
        int frames = 0;
        mMaxGain = 0;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xff;
            int b2 = data[pos + 2] & 0xff;
            // No frame sync of 11 set bits here, so the scan slides forward one byte.
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0) {
                pos++;
                continue;
            }
            int version = (b1 >> 3) & 3;
            int layer = (b1 >> 1) & 3;
            int bitrateIndex = (b2 >> 4) & 0xf;
            int rateIndex = (b2 >> 2) & 3;
            // Rejects the reserved version, layers other than III, bitrate indexes 0 and 15 and
            // the reserved rate, again by sliding one byte.
            if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int bitrate = (mpeg1 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex];
            int sampleRate = SAMPLE_RATES[version][rateIndex];
            int padding = (b2 >> 1) & 1;
            // Frame length in bytes; 128 kbit/s at 44100 Hz in MPEG 1 gives 144000 × 128 / 44100 =
            // 417, plus one byte when padding is set.
            int frameLength = (mpeg1 ? 144000 : 72000) * bitrate / sampleRate + padding;
            // A truncated last frame or an implausibly short length ends the scan.
            if (frameLength < 8 || pos + frameLength > data.length) {
                break;
            }
            // Channel mode 3 is single channel, which changes the side information layout.
            boolean mono = ((data[pos + 3] & 0xff) >> 6) == 3;
            // A clear protection bit means a 16-bit CRC follows the header, so side information
            // starts two bytes later.
            boolean crc = (b1 & 1) == 0;

            // The first accepted frame fixes the sample rate and samples per frame for the whole
            // file.
            if (frames == 0) {
                mSampleRate = sampleRate;
                mSamplesPerFrame = mpeg1 ? 1152 : 576;
            }
            int gain = sideInfoGain(data, pos + 4 + (crc ? 2 : 0), mpeg1, mono);
            // The gain array doubles when full, so the copying cost per frame stays constant on
            // average.
            if (frames == capacity) {
                capacity *= 2;
                int[] bigger = new int[capacity];
                System.arraycopy(gains, 0, bigger, 0, frames);
                gains = bigger;
            }
            gains[frames++] = gain;
            if (gain > mMaxGain) {
                mMaxGain = gain;
            }
            pos += frameLength;
            // Progress is bytes consumed over file size; a false answer stops reading and keeps
            // the frames so far.
            if (!reportProgress((double) pos / data.length)) {
                break;
            }
        }
        mNumFrames = frames;
        mFrameGains = new int[frames];
        System.arraycopy(gains, 0, mFrameGains, 0, frames);
        if (frames > 0 && mSampleRate > 0) {
            mDuration = (int) ((long) frames * mSamplesPerFrame * 1000 / mSampleRate);
        }
    }

    /**
     * The largest global_gain over the granules and channels of one frame's side information.
     */
    private static int sideInfoGain(byte[] data, int offset, boolean mpeg1, boolean mono) {
        BitReader bits = new BitReader(data, offset);
        int channels = mono ? 1 : 2;
        int granules;
        int skip;
        // MPEG 1 side information starts with a 9-bit main_data_begin, 5 (mono) or 3 private bits
        // and 4 scfsi bits per channel, then two granules of 59 bits per channel. MPEG 2 has 8
        // bits, 1 or 2 private bits and one granule of 63 bits.
        if (mpeg1) {
            bits.skip(9 + (mono ? 5 : 3) + 4 * channels);
            granules = 2;
            // What remains of a 59-bit block after part2_3_length (12), big_values (9) and
            // global_gain (8) is 30 bits.
            skip = 59 - 12 - 9 - 8;
        } else {
            bits.skip(8 + (mono ? 1 : 2));
            granules = 1;
            skip = 63 - 12 - 9 - 8;
        }
        int max = 0;
        for (int gr = 0; gr < granules; gr++) {
            for (int ch = 0; ch < channels; ch++) {
                bits.skip(12 + 9);
                int globalGain = bits.read(8);
                if (globalGain > max) {
                    max = globalGain;
                }
                bits.skip(skip);
            }
        }
        return max;
    }

    /**
     * Reads the whole file into one array sized from its length; if the stream ends early, the
     * tail stays zero.
     */
    static byte[] readAll(File file) throws IOException {
        long length = file.length();
        byte[] data = new byte[(int) length];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    public int getMaxGain() {
        return mMaxGain;
    }

    /**
     * Reads big-endian bit fields; past the end of the data it reads zeros.
     */
    static class BitReader {
        private final byte[] data;
        /**
         * Absolute bit position, advanced by both skip and read; it may move past the end of the
         * data.
         */
        private long bitPos;

        BitReader(byte[] data, int byteOffset) {
            this.data = data;
            this.bitPos = (long) byteOffset * 8;
        }

        void skip(int n) {
            bitPos += n;
        }

        /**
         * Reads n bits, most significant first; on byte 0xB4, read(3) yields bits 1, 0, 1 = 5.
         */
        int read(int n) {
            int value = 0;
            for (int i = 0; i < n; i++) {
                int byteIndex = (int) (bitPos >> 3);
                int bit = 0;
                if (byteIndex < data.length) {
                    bit = (data[byteIndex] >> (7 - (int) (bitPos & 7))) & 1;
                }
                value = (value << 1) | bit;
                bitPos++;
            }
            return value;
        }
    }
}
