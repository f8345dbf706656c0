/*
 * Lazily created singleton that caches the new-fans and unread-message counts. refreshIfStale does
 * nothing for guests or within a minute of the last refresh; otherwise it fires both GET requests.
 * The fans answer overwrites newCount and posts event 51 carrying it. Only a failed fans request
 * resets the timestamp, so the next call retries at once.
 */
package com.zaltatro.android.ringtone.message.msgcenter;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.framework.component.api.RingUrls;

import org.json.JSONObject;

/**
 * 新粉丝数与未读消息数，超过刷新间隔时向服务器重新查询；新粉丝数变化后发出事件51
 */
public class MessageCountManager {
    /**
     * One minute, in milliseconds.
     */
    private static final long REFRESH_INTERVAL = 60 * 1000L;
    private static MessageCountManager instance;

    /** 新粉丝数 */
    public int newCount;
    /** 未读消息数 */
    public int unreadCount;
    private long lastRefreshTime;

    /**
     * Synchronized so that two first calls on different threads still create a single instance.
     */
    public static synchronized MessageCountManager getInstance() {
        if (instance == null) {
            instance = new MessageCountManager();
        }
        return instance;
    }

    /**
     * 读过一条消息后未读数减一
     */
    public void deductReadCount() {
        // Keeps the count from going below zero.
        if (unreadCount > 0) {
            unreadCount--;
        }
    }

    public void refreshIfStale() {
        long now = System.currentTimeMillis();
        // Example: lastRefreshTime 0 lets any call through; after a refresh at time t, a call at t
        // + 30 s returns here.
        if (KGRingApplication.getMyApplication().isGuest() || now - lastRefreshTime < REFRESH_INTERVAL) {
            return;
        }
        // Stamped before the requests go out, so calls made while they are in flight do not send
        // them again.
        lastRefreshTime = now;
        NetApi.get(RingUrls.userNoticeFansNewCount, new ComCallback() {
            @Override
            public void onResponse(String response) {
                newCount = readCount(response);
                EventData event = new EventData(51);
                event.payload = newCount;
                EventHelper.postEvent(event);
            }

            @Override
            public void onFailure(String message, int code) {
                // A timestamp of 0 makes the next refreshIfStale fetch regardless of the interval.
                lastRefreshTime = 0;
            }
        });
        NetApi.get(RingUrls.ktvMessageNewCount, new ComCallback() {
            @Override
            public void onResponse(String response) {
                unreadCount = readCount(response);
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    /**
     * Reads response.count; a missing object, bad JSON or a null response all give 0.
     */
    private static int readCount(String response) {
        try {
            JSONObject data = new JSONObject(response).optJSONObject("response");
            return data == null ? 0 : data.optInt("count");
        } catch (Exception e) {
            return 0;
        }
    }
}
