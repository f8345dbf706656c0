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
 * Parses a word-timed lyric: either its text ("[ar:...]" tags, then rows
 * "[start,duration]&lt;offset,duration,0&gt;word...") or that text packed as Base64 of a "krc1"
 * container (zlib stream masked with IStateListener.XOR_KEY).
 */
public class LyricParser {

    public static class LyricResult {
        /** null when the input holds no timed row */
        public LyricData lyricData;
    }

    private static final Pattern ROW = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+),\\d+>([^<]*)");
    private static final Pattern TAG = Pattern.compile("^\\[([a-zA-Z]+):(.*)\\]$");

    public LyricResult parse(String content) {
        LyricResult result = new LyricResult();
        if (TextUtils.isEmpty(content)) {
            return result;
        }
        String text = content.contains("[") ? content : unpack(content);
        if (text == null) {
            return result;
        }
        Map<String, String> attributes = new HashMap<String, String>();
        List<long[]> rows = new ArrayList<long[]>();
        List<String[]> words = new ArrayList<String[]>();
        List<long[]> starts = new ArrayList<long[]>();
        List<long[]> durations = new ArrayList<long[]>();
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            Matcher row = ROW.matcher(line);
            if (row.matches()) {
                List<String> rowWords = new ArrayList<String>();
                List<Long> rowStarts = new ArrayList<Long>();
                List<Long> rowDurations = new ArrayList<Long>();
                Matcher word = WORD.matcher(row.group(3));
                while (word.find()) {
                    rowStarts.add(Long.parseLong(word.group(1)));
                    rowDurations.add(Long.parseLong(word.group(2)));
                    rowWords.add(word.group(3));
                }
                rows.add(new long[]{Long.parseLong(row.group(1)), Long.parseLong(row.group(2))});
                words.add(rowWords.toArray(new String[rowWords.size()]));
                starts.add(toArray(rowStarts));
                durations.add(toArray(rowDurations));
                continue;
            }
            Matcher tag = TAG.matcher(line);
            if (tag.matches()) {
                attributes.put(tag.group(1), tag.group(2));
            }
        }
        if (rows.isEmpty()) {
            return result;
        }
        long[] rowStarts = new long[rows.size()];
        long[] rowDurations = new long[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            rowStarts[i] = rows.get(i)[0];
            rowDurations[i] = rows.get(i)[1];
        }
        result.lyricData = new LyricData(attributes, rowStarts, rowDurations, words.toArray(new String[0][]),
                starts.toArray(new long[0][]), durations.toArray(new long[0][]));
        return result;
    }

    private static long[] toArray(List<Long> values) {
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    /**
     * The text inside a Base64 "krc1" container, or null when content is not one.
     */
    private static String unpack(String content) {
        try {
            byte[] bytes = Base64.decode(content, Base64.DEFAULT);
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
}
