/*
 * Reads and rewrites a JSON list of MessageInfoBean kept in a single file in the app cache
 * directory, reached through a lazily created singleton. Each query reads and parses the whole
 * file with Gson on every call, and nothing is held in memory between calls. Read and parse
 * failures are swallowed and give null, and the two count methods return 0 without touching the
 * file.
 */
package com.zaltatro.android.ringtone.message.msgcenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.MessageRespone;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListCache {

    private static MessageListCache instance;
    /**
     * Built when the class is first loaded, so the application object must already be available by
     * then.
     */
    public static final String cachePath = KGRingApplication.getMyApplication().getApplication()
            .getApplicationContext().getCacheDir() + "/message_list.data";

    /**
     * synchronized so concurrent first calls create just one instance; the instance holds no
     * state, since every method works on the file.
     */
    public static synchronized MessageListCache getInstance() {
        if (instance == null) {
            instance = new MessageListCache();
        }
        return instance;
    }

    public int getUnreadCount() {
        return 0;
    }

    public int getTotalCount() {
        return 0;
    }

    public List<MessageRespone.MessageInfoBean> getNewMessages() {
        Gson gson = new GsonBuilder().create();
        String path = cachePath;
        try {
            String json = ToolUtils.readFile(path);
            // An empty read result gives null rather than an empty list, so callers must handle
            // both.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            List<MessageRespone.MessageInfoBean> list = gson.fromJson(json, new TypeToken<List<MessageRespone.MessageInfoBean>>() {
            }.getType());
            List<MessageRespone.MessageInfoBean> lastList = new ArrayList<>();
            // If Gson yields null, as for a file holding the JSON literal null, the loop's
            // exception is caught and an empty list is returned instead of null.
            try {
                for (MessageRespone.MessageInfoBean info : list) {
                    if (info.isNew) {
                        lastList.add(info);
                    }
                }
            } catch (Exception e) {
            }
            return lastList;
        } catch (Exception e) {
        }
        return null;
    }

    public MessageRespone.MessageInfoBean getLatestMessage() {
        Gson gson = new GsonBuilder().create();
        String path = cachePath;
        try {
            String json = ToolUtils.readFile(path);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            List<MessageRespone.MessageInfoBean> list = gson.fromJson(json, new TypeToken<List<MessageRespone.MessageInfoBean>>() {
            }.getType());
            // Latest means first in file order; an empty array, like an empty file, gives null.
            if (list != null && list.size() > 0)
                return list.get(0);
        } catch (Exception e) {
        }
        return null;
    }

    public List<MessageRespone.MessageInfoBean> getReadMessages() {
        Gson gson = new GsonBuilder().create();
        String path = cachePath;
        try {
            String json = ToolUtils.readFile(path);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            List<MessageRespone.MessageInfoBean> list = gson.fromJson(json, new TypeToken<List<MessageRespone.MessageInfoBean>>() {
            }.getType());
            List<MessageRespone.MessageInfoBean> lastList = new ArrayList<>();
            try {
                for (MessageRespone.MessageInfoBean info : list) {
                    // Complement of getNewMessages: entries whose isNew is false, kept in file
                    // order.
                    if (!info.isNew) {
                        lastList.add(info);
                    }
                }
            } catch (Exception e) {
            }
            return lastList;
        } catch (Exception e) {
        }
        return null;
    }

    public void markAllRead() {
        Gson gson = new GsonBuilder().create();
        String path = cachePath;
        try {
            String json = ToolUtils.readFile(path);

            // An empty read skips the write, so no file is created; otherwise every entry is
            // cleared and the whole list is written back.
            if (!TextUtils.isEmpty(json)) {
                List<MessageRespone.MessageInfoBean> list = gson.fromJson(json, new TypeToken<List<MessageRespone.MessageInfoBean>>() {
                }.getType());
                for (MessageRespone.MessageInfoBean info : list) {
                    if (info.isNew)
                        info.isNew = false;
                }
                // The list is written back even when no entry was new, replacing the file with
                // Gson's re-serialised form.
                ToolUtils.writeFile(path, gson.toJson(list));
            }
        } catch (Exception e) {

        }
    }
}
