/*
 * Finds files in the ringtone directory that the database does not already list as downloaded.
 * Each one becomes a Ringtone marked as user-made and is recorded through
 * RingtoneDao.insertMakeRecord as it is built. countLocalRingtones counts files in the same
 * directory without any database check or name filter.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RingtoneScanner {
    /**
     * Returns null when the directory is missing, cannot be listed or is empty. Otherwise it
     * returns a list, possibly empty, of newly built ringtones. Subdirectories are skipped, not
     * searched.
     */
    public static List<Ringtone> scanLocalRingtones(Context ctx) {
        List<Ringtone> ringtones = null;
        // 查找铃声
        if (StoragePaths.fileExists(StoragePaths.ringtoneDir)) {
            File file = new File(
                    StoragePaths.ringtoneDir);
            File[] files = file.listFiles();
            if (files != null && files.length >= 1) {
                ringtones = new ArrayList<Ringtone>();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) {
                        // Files already recorded as downloaded under the same absolute path are
                        // left out, so only files unknown to that lookup are built and inserted.
                        if (RingtoneDao
                                .getDownloadedRingtoneByPath(
                                        ctx,
                                        files[i].getAbsolutePath()) == null) {
                            Ringtone ringtone = buildRingtone(
                                    ctx,
                                    files[i].getAbsolutePath(),
                                    i);
                            if (ringtone != null) {
                                ringtones.add(ringtone);
                            }
                        }
                    }
                }
            }

        }
        return ringtones;
    }

    private static Ringtone buildRingtone(Context ctx, String path, int i) {
        Ringtone ringtone = null;
        // An empty path, or one containing the fixed excluded file name, returns null and inserts
        // nothing.
        if (!TextUtils.isEmpty(path)
                && TextUtils.indexOf(path, "kugouslient.mp3") < 0) {
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = dateFormat1.format(System.currentTimeMillis());
            ringtone = new Ringtone();
            File file = new File(path);
            if (file != null) {
                String name = file.getName();
                if (!TextUtils.isEmpty(name)) {
                    // String.replace removes every occurrence of the extension text in the name,
                    // not only a trailing one.
                    name = name
                            .replace(StoragePaths.getExtension(path), "");
                }
                // The id is the current time formatted as yyyyMMddHHmmss followed by the file's
                // index in the listing. Index 3 appends "3", so files built in the same second
                // still get distinct ids.
                ringtone.setId(date + i);
                ringtone.setExtName(ToolUtils.getExtension(path));
                ringtone.setFilePath(path);
                ringtone.setSinger("");
                ringtone.setSize(file.length());
                ringtone.setSong(name);
                ringtone.setUrl(file.getAbsolutePath());
                ringtone.setDuration(ToolUtils.getMediaDuration(file
                        .getAbsolutePath()) / 1000);
                ringtone.setStatus(1);
                ringtone.setIsUpload(0);
                ringtone.setIsMake(1);
                ringtone.song_type = 3;
                ringtone.isMakeType = 1;
                ringtone.upload_description = "";
                ringtone.upload_tag_id = "";
                ringtone.local_data = 0;

                // Inserted as a side effect of building, with the file length narrowed to int.
                RingtoneDao.insertMakeRecord(ctx, ringtone,
                        (int) file.length(), 1);
            }

        }
        return ringtone;
    }

    /**
     * Counts every non-directory file, including already-downloaded or name-excluded ones, so the
     * total can exceed the scan result's size. An exception keeps the count reached so far.
     */
    public static int countLocalRingtones(Context ctx) {
        int total = 0;
        try {
            if (StoragePaths.fileExists(StoragePaths.ringtoneDir)) {
                File file = new File(
                        StoragePaths.ringtoneDir);
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].isDirectory()) {
                            total++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

}
