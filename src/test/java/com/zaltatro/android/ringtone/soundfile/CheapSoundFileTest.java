/*
 * Writes small sound files byte by byte into a temporary folder and checks what
 * CheapSoundFile.create makes of them: the subclass chosen, frame count, one gain per frame,
 * sample rate and samples per frame. mp3Frame and setBits build MP3 frames; box, int32 and concat
 * build big-endian MP4 boxes; le builds little-endian WAV fields. create is also tried on a file
 * without an extension, a missing file and a text file.
 */
package com.zaltatro.android.ringtone.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The cutter's waveform rests on reading frame gains out of real files.
 */
public class CheapSoundFileTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One MPEG-1 layer III frame, 128 kbit/s, 44.1 kHz, stereo, no CRC (417 bytes). */
    private static byte[] mp3Frame(int gainCh0, int gainCh1) {
        // Header: sync, MPEG-1 layer III without CRC, 128 kbit/s at 44.1 kHz without padding,
        // stereo. 144 * 128000 / 44100 rounds down to 417, the array length.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x00;
        // side info: main_data_begin 9, private 3, scfsi 8, then per granule and channel 59 bits,
        // of which global_gain is bits 21..28
        for (int gr = 0; gr < 2; gr++) {
            setBits(frame, 32 + 20 + (gr * 2) * 59 + 21, gainCh0);
            // For granule 1, channel 1, the gain starts at bit 32 + 20 + 3 * 59 + 21 = 250, which
            // is byte 31 from its bit 2, counted from the most significant bit.
            setBits(frame, 32 + 20 + (gr * 2 + 1) * 59 + 21, gainCh1);
        }
        return frame;
    }

    /**
     * Writes the low 8 bits of value, most significant first. It only sets bits, so the target
     * bits must already be zero, as they are in a new array; bits above 255 are lost.
     */
    private static void setBits(byte[] data, int bitOffset, int value) {
        for (int i = 0; i < 8; i++) {
            int bit = (value >> (7 - i)) & 1;
            int pos = bitOffset + i;
            if (bit == 1) {
                data[pos >> 3] |= (byte) (1 << (7 - (pos & 7)));
            }
        }
    }

    /**
     * Writes the parts back to back in the order given; newFile fails if the name already exists
     * in the folder.
     */
    private File write(String name, byte[]... parts) throws IOException {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        for (byte[] part : parts) {
            out.write(part);
        }
        out.close();
        return f;
    }

    @Test
    public void mp3FramesAfterId3TagGiveOneGainEach() throws IOException {
        // An ID3v2 tag of 10 header bytes with syncsafe size 5, then five body bytes, 15 bytes in
        // all, which the reader must skip to find the first frame.
        byte[] id3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 5, 1, 2, 3, 4, 5};
        File f = write("song.mp3", id3, mp3Frame(100, 120), mp3Frame(150, 90), mp3Frame(0, 0));

        CheapSoundFile sound = CheapSoundFile.create(f.getAbsolutePath(), null, ".mp3");

        assertTrue(sound instanceof CheapMP3);
        assertEquals(3, sound.getNumFrames());
        // Each expected gain is the larger of its frame's two channel gains: 120 from (100, 120),
        // 150 from (150, 90), and 0.
        assertArrayEquals(new int[]{120, 150, 0}, sound.getFrameGains());
        assertEquals(44100, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());
        assertEquals(150, ((CheapMP3) sound).getMaxGain());
    }

    @Test
    public void formatIsTakenFromContentWhenNameSaysNothing() throws IOException {
        File f = write("recording", mp3Frame(60, 60));

        CheapSoundFile sound = CheapSoundFile.create(f.getAbsolutePath(), null, "");

        assertTrue(sound instanceof CheapMP3);
        assertEquals(1, sound.getNumFrames());
        // The two-argument create gives null both for a missing file and for content in no known
        // sound format.
        assertNull(CheapSoundFile.create(new File(tmp.getRoot(), "missing.mp3").getAbsolutePath(), null));
        assertNull(CheapSoundFile.create(write("notes.txt", "hello".getBytes()).getAbsolutePath(), null));
    }

    @Test
    public void m4aSampleTableGivesFramesAndGlobalGains() throws IOException {
        // two AAC raw blocks, single channel element: id 0, tag 0, global_gain
        byte[] block1 = {(byte) 0x00, (byte) 0xC8 >> 1, (byte) 0x00, 0, 0, 0, 0, 0, 0, 0};
        byte[] block2 = {(byte) 0x00, (byte) (0x64 >> 1), (byte) 0x00, 0, 0, 0, 0, 0, 0, 0};
        // global_gain starts after 7 bits: value v sits as (v >> 1) in byte 0's last bit + byte 1
        block1[0] = (byte) ((200 >> 7) & 1);
        // A 3-bit element id and a 4-bit tag come first, so global_gain takes bits 7 to 14. For
        // 200, byte 0 ends in 1 and byte 1 is 144, so the bits read 1 then 1001000, which is 200.
        block1[1] = (byte) ((200 << 1) & 0xFE);
        block2[0] = (byte) ((100 >> 7) & 1);
        block2[1] = (byte) ((100 << 1) & 0xFE);

        byte[] mdat = box("mdat", concat(block1, block2));
        // The 36-byte mp4a entry ends with the sample rate in 16.16 fixed point, so 22050 is
        // shifted into the upper half.
        byte[] stsd = box("stsd", concat(int32(0), int32(1),
                concat(int32(36), "mp4a".getBytes(), new byte[6], new byte[2], new byte[8],
                        new byte[2], new byte[2], new byte[2], new byte[2], int32(22050 << 16))));
        // stsz has no common size and lists two samples of 10 bytes, one per block; stsc puts both
        // in chunk 1.
        byte[] stsz = box("stsz", concat(int32(0), int32(0), int32(2), int32(10), int32(10)));
        byte[] stsc = box("stsc", concat(int32(0), int32(1), int32(1), int32(2), int32(1)));
        byte[] ftyp = box("ftyp", "M4A \0\0\0\0".getBytes());
        // the chunk offset points at the mdat payload, which follows ftyp
        byte[] stco = box("stco", concat(int32(0), int32(1), int32(ftyp.length + 8)));
        byte[] moov = box("moov", box("trak", box("mdia", box("minf", box("stbl", concat(stsd, stsz, stsc, stco))))));
        File f = write("song.m4a", ftyp, mdat, moov);

        CheapSoundFile sound = CheapSoundFile.create(f.getAbsolutePath(), null, "m4a");

        assertTrue(sound instanceof CheapAAC);
        assertEquals(2, sound.getNumFrames());
        assertArrayEquals(new int[]{200, 100}, sound.getFrameGains());
        assertEquals(22050, sound.getSampleRate());
        assertEquals(1024, sound.getSamplesPerFrame());
        assertEquals(200, ((CheapAAC) sound).getMaxGain());
    }

    @Test
    public void recordedWavGivesLoudestSampleOfEachFrame() throws IOException {
        byte[] pcm = new byte[2048 * 2];
        // Samples are 16-bit little-endian mono. 12800 is sample 50 and -25600 is sample 1500, so
        // at 1024 samples per frame they fall in frames 0 and 1.
        pcm[100] = (byte) 12800;
        pcm[101] = (byte) (12800 >> 8);
        pcm[3000] = (byte) -25600;
        pcm[3001] = (byte) (-25600 >> 8);
        // PCM format 1, one channel, 8000 Hz, byte rate 16000, block align 2, 16 bits.
        byte[] fmt = concat("fmt ".getBytes(), le(16), new byte[]{1, 0, 1, 0}, le(8000), le(16000), new byte[]{2, 0, 16, 0});
        // RIFF size 36 counts "WAVE", the 24-byte fmt chunk and the 8-byte data header, plus the
        // data.
        File f = write("acme_record_temp.wav", "RIFF".getBytes(), le(36 + pcm.length), "WAVE".getBytes(), fmt,
                "data".getBytes(), le(pcm.length), pcm);

        CheapSoundFile sound = CheapSoundFile.create(f.getAbsolutePath(), null, ".wav");

        assertEquals(2, sound.getNumFrames());
        // The expected gains equal the peak magnitudes divided by 128: 12800 gives 100, and 25600
        // gives 200.
        assertArrayEquals(new int[]{100, 200}, sound.getFrameGains());
        assertEquals(8000, sound.getSampleRate());
        assertEquals(1024, sound.getSamplesPerFrame());
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] box(String type, byte[] body) {
        // A box's size includes its own 8-byte size and type header.
        return concat(int32(body.length + 8), type.getBytes(), body);
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
