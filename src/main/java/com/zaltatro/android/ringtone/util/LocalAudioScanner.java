/*
 * Finds local audio files and builds the music list from them. scanAudioFiles walks every storage
 * root from StoragePaths through collectAudioFiles, which keeps files with one of six audio
 * extensions unless they sit directly in the ringtone directory, and turns each file into an Audio
 * with a name, path and index letter. The Audio objects pass through a TreeSet, so their order and
 * any dropped duplicates follow Audio's own comparison. The list is saved as JSON to the cache
 * file when it differs from what is stored, and the paths are then handed to the system media
 * scanner. The shared cancelled flag is checked between stages; scanFinished marks the end of the
 * file walk, and scanCompleted is set later from the scanner callback.
 */
package com.zaltatro.android.ringtone.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.model.Audio;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * 本地音乐扫描器
 */
public class LocalAudioScanner {
    private static LocalAudioScanner sInstance;
    private boolean cancelled = false;
    private Context context;
    /**
     * Last file or directory visited by collectAudioFiles; while a scan runs it changes at every
     * entry of the walk.
     */
    public String currentPath;
    public boolean scanFinished; // 文件扫描是否完成
    /**
     * Set to false before each media scan request and to true only from the scanner callback,
     * which can happen after scanAudioFiles has already returned.
     */
    public boolean scanCompleted; // 标记媒体库是否更新完毕

    private LocalAudioScanner() {
    }

    public static LocalAudioScanner getInstance(Context context) {
        if (sInstance == null) {
            synchronized ("lock") {
                if (sInstance == null) {
                    sInstance = new LocalAudioScanner();
                }
            }
        }
        // The application context replaces any earlier one on every call, so the single instance
        // never holds an Activity.
        sInstance.context = context.getApplicationContext();
        return sInstance;
    }

    /**
     * 取消扫描
     */
    public void cancel() {
        cancelled = true;
    }

    public ArrayList<Audio> scanAudioFiles() {
        scanFinished = false;
        ArrayList<File> list = new ArrayList<>();

        // With no storage roots the method returns null and scanFinished stays false.
        String paths[] = StoragePaths.getStorageDirs(context);
        if (paths == null)
            return null;

        for (String path : paths) {
            collectAudioFiles(new File(path), list);
            if (cancelled) {
                return null;
            }
        }
        scanFinished = true;
        Log.e("z", list.toString());

        // One slot per collected file; a slot stays null when the file's name is empty, and the
        // array goes unchanged to the media scanner.
        int N = list.size();
        String[] localMp3List = new String[N];

        TreeSet<Audio> set = new TreeSet<Audio>();
        for (int i = 0; i < N; ++i) {
            File n = list.get(i);
            if (TextUtils.isEmpty(n.getName())) {
                continue;
            }

            // Only the part before the first dot is kept, so "song.live.mp3" gives "song", and
            // ".x.mp3" gives an empty name.
            String name = n.getName().split("\\.")[0];
            localMp3List[i] = n.getAbsolutePath();

            Audio am = new Audio();
            am.setName(name);
            am.setPath(n.getAbsolutePath());
            // The index letter comes from the full file name: Chinese characters become pinyin,
            // and the first character of the first word decides the title. For example, "01
            // track.mp3" gives "0", which is not a letter, so the title is "#". An empty initial
            // leaves the title unset.
            String pinyin = PinyinUtils.toPinyin(n.getName());
            String nameAction = PinyinUtils.getPinyinInitial(pinyin);
            if(nameAction.length()>0){
                String firstLetter = nameAction.substring(0, 1);
                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                boolean isLetter = pattern.matcher(firstLetter).matches();
                if(isLetter){
                    am.setTitle(firstLetter);
                }else{
                    am.setTitle("#");//其它不是字母的归为#类
                }
            }
            set.add(am);
            // Cancelling here clears the flag before returning null, so the next scan starts
            // uncancelled.
            if (cancelled) {
                cancelled = false;
                return null;
            }
        }
        ArrayList<Audio> audioMusics = new ArrayList<>();

        for (Audio am : set) {
            audioMusics.add(am);
            if (cancelled) {
                cancelled = false;
                return null;
            }

        }

        String currentJson = JsonUtils.toJsonString(audioMusics);
        //写入文件
        String json = StoragePaths.readFile(CachePaths.localMusicList);
        // The cache file is rewritten only when it is missing or its text differs from the new
        // JSON.
        if (json == null || !json.equals(currentJson)) {
            StoragePaths.writeFile(currentJson,
                    CachePaths.localMusicList);
        }

        try {
            scanMediaFiles(localMp3List);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (cancelled) {
            cancelled = false;
            return null;
        }

        return audioMusics;
    }

    /**
     * Appends matching files depth-first to out and returns that same list. Once cancelled, each
     * further call returns at once, which unwinds the recursion without visiting more entries.
     * Directories that cannot be listed are skipped.
     */
    public List<File> collectAudioFiles(File file, List<File> out) {
        currentPath = file.getPath();
        if (cancelled) {
            return out;// 文件扫描结束
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    collectAudioFiles(f, out);
                }
            }
        } else if ((file.getParentFile() == null || !file.getParentFile()
                .getPath().equals(StoragePaths.ringtoneDir))
                && (currentPath.toLowerCase().endsWith(".mp3") || currentPath.toLowerCase().endsWith(".wav") || currentPath.toLowerCase().endsWith(".m4a")
                || currentPath.toLowerCase().endsWith(".aac") || currentPath.toLowerCase().endsWith(".ape") || currentPath.toLowerCase().endsWith(".flac"))) { // 排除铃声目录下的文件，只保留指定格式的音频
            out.add(file);
        }
        return out;
    }

    @SuppressLint("NewApi")
    private void scanMediaFiles(final String[] paths) {
        try {
            scanCompleted = false;
            // The listener counts callbacks and sets scanCompleted when the count reaches the
            // number of paths passed in; a null array sets it on the first callback.
            MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                public int scanCount = 0;
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    scanCount++;
                    if (paths == null || scanCount == paths.length) {
                        scanCompleted = true;
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
