/*
 * Adapts FileStorage to the DownloadDao singleton. The Object overloads cast to DownloadInfo and
 * forward to the typed insert and update, and query passes the selection straight to queryAll with
 * a null third argument. update reports success when at least one row with the info's key changed.
 */
package com.zaltatro.android.ringtone.down.store;

import com.zaltatro.android.ringtone.database.DownloadDao;
import com.zaltatro.android.ringtone.down.DownloadInfo;
import com.zaltatro.android.ringtone.down.FileStorage;

import java.util.List;

public class DownloadDataSource implements FileStorage {

    @Override
    public boolean update(Object obj) {
        // The cast selects the DownloadInfo overload, so this call does not recurse; an argument
        // of another type throws ClassCastException.
        return update((DownloadInfo) obj);
    }

    @Override
    public long insert(Object obj) {
        return insert((DownloadInfo) obj);
    }

    @Override
    public List<DownloadInfo> query(String selection, String[] selectionArgs) {
        return DownloadDao.getInstance().queryAll(selection, selectionArgs, null);
    }

    public long insert(DownloadInfo info) {
        return DownloadDao.getInstance().insert(info);
    }

    public boolean update(DownloadInfo info) {
        return DownloadDao.getInstance().updateByKey(info, info.getKey()) > 0 ? true : false;
    }
}
