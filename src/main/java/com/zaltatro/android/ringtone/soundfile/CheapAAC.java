/*
 * Builds a per-frame gain list for AAC audio in an MP4 container without decoding the audio.
 * readBoxes walks the box tree and fills the shared sample table fields (sample sizes, chunk runs
 * and chunk offsets) and the sample rate from the first track whose sample description is mp4a.
 * readFile then walks the chunks in order, asks samplesInChunk how many samples each chunk holds,
 * and passes the first bytes of every sample to globalGain. readBoxes must finish before the frame
 * pass, and a file lacking any of the three tables yields zero frames.
 */
package com.zaltatro.android.ringtone.soundfile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * AAC in an MP4/M4A container: finds the first mp4a track's sample table (stsz, stsc, stco/co64)
 * and takes each frame's gain from the global_gain at the start of its raw data block.
 */
public class CheapAAC extends CheapSoundFile {

    /**
     * Largest frame gain seen; it is reset just before the frame pass.
     */
    private int mMaxGain;

    // sample table of the audio track being read
    private int[] sampleSizes;
    /**
     * File offset of each chunk in chunk order; stco offsets are widened as unsigned values, so
     * offsets of 2 GB and above stay positive.
     */
    private long[] chunkOffsets;
    /**
     * Runs from the stsc box in file order; a run starting at a 1-based chunk number applies until
     * the next run's first chunk.
     */
    private List<int[]> samplesPerChunk; // {firstChunk, samplesPerChunk}
    /**
     * Set while the track being walked has an mp4a sample description, and it gates which stsz,
     * stsc and stco/co64 boxes are taken, so the stsd box must come before them inside stbl.
     */
    private boolean audioTrack;

    @Override
    public void readFile(File inputFile) throws IOException {
        super.readFile(inputFile);
        RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
        try {
            readBoxes(raf, 0, raf.length());
            // A missing table means there was no mp4a track or an incomplete one, so the reader
            // reports zero frames instead of failing.
            if (sampleSizes == null || chunkOffsets == null || samplesPerChunk == null) {
                mNumFrames = 0;
                mFrameGains = new int[0];
                return;
            }
            mSamplesPerFrame = 1024;
            int frames = sampleSizes.length;
            mFrameGains = new int[frames];
            mMaxGain = 0;
            // 64 bytes cover the few header bits that globalGain reads; BitReader returns zeros
            // past the end.
            byte[] head = new byte[64];
            int sample = 0;
            // stsc numbers chunks from 1, so chunk index c is looked up as c + 1; the sample <
            // frames guards stop when the chunk tables promise more samples than stsz lists.
            for (int c = 0; c < chunkOffsets.length && sample < frames; c++) {
                long offset = chunkOffsets[c];
                int count = samplesInChunk(c + 1);
                for (int i = 0; i < count && sample < frames; i++) {
                    // The samples of a chunk lie back to back from the chunk offset, so each
                    // sample starts where the previous one ends.
                    raf.seek(offset);
                    int n = raf.read(head);
                    int gain = n > 0 ? globalGain(head) : 0;
                    mFrameGains[sample] = gain;
                    if (gain > mMaxGain) {
                        mMaxGain = gain;
                    }
                    offset += sampleSizes[sample];
                    sample++;
                }
                // Progress is reported once per chunk as samples done over the total; a false
                // answer stops reading and keeps the frames read so far.
                if (!reportProgress((double) sample / frames)) {
                    break;
                }
            }
            mNumFrames = sample;
            if (mSampleRate > 0) {
                // Duration in milliseconds, for example 430 frames × 1024 × 1000 / 44100 Hz =
                // 9984. The long cast keeps the product from overflowing int.
                mDuration = (int) ((long) mNumFrames * mSamplesPerFrame * 1000 / mSampleRate);
            }
        } finally {
            raf.close();
        }
    }

    /**
     * Returns the sample count for a 1-based chunk number from the last run whose first chunk is
     * not after it, which relies on ascending runs. With runs {1,10} and {5,8}, chunk 3 gets 10,
     * chunk 5 and later get 8, and a chunk before the first run gets 0.
     */
    private int samplesInChunk(int chunk) {
        int count = 0;
        for (int[] entry : samplesPerChunk) {
            if (entry[0] <= chunk) {
                count = entry[1];
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Walks the sibling boxes between start and end. It recurses into moov, trak, mdia, minf and
     * stbl, reads the sample description and sample table boxes it meets, and skips every other
     * box whole.
     */
    private void readBoxes(RandomAccessFile raf, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            raf.seek(pos);
            // Box sizes are unsigned 32-bit values; 1 means a 64-bit size follows the type, and 0
            // means the box runs to the end of its parent.
            long size = raf.readInt() & 0xffffffffL;
            String type = readType(raf);
            long header = 8;
            if (size == 1) {
                size = raf.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            // A size smaller than its own header would not move pos forward, so the walk stops
            // here instead of looping.
            if (size < header) {
                return;
            }
            long body = pos + header;
            long boxEnd = pos + size;
            if ("moov".equals(type) || "mdia".equals(type) || "minf".equals(type) || "stbl".equals(type)) {
                readBoxes(raf, body, boxEnd);
            } else if ("trak".equals(type)) {
                // the first track whose sample description is mp4a is kept
                if (sampleSizes == null || !audioTrack) {
                    // Reset for each track so the tables of a non-audio track are ignored; once an
                    // mp4a track has filled sampleSizes, audioTrack stays true and later tracks
                    // are skipped.
                    audioTrack = false;
                    readBoxes(raf, body, boxEnd);
                }
            } else if ("stsd".equals(type)) {
                // body + 8 skips the version/flags and the entry count to reach the first sample
                // entry's size and type.
                raf.seek(body + 8);
                raf.readInt(); // entry size
                if ("mp4a".equals(readType(raf))) {
                    audioTrack = true;
                    // Skips the entry header, reserved bytes, data reference index, reserved
                    // fields, channel count, sample size, compression id and packet size to reach
                    // the 16.16 fixed-point sample rate.
                    raf.seek(body + 8 + 8 + 6 + 2 + 8 + 2 + 2 + 2 + 2);
                    // The unsigned shift keeps the integer part: 44100 Hz is stored as 0xAC440000,
                    // a negative int, and >>> 16 gives 0xAC44 = 44100, where >> would give a
                    // negative rate.
                    mSampleRate = (raf.readInt() >>> 16);
                }
            } else if (audioTrack && "stsz".equals(type)) {
                // body + 4 skips version and flags; a nonzero fixed size means every sample has
                // that size and no per-sample table follows.
                raf.seek(body + 4);
                int fixed = raf.readInt();
                int count = raf.readInt();
                sampleSizes = new int[count];
                for (int i = 0; i < count; i++) {
                    sampleSizes[i] = fixed != 0 ? fixed : raf.readInt();
                }
            } else if (audioTrack && "stsc".equals(type)) {
                raf.seek(body + 4);
                int count = raf.readInt();
                samplesPerChunk = new ArrayList<int[]>();
                for (int i = 0; i < count; i++) {
                    int firstChunk = raf.readInt();
                    int perChunk = raf.readInt();
                    raf.readInt(); // sample description index
                    samplesPerChunk.add(new int[]{firstChunk, perChunk});
                }
            } else if (audioTrack && ("stco".equals(type) || "co64".equals(type))) {
                raf.seek(body + 4);
                int count = raf.readInt();
                chunkOffsets = new long[count];
                for (int i = 0; i < count; i++) {
                    chunkOffsets[i] = "stco".equals(type) ? (raf.readInt() & 0xffffffffL) : raf.readLong();
                }
            }
            pos = boxEnd;
        }
    }

    /**
     * ISO-8859-1 maps each byte to one char, so four-byte box types compare exactly with string
     * literals.
     */
    private static String readType(RandomAccessFile raf) throws IOException {
        byte[] t = new byte[4];
        raf.readFully(t);
        return new String(t, "ISO-8859-1");
    }

    /**
     * global_gain of the first channel stream of a raw AAC data block (single channel, LFE or
     * channel pair element); 0 for blocks that start with another element.
     */
    private static int globalGain(byte[] block) {
        CheapMP3.BitReader bits = new CheapMP3.BitReader(block, 0);
        // Element id 0 or 3 starts with a single channel stream whose first field is global_gain;
        // id 1 is a channel pair.
        int element = bits.read(3);
        bits.skip(4); // element_instance_tag
        if (element == 0 || element == 3) {
            return bits.read(8);
        }
        if (element != 1) {
            return 0;
        }
        // Without a common window, the first channel stream follows at once and global_gain is its
        // first field.
        int commonWindow = bits.read(1);
        if (commonWindow == 1) {
            bits.skip(1); // ics_reserved_bit
            int windowSequence = bits.read(2);
            bits.skip(1); // window_shape
            int maxSfb;
            int groups = 1;
            // Window sequence 2 means eight short windows, with a 4-bit max_sfb and a 7-bit
            // grouping where each 0 bit starts a new group; grouping 1011011 has two zeros, so
            // there are 3 groups.
            if (windowSequence == 2) {
                maxSfb = bits.read(4);
                int grouping = bits.read(7);
                for (int i = 6; i >= 0; i--) {
                    if (((grouping >> i) & 1) == 0) {
                        groups++;
                    }
                }
            } else {
                maxSfb = bits.read(6);
                if (bits.read(1) == 1) { // predictor data: not in AAC-LC
                    return 0;
                }
            }
            // A value of 1 means one ms_used bit per group and band, and these must be skipped to
            // reach global_gain.
            int msMaskPresent = bits.read(2);
            if (msMaskPresent == 1) {
                bits.skip(groups * maxSfb);
            }
        }
        return bits.read(8);
    }

    public int getMaxGain() {
        return mMaxGain;
    }
}
