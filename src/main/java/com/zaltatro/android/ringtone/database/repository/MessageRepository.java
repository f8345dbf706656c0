/*
 * Singleton front for the message cache, keyed by the pair user_id and type. Saving replaces any
 * rows for that pair with the given bean, while the two update methods change columns only on rows
 * that already exist and never insert. user_id is turned into text with String.valueOf before
 * binding, while type is bound as returned.
 */
package com.zaltatro.android.ringtone.database.repository;

import android.content.ContentValues;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.cache.MessageCache;
import com.zaltatro.android.ringtone.model.MessageRespone;

/**
 * Description    : 消息数据管理
 */
public class MessageRepository {

    /**
     * A shared MessageCache obtained with the application context, so every call on this
     * repository goes to that one cache.
     */
    private MessageCache messageDao;//消息数据库

    private static MessageRepository instance = null;

    public static synchronized MessageRepository getInstance() {
        if (instance == null) {
            instance = new MessageRepository();
        }
        return instance;
    }

    private MessageRepository() {
        messageDao = MessageCache.getInstance(KGRingApplication.getMyApplication().getApplication());
    }

    public void saveMessage(MessageRespone.MessageAllBean messageAllBean) {
        //先删除
        int count = messageDao.count("user_id = ? AND type = ? ", new String[]{String.valueOf(messageAllBean.getUser_id()), messageAllBean.getType()});
        // The delete runs only after count confirms a match; no exception is caught here, so a
        // failure in count or delete stops the insert and reaches the caller.
        if (count > 0) {
            messageDao.delete("user_id = ? AND type = ? ", new String[]{String.valueOf(messageAllBean.getUser_id()), messageAllBean.getType()});
        }
        messageDao.insert(messageAllBean);
    }

    /**
     * 更新消息总数
     *
     * @param messageAllBean
     */
    public void updateTotal(MessageRespone.MessageAllBean messageAllBean) {
        String selection = "user_id = ? AND type = ? ";
        String[] selection_args = new String[]{String.valueOf(messageAllBean.getUser_id()), messageAllBean.getType()};
        ContentValues cv = new ContentValues();
        cv.put("total", messageAllBean.getTotal());
        // When no row has this user and type, the new total is dropped and nothing is inserted.
        int count = messageDao.count(selection, selection_args);
        if (count > 0) {
            messageDao.update(cv, selection, selection_args);
        }
    }

    /**
     * 更新消息总数和删除标识
     *
     * @param messageAllBean
     */
    public void updateTotalAndDeleted(MessageRespone.MessageAllBean messageAllBean) {
        String selection = "user_id = ? AND type = ? ";
        String[] selection_args = new String[]{String.valueOf(messageAllBean.getUser_id()), messageAllBean.getType()};
        ContentValues cv = new ContentValues();
        cv.put("total", messageAllBean.getTotal());
        // Follows the same rule as updateTotal, but sys_deleted is written in the same update as
        // total.
        cv.put("sys_deleted", messageAllBean.getSys_deleted());
        int count = messageDao.count(selection, selection_args);
        if (count > 0) {
            messageDao.update(cv, selection, selection_args);
        }
    }

    public MessageRespone.MessageAllBean getMessage(String user_id, String type) {
        // queryFirst returns Object; the cast throws ClassCastException if the cache yields
        // something other than a MessageAllBean, and null passes through.
        return (MessageRespone.MessageAllBean) messageDao.queryFirst("user_id = ? AND type = ? ", new String[]{String.valueOf(user_id), type});
    }

    //删除指定用户和类型的消息
    public long countMessages(MessageRespone.MessageAllBean messageAllBean) {
        // Returns the row count reported by delete, and calling it removes those rows.
        return messageDao.delete("user_id = ? AND type = ? ", new String[]{String.valueOf(messageAllBean.getUser_id()), messageAllBean.getType()});
    }
}
