/*
 * Collects statistic URLs in a list and keeps them in a JSON file. SaveUrl loads the stored log,
 * appends one URL and writes the whole log back. It is synchronized on the class, so calls within
 * one process do not interleave.
 */
package com.zaltatro.android.ringtone.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 统计日志类
 */
public class StatisticLog implements Serializable {
    private static final long serialVersionUID = 8323895406710233222L;
    private List<String> lstStatUrl;

    /**
     * Creates the list on the first add, so a new or deserialized log with no list still accepts
     * URLs.
     */
    public void addUrl(String url) {
        if (lstStatUrl == null) {
            lstStatUrl = new ArrayList<String>();
        }
        lstStatUrl.add(url);
    }

    public int getSize() {
        // Reports 0 when no URL was ever added.
        return lstStatUrl == null ? 0 : lstStatUrl.size();
    }

    public List<String> getList() {
        return lstStatUrl;
    }

    /**
     * A missing or empty file starts from an empty log. Any failure while reading, parsing or
     * writing is printed, and that URL is not saved.
     */
    public static synchronized void SaveUrl(String url) {
        File fsourse = new File(StoragePaths.STATISTIC_LOG_FILE);
        StatisticLog tmpLog = new StatisticLog();
        try {
            if (fsourse.exists()) {
                String json = ToolUtils.readFileToString(fsourse.getAbsolutePath());
                if (!TextUtils.isEmpty(json)) {
                    tmpLog = HttpRequestHelper.fromJson(json, StatisticLog.class);
                }
            }
            tmpLog.addUrl(url);
            ToolUtils.writeStringToFile(fsourse.getAbsolutePath(),
                    new Gson().toJson(tmpLog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
