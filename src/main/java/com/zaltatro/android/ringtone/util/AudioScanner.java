/*
 * Builds the list of local audio files from the media store's external audio table, keeping only
 * non-empty files whose path ends in a supported audio suffix. Rows are read through a
 * SortedCursor built over the query cursor when that wrapper can be built, and each item's title
 * is then the first letter of the song title's pinyin initials; otherwise the raw cursor is read
 * and every title is "-1". After reading, items whose title starts with a Latin letter are moved
 * ahead of all others, each group keeping its order. A missing SD card or a failed query yields an
 * empty list.
 */
package com.zaltatro.android.ringtone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.model.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description: 媒体资源扫描类
 */
public class AudioScanner extends ContextWrapper {

    /**
     * The scanner is a ContextWrapper so getContentResolver can be called on it directly, backed
     * by the given context.
     */
    public AudioScanner(Context base) {
        super(base);

    }

    public List<Audio> scanAudios() {
        List<Audio> list = new ArrayList<Audio>();
        // 判断SD卡是否存在
        boolean sdCardExist = ToolUtils.hasSdCard();
        // Without an SD card no query is made and the empty list is returned.
        if (sdCardExist) {
            ContentResolver contentResolver = this.getContentResolver();
            Cursor cursor = null;
            try {
                // Only rows with a size above zero are requested, ordered by file path; a query
                // that throws is ignored, which leaves the cursor null so the method returns an
                // empty list.
                cursor = contentResolver.query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        AudioColumns.columns, // Which columns to return
                        MediaStore.Audio.Media.SIZE + " > 0", // Which rows to
                        // return (non-empty files)
                        null, // Selection arguments (none)
                        MediaStore.Audio.AudioColumns.DATA + " ASC" // Sort order
                );
            } catch (Exception e2) {

            }
            SortedCursor sc = null;
            if (cursor != null) {
                boolean haveException = false;
                try {
                    // Wrapping can throw an exception or an Error, or produce no columns; any of
                    // these sets haveException and sends reading to the raw cursor branch instead.
                    sc = new SortedCursor(cursor,
                            MediaStore.Audio.AudioColumns.TITLE);
                    if (sc == null || sc.getColumnCount() == 0) {
                        haveException = true;
                    }
                } catch (Exception e) {
                    haveException = true;
                } catch (Error e) {
                    haveException = true;
                }
                // 如果没有异常的情况下使用sc
                if (!haveException) {
                    // Rows are visited by absolute position once moveToFirst confirms the cursor
                    // has at least one row.
                    if (sc.moveToFirst()) {
                        for (int i = 0; i < sc.getCount(); i++) {
                            sc.moveToPosition(i);
                            Audio mi = new Audio();
                            mi.setId(sc
                                    .getLong(sc
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                            mi.setName(sc
                                    .getString(sc
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                            mi.setPath(sc
                                    .getString(sc
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                            mi.setDuration(sc.getInt(sc
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                            // The title is converted to pinyin and its initials taken; only the
                            // first character is kept as the item title, and an empty initials
                            // string leaves the title unset.
                            String pinyinName = PinyinUtils.toPinyin(
                                    sc.getString(sc
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                            String pinyinHeader = PinyinUtils
                                    .getPinyinInitial(pinyinName);
                            if (pinyinHeader.length() > 0) {
                                mi.setTitle(pinyinHeader.substring(0, 1));
                            }

                            // Rows with an empty path are dropped before any file checks.
                            if (!TextUtils.isEmpty(mi.getPath())) {
                                File sdFile = new File(mi.getPath());
                                // 只添加.mp3,.wav,.m4a,.aac,.ape,.flac
                                if (sdFile != null) {
                                    // Suffix filter: .aac, .ape and .flac match in any letter case
                                    // through toLowerCase, while .mp3, .wav and .m4a match only
                                    // all-lower or all-upper, so a path ending in .Mp3 is
                                    // rejected.
                                    if ((sdFile.isFile() && sdFile
                                            .getAbsolutePath().endsWith(".mp3"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".MP3"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".wav"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".WAV"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".m4a"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".M4A"))
                                            || (sdFile.getAbsolutePath()
                                            .toLowerCase()
                                            .endsWith(".aac"))
                                            || (sdFile.getAbsolutePath()
                                            .toLowerCase()
                                            .endsWith(".ape"))
                                            || (sdFile.getAbsolutePath()
                                            .toLowerCase()
                                            .endsWith(".flac"))) {
                                        // The item is added only when the name part of the file is
                                        // non-empty.
                                        if (!TextUtils.isEmpty(sdFile.getName())) {
                                            list.add(mi);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // On this path only sc is closed here; the raw cursor is closed explicitly
                    // only in the fallback branch below.
                    sc.close();
                } else {
                    if (cursor.moveToFirst()) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            Audio mi = new Audio();
                            mi.setId(cursor
                                    .getLong(cursor
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                            mi.setName(cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                            mi.setPath(cursor
                                    .getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                            mi.setDuration(cursor.getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));

                            // The fallback has no pinyin step; "-1" starts with a non-letter, so
                            // getTitleIndex maps every such item to "#" and the regrouping below
                            // keeps them in read order.
                            mi.setTitle("-1");
                            if (!TextUtils.isEmpty(mi.getPath())) {
                                File sdFile = new File(mi.getPath());
                                // 只添加.mp3,.wav,.m4a,.aac,.ape,.flac
                                if (sdFile != null) {
                                    if ((sdFile.isFile() && sdFile
                                            .getAbsolutePath().endsWith(".mp3"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".MP3"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".wav"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".WAV"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".m4a"))
                                            || (sdFile.getAbsolutePath()
                                            .endsWith(".M4A"))
                                            || (sdFile.getAbsolutePath()
                                            .toLowerCase()
                                            .endsWith(".aac"))
                                            || (sdFile.getAbsolutePath()
                                            .toLowerCase()
                                            .endsWith(".ape"))
                                            || (sdFile.getAbsolutePath()
                                            .toLowerCase()
                                            .endsWith(".flac"))) {
                                        if (!TextUtils.isEmpty(sdFile.getName())) {
                                            list.add(mi);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    cursor.close();
                }

                // Stable partition on the title index: titles "Z", "3", "a" come out as "Z", "a",
                // "3".
                List<Audio> listLetter = new ArrayList<Audio>();
                List<Audio> listSign = new ArrayList<Audio>();
                try {
                    for (int index = 0; index < list.size(); index++) {
                        Audio userLetter = list.get(index);
                        if (getTitleIndex(userLetter.getTitle()).equals("#")) {
                            listSign.add(userLetter);
                        } else {
                            listLetter.add(userLetter);
                        }
                    }
                    // The list is refilled in place so the caller gets the same list object; an
                    // exception while regrouping is swallowed.
                    list.clear();
                    for (int index = 0; index < listLetter.size(); index++) {
                        list.add(listLetter.get(index));
                    }
                    for (int index = 0; index < listSign.size(); index++) {
                        list.add(listSign.get(index));
                    }
                } catch (Exception e) {

                }
            }
        }

        return list;
    }

    /**
     * 获取标题索引
     *
     * @param name
     * @return
     */
    private String getTitleIndex(String name) {
        // Null or blank names map to "#"; otherwise the first non-space character is tested as a
        // single ASCII letter. Examples: " beat" gives "B", "9 lives" gives "#", a Chinese
        // character gives "#".
        String str = null;
        if (name == null) {
            str = "#";
        } else {
            if (name.trim().length() == 0) {
                str = "#";
            } else {
                char c = name.trim().substring(0, 1).charAt(0);
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                if (pattern.matcher(c + "").matches()) {
                    str = (c + "").toUpperCase();
                } else {
                    str = "#";
                }
            }
        }
        return str;
    }
}
