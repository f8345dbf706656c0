/*
 * parse tries each trimmed line first as a word row, then as a plain timed row, then as a header
 * attribute, and ignores lines that match none. Rows go into parallel lists indexed by row;
 * afterwards plain rows get their durations from the next row's start, and the lists become the
 * arrays of one LyricData. Packed input goes through unpack first; empty or unreadable input, or
 * text with no row, yields a null lyricData.
 */
package com.lanbetec.ktv.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.framework.lyric.IStateListener;
import com.zaltatro.framework.lyric.LyricData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * Parses word-timed lyrics: header lines such as "[ar:Singer]", rows "[start,duration]" followed by
 * words "<offset,duration,0>text" (times in ms, word offsets from the row start). Plain timed rows
 * "[mm:ss.xx]text" are taken as one word lasting until the next row. Text without any "[" is taken
 * as that text packed in a Base64 "krc1" container.
 */
public class LyricParser {

    /**
     * Groups: row start in ms, row duration in ms, and the rest of the line holding the word tags.
     */
    private static final Pattern ROW = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    /**
     * Groups: word offset, word duration and the text up to the next tag; the third number is
     * matched but not kept.
     */
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+),\\d+>([^<]*)");
    /**
     * Groups: minutes, seconds, an optional fraction after '.' or ':', and the text.
     */
    private static final Pattern TIMED_ROW = Pattern.compile("^\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\](.*)$");
    private static final Pattern ATTRIBUTE = Pattern.compile("^\\[([a-zA-Z]+):(.*)\\]$");

    /**
     * The parsed lyric; null when the text holds no timed row.
     */
    public static class Result {
        public LyricData lyricData;
    }

    public Result parse(String text) {
        Result result = new Result();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        // Any "[" marks plain lyric text; only text without one is tried as a container, and a
        // failed unpack ends with an empty result.
        if (!text.contains("[")) {
            text = unpack(text);
            if (text == null) {
                return result;
            }
        }
        Map<String, String> attributes = new HashMap<>();
        List<Long> rowStarts = new ArrayList<>();
        List<Long> rowDurations = new ArrayList<>();
        List<String[]> words = new ArrayList<>();
        List<long[]> wordStarts = new ArrayList<>();
        List<long[]> wordDurations = new ArrayList<>();
        boolean plainRows = false;

        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            Matcher row = ROW.matcher(line);
            if (row.matches()) {
                List<String> rowWords = new ArrayList<>();
                List<Long> starts = new ArrayList<>();
                List<Long> durations = new ArrayList<>();
                // E.g. "[1000,2500]<0,300,0>Hel<300,400,0>lo" gives words Hel and lo with offsets
                // 0 and 300 and durations 300 and 400, in a row starting at 1000 and lasting 2500.
                Matcher word = WORD.matcher(row.group(3));
                while (word.find()) {
                    starts.add(Long.parseLong(word.group(1)));
                    durations.add(Long.parseLong(word.group(2)));
                    rowWords.add(word.group(3));
                }
                // A row with no word tags becomes a single word spanning the whole row from offset
                // 0.
                if (rowWords.isEmpty()) {
                    rowWords.add(row.group(3));
                    starts.add(0L);
                    durations.add(Long.parseLong(row.group(2)));
                }
                rowStarts.add(Long.parseLong(row.group(1)));
                rowDurations.add(Long.parseLong(row.group(2)));
                words.add(rowWords.toArray(new String[0]));
                wordStarts.add(toArray(starts));
                wordDurations.add(toArray(durations));
                continue;
            }
            Matcher timed = TIMED_ROW.matcher(line);
            if (timed.matches()) {
                String fraction = timed.group(3) == null ? "0" : timed.group(3);
                // E.g. "[01:02.34]" gives 60000 + 2000 + 34 × 10 = 62340 ms; a one-digit fraction
                // counts tenths (5 → 500), and any other length is taken as ms as it stands.
                long start = Long.parseLong(timed.group(1)) * 60000L + Long.parseLong(timed.group(2)) * 1000L
                        + Long.parseLong(fraction) * (fraction.length() == 2 ? 10L : fraction.length() == 1 ? 100L : 1L);
                rowStarts.add(start);
                rowDurations.add(0L);
                words.add(new String[]{timed.group(4)});
                wordStarts.add(new long[]{0L});
                wordDurations.add(new long[]{0L});
                plainRows = true;
                continue;
            }
            Matcher attribute = ATTRIBUTE.matcher(line);
            if (attribute.matches()) {
                attributes.put(attribute.group(1), attribute.group(2));
            }
        }
        if (words.isEmpty()) {
            return result;
        }
        if (plainRows) {
            // A plain timed row lasts until the next row starts.
            for (int i = 0; i < rowStarts.size() - 1; i++) {
                if (rowDurations.get(i) == 0L) {
                    long duration = Math.max(0L, rowStarts.get(i + 1) - rowStarts.get(i));
                    rowDurations.set(i, duration);
                    wordDurations.get(i)[0] = duration;
                }
            }
        }
        long[][] starts = wordStarts.toArray(new long[0][]);
        long[][] durations = wordDurations.toArray(new long[0][]);
        result.lyricData = new LyricData(attributes, toArray(rowStarts), toArray(rowDurations),
                words.toArray(new String[0][]), starts, durations);
        return result;
    }

    /**
     * The text inside a Base64 "krc1" container (zlib stream masked with IStateListener.XOR_KEY,
     * as LyricEncoder writes it), or null when content is not one.
     */
    private static String unpack(String content) {
        // Any failure in decoding or inflating returns null, so parse returns an empty result.
        try {
            byte[] bytes = Base64.decode(content, Base64.DEFAULT);
            // The first four bytes must be the "krc1" magic; anything shorter or different is not
            // a container.
            if (bytes.length < 4 || bytes[0] != 'k' || bytes[1] != 'r' || bytes[2] != 'c' || bytes[3] != '1') {
                return null;
            }
            byte[] zipped = new byte[bytes.length - 4];
            for (int i = 0; i < zipped.length; i++) {
                zipped[i] = (byte) (bytes[i + 4] ^ IStateListener.XOR_KEY[i % 16]);
            }
            Inflater inflater = new Inflater();
            inflater.setInput(zipped);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // Stops when inflate yields nothing and wants more input or a dictionary, so a
                // truncated stream ends the loop with what was inflated so far.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            inflater.end();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static long[] toArray(List<Long> values) {
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
