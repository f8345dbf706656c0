package com.zaltatro.android.ringtone.history;

import com.zaltatro.android.ringtone.model.StatisticLog;
import com.zaltatro.android.ringtone.net.NetInit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one statistics report (a ready GET address); a report that can't be sent is kept in the
 * statistics file, which StatisticService sends again later.
 */
public class StatisticSaveThread extends Thread {

    private final String url;

    public StatisticSaveThread(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        boolean sent = false;
        try {
            Response response = NetInit.getClient().newCall(new Request.Builder().url(url).get().build()).execute();
            sent = response.isSuccessful();
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!sent) {
            StatisticLog.SaveUrl(url);
        }
    }
}
