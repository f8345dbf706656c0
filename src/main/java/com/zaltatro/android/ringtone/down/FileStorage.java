package com.zaltatro.android.ringtone.down;

import java.util.List;

/**
 * Where the download manager keeps its download records.
 */
public interface FileStorage {

    boolean update(Object obj);

    long insert(Object obj);

    List<DownloadInfo> query(String selection, String[] selectionArgs);
}
