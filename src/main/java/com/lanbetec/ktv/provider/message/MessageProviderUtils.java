/*
 * Stores and reads message data through ContentHelper against three provider tables: summary rows
 * under MessageUri, chat rows under MessageChatUri and cash records under MessageCashUri. Most
 * summary and chat reads and writes are limited to the current user by adding `_userId` from
 * UserFacade.getUid(). Most save methods first check whether a row exists (hasMessage,
 * hasChatMessage, hasCash). They then either update it or batch new rows into one bulkInsert.
 * saveForwardMessages writes cash rows and then records a summary row through saveMessage. The
 * parse helpers turn each cursor into an entity list and close it.
 */
package com.lanbetec.ktv.provider.message;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanbetec.ktv.message.entity.Cash;
import com.lanbetec.ktv.message.entity.Chat;
import com.lanbetec.ktv.message.entity.MessageChatInfo;
import com.lanbetec.ktv.message.entity.MessageChatListInfo;
import com.lanbetec.ktv.message.entity.MessageForwardDictInfo;
import com.lanbetec.ktv.message.entity.MessageInfo;
import com.lanbetec.ktv.provider.ContentHelper;
import com.lanbetec.ktv.provider.user.UserFacade;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageProviderUtils {

    public static void createTables(SQLiteDatabase db) {
    }

    /**
     * Acts as an upsert keyed on `_uid` plus the current user. If hasMessage finds a row,
     * updateMessage overwrites every column except `_uid` and `_userId`, and nothing is inserted.
     */
    public static void saveMessage(MessageInfo info) {

        if (hasMessage(info.uid)) {
            updateMessage(info);
            return;
        }

        ContentValues values = new ContentValues();
        values.put("_uid", info.uid);
        values.put("title", info.title);
        values.put("subTitle", info.subTitle);
        values.put("iconUrl", info.iconUrl);
        values.put("_time", info.time);
        values.put("maxTimestamp", info.maxTimestamp);
        values.put("_type", info.type);
        values.put("_count", info.count);
        // The owner is whoever UserFacade reports when the row is saved, so rows stay with that
        // user even after the login changes.
        values.put("_userId", UserFacade.getUid());
        ContentHelper.getInstance().insert(MessageUri.CONTENT_URI, values);
    }

    /**
     * Rows that already exist are updated at once, one update each. New rows are collected and
     * written in a single bulkInsert at the end. If one uid appears twice in infos and is not
     * stored yet, both copies are inserted, because each check runs against the database before
     * the batch is written.
     */
    public static void saveMessages(List<MessageInfo> infos) {

        List<ContentValues> values = new ArrayList<ContentValues>(0);

        for (int i = 0; i < infos.size(); i++) {
            final MessageInfo info = infos.get(i);
            if (hasMessage(info.uid)) {
                updateMessage(info);
                continue;
            }
            ContentValues value = new ContentValues();
            value.put("_uid", info.uid);
            value.put("title", info.title);
            value.put("subTitle", info.subTitle);
            value.put("iconUrl", info.iconUrl);
            value.put("_time", info.time);
            value.put("maxTimestamp", info.maxTimestamp);
            value.put("_type", info.type);
            value.put("_userId", UserFacade.getUid());
            value.put("_count", info.count);
            values.add(value);
        }
        ContentHelper.getInstance().bulkInsert(MessageUri.CONTENT_URI, values.toArray(new ContentValues[values.size()]));
    }

    /**
     * Replaces the stored values instead of adding to them. For example, saving a count of 3 over
     * a stored 5 leaves 3, not 8.
     */
    public static void updateMessage(MessageInfo info) {
        ContentValues values = new ContentValues();
        values.put("title", info.title);
        values.put("subTitle", info.subTitle);
        values.put("iconUrl", info.iconUrl);
        values.put("_time", info.time);
        values.put("maxTimestamp", info.maxTimestamp);
        values.put("_type", info.type);
        values.put("_count", info.count);
        String selection = "_uid = ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(info.uid), Integer.toString(UserFacade.getUid())
        };
        ContentHelper.getInstance().update(MessageUri.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Matches on `_uid` alone, with no `_userId` condition. One call therefore changes the count
     * on that uid's rows for every user stored on the device.
     */
    public static void updateMessageCount(MessageInfo info) {
        ContentValues values = new ContentValues();
        values.put("_count", info.count);
        String selection = "_uid = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(info.uid)
        };
        ContentHelper.getInstance().update(MessageUri.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Returns every row except type 1, newest `_time` first. Type 1 rows are the ones that
     * getSystemMessages and getSystemMessageCount return. The user id is a parameter here, not
     * taken from UserFacade.
     */
    public static List<MessageInfo> getMessageList(int userId) {
        String selection = "_type != ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(1), Integer.toString(userId)
        };
        String sortOrder = "_time DESC ";
        Cursor cursor = ContentHelper.getInstance().query(MessageUri.CONTENT_URI, null, selection, selectionArgs, sortOrder);

        return parseMessages(cursor);
    }

    /**
     * Adds up `_count` over the current user's rows that are not type 1. For example, rows with
     * counts 2, 0 and 5 give 7. The sort order has no effect on the sum, and no rows gives 0.
     */
    public static int getTotalMessageCount() {
        int unreadCount = 0;
        String selection = "_type != ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(1), Integer.toString(UserFacade.getUid())
        };
        String sortOrder = "_time DESC ";
        List<MessageInfo> infos = parseMessages(ContentHelper.getInstance().query(MessageUri.CONTENT_URI, null, selection, selectionArgs, sortOrder));
        for (MessageInfo info : infos) {
            unreadCount += info.count;
        }
        return unreadCount;
    }

    /**
     * Does the same sum as getTotalMessageCount, but over type 1 rows only, so the two results
     * together cover every summary row of the user.
     */
    public static int getSystemMessageCount() {
        int unreadCount = 0;
        String selection = "_type = ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(1), Integer.toString(UserFacade.getUid())
        };
        String sortOrder = "_time DESC ";
        List<MessageInfo> infos = parseMessages(ContentHelper.getInstance().query(MessageUri.CONTENT_URI, null, selection, selectionArgs, sortOrder));
        for (MessageInfo info : infos) {
            unreadCount += info.count;
        }
        return unreadCount;
    }

    public static MessageInfo getLatestMessage() {
        MessageInfo message = null;
        // Type 3 rows are the only ones considered here.
        String selection = "_type = ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(3), Integer.toString(UserFacade.getUid())
        };
        String sortOrder = "_time DESC ";
        List<MessageInfo> infos = parseMessages(ContentHelper.getInstance().query(MessageUri.CONTENT_URI, null, selection, selectionArgs, sortOrder));
        // Rows come newest first, and the loop stops at the first one, so this returns the newest
        // type 3 row, or null if none exist.
        for (MessageInfo info : infos) {
            message = info;
            break;
        }
        return message;
    }

    /**
     * The loop keeps overwriting message, so when several rows match it returns the last one in
     * `_time DESC` order, which is the oldest. It returns null when none match.
     */
    public static MessageInfo getMessageByUid(int uid) {
        MessageInfo message = null;
        String selection = "_uid = ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(uid),Integer.toString(UserFacade.getUid())
        };
        String sortOrder = "_time DESC ";
        Cursor cursor = ContentHelper.getInstance().query(MessageUri.CONTENT_URI, null, selection, selectionArgs, sortOrder);
        // When rows exist, parseMessages closes the cursor. The else branch closes an empty cursor
        // itself so that it is not left open.
        if (cursor != null && cursor.getCount() > 0) {
            List<MessageInfo> infos = parseMessages(cursor);
            for (MessageInfo info : infos) {
                message = info;
            }
        } else {
            if (cursor != null)
                cursor.close();
        }
        return message;
    }

    public static List<MessageInfo> getSystemMessages() {
        String selection = "_type = ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(1),Integer.toString(UserFacade.getUid())
        };
        String sortOrder = "_time DESC ";
        return parseMessages(ContentHelper.getInstance().query(MessageUri.CONTENT_URI, null, selection, selectionArgs, sortOrder));
    }

    /**
     * Only the row count matters. The cursor is closed on both paths, and a null cursor counts as
     * no match.
     */
    public static boolean hasMessage(int uid) {
        String selection = "_uid = ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(uid),Integer.toString(UserFacade.getUid())
        };

        Cursor cursor = ContentHelper.getInstance().query(MessageUri.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null)
                cursor.close();
            return false;
        }
    }

    /*chat*/

    public static void saveChatMessages(MessageChatInfo messages) {
        // Fields of the whole conversation (uid, nickname, gender, avatar, user_str) come from
        // messages. Fields of each message come from the list items.
        List<MessageChatListInfo> list = messages.message_list;

        // Runs before the null check, so nickname and gender are refreshed on existing rows even
        // when message_list is null and nothing new is stored.
        updateChatInfo(messages);

        if (list == null)
            return;
        List<ContentValues> values = new ArrayList<ContentValues>(0);

        for (int i = 0; i < list.size(); i++) {
            final MessageChatListInfo info = list.get(i);
            // Skips messages already stored for the current user, matched by message_id. Two items
            // in the same list that share a message_id are both inserted, because neither is in
            // the database yet when the check runs.
            final boolean hasMessage = hasChatMessage(info.message_id);
            if (hasMessage) {
                continue;
            }
            ContentValues value = new ContentValues();
            value.put("_uid", messages.uid);
            value.put("_userId", UserFacade.getUid());
            value.put("nickname", messages.nickname);
            value.put("gender", messages.gender);
            value.put("from_account_id", info.from_account_id);
            value.put("to_account_id", info.to_account_id);

            value.put("created_at", info.created_at);
            value.put("_type", info.type);
            value.put("message_id", info.message_id);
            // With no body, the message column is left out of the insert.
            if (info.body != null) {
                value.put("message", info.body.message);
            }
            // With sender info present, both avatar columns get the sender's avatar. Without it,
            // user_avatar_url and user_str fall back to the conversation values, and avatar_url is
            // not set at all.
            if (info.from_account_info != null) {
                value.put("avatar_url", info.from_account_info.avatar_url);
                value.put("user_avatar_url", info.from_account_info.avatar_url);
                value.put("user_str", info.from_account_info.user_str);
            } else {
                value.put("user_avatar_url", messages.avatar_url);
                value.put("user_str", messages.user_str);
            }
            // Every message that arrives this way is stored as sent (STATUS_CHAT_SEND_OK).
            value.put("status", Chat.STATUS_CHAT_SEND_OK);
            values.add(value);
        }
        // An exception from bulkInsert is printed and swallowed, so the caller is not told that
        // the batch was lost.
        try {
            ContentHelper.getInstance().bulkInsert(MessageChatUri.CONTENT_URI, values.toArray(new ContentValues[values.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on `_uid` alone, so nickname and gender change on that uid's chat rows for every
     * stored user.
     */
    public static void updateChatInfo(MessageChatInfo messages) {
        ContentValues value = new ContentValues();
        value.put("nickname", messages.nickname);
        value.put("gender", messages.gender);

        String selection = "_uid = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(messages.uid)
        };
        ContentHelper.getInstance().update(MessageChatUri.CONTENT_URI, value, selection, selectionArgs);
    }

    /**
     * Inserts only when no row with info.id exists for the current user, then returns the new
     * local row id. For example, an insert URI ending in /42 sets info.id to 42 and returns 42. It
     * returns -1 in three cases: the row exists (info.id is left as is), the insert gives null, or
     * the id can't be parsed (in the last two, info.id is also set to -1).
     */
    public static int saveChat(Chat info) {
        final boolean hasChat = hasChat(info.id);
        if (!hasChat) {
            ContentValues values = new ContentValues();
            values.put("_uid", info.uid);
            values.put("nickname", info.nickname);
            values.put("gender", info.gender);
            values.put("avatar_url", info.avatar_url);

            values.put("from_account_id", info.from_account_id);
            values.put("to_account_id", info.to_account_id);
            values.put("created_at", info.created_at);
            values.put("_type", info.type);
            values.put("message_id", info.message_id);
            values.put("message", info.message);

            values.put("status", info.status);
            values.put("user_str", info.user_str);
            values.put("user_avatar_url", info.user_avatar_url);
            values.put("_userId", UserFacade.getUid());
            Uri uri = ContentHelper.getInstance().insert(MessageChatUri.CONTENT_URI, values);
            if (uri != null) {
                try {
                    // ContentUris.parseId reads the last path segment as a long. The cast to int
                    // keeps only its low 32 bits.
                    info.id = (int) ContentUris.parseId(uri);
                    Logger.logDebugTagged("MessageProviderUtils", "saveChat id [" + info.id + "]");
                    return info.id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            info.id = -1;
            return -1;
        }
        return -1;
    }

    /**
     * Finds the row by its local `_id` only and rewrites every column. This includes `_userId`,
     * which becomes the current user.
     */
    public static void updateChat(Chat info) {
        ContentValues values = new ContentValues();

        values.put("_uid", info.uid);
        values.put("nickname", info.nickname);
        values.put("gender", info.gender);
        values.put("avatar_url", info.avatar_url);
        values.put("from_account_id", info.from_account_id);
        values.put("to_account_id", info.to_account_id);
        values.put("created_at", info.created_at);
        values.put("_type", info.type);
        values.put("user_str", info.user_str);
        values.put("user_avatar_url", info.user_avatar_url);
        values.put("message_id", info.message_id);
        values.put("message", info.message);
        values.put("status", info.status);
        values.put("_userId", UserFacade.getUid());

        String selection = "_id = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(info.id)
        };
        ContentHelper.getInstance().update(MessageChatUri.CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Returns true if the current user already has a chat row with this server message id. The
     * cursor is closed on both paths, and a null cursor counts as no match.
     */
    public static boolean hasChatMessage(String messageId) {
        String selection = "message_id = ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                messageId,Integer.toString(UserFacade.getUid())
        };
        Cursor cursor = ContentHelper.getInstance().query(MessageChatUri.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null)
                cursor.close();
            return false;
        }
    }

    /**
     * Looks up by local `_id` within the current user's rows, the same way hasChatMessage does.
     * saveChat uses it to avoid inserting twice.
     */
    public static boolean hasChat(int id) {
        String selection = "_id = ? and _userId = ? ";
        String[] selectionArgs = new String[]{
                Integer.toString(id),Integer.toString(UserFacade.getUid())
        };
        Cursor cursor = ContentHelper.getInstance().query(MessageChatUri.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null)
                cursor.close();
            return false;
        }
    }

    /**
     * Matches messages in both directions between the two accounts. For example, 5 and 9 match
     * both 5→9 and 9→5. Rows come oldest first, since "created_at" sorts ascending by default.
     */
    public static List<Chat> getChatHistory(int from_account_id, int to_account_id) {
        String selection = "((from_account_id = ? AND to_account_id = ? ) OR (to_account_id = ? AND from_account_id = ? )) and _userId = ? ";
        String[] selectionArgs = new String[]{String.valueOf(from_account_id)
                , String.valueOf(to_account_id)
                , String.valueOf(from_account_id)
                , String.valueOf(to_account_id)
                , String.valueOf(UserFacade.getUid())
        };

        String sortOrder = "created_at";
        Cursor cursor = ContentHelper.getInstance().query(MessageChatUri.CONTENT_URI, null, selection, selectionArgs, sortOrder);

        return parseChats(cursor);
    }

    /**
     * The page is zero-based, and the limit is carried inside the sort string as "LIMIT
     * offset,count". For example, page 2 with perPage 20 gives "created_at DESC LIMIT 40,20",
     * which is rows 41 to 60 counted from the newest. Unlike getChatHistory, rows within a page
     * come newest first.
     */
    public static List<Chat> getChatHistoryPage(int from_account_id, int to_account_id, int page, int perPage) {
        String selection = "((from_account_id = ? AND to_account_id = ? ) OR (to_account_id = ? AND from_account_id = ? )) and _userId = ? ";
        String[] selectionArgs = new String[]{String.valueOf(from_account_id)
                , String.valueOf(to_account_id)
                , String.valueOf(from_account_id)
                , String.valueOf(to_account_id)
                , String.valueOf(UserFacade.getUid())
        };

        String sortOrder = String.format("created_at DESC LIMIT %d,%d", page * perPage, perPage);
        Cursor cursor = ContentHelper.getInstance().query(MessageChatUri.CONTENT_URI, null, selection, selectionArgs, sortOrder);

        return parseChats(cursor);
    }

    /**
     * Selects rows with `_uid` -101 for all users, since there is no `_userId` condition. Rows
     * come oldest first by created_at.
     */
    public static List<Chat> getAssistantChats() {
        String selection = "_uid = ?";
        String[] selectionArgs = new String[]{
                Integer.toString(-101)
        };
        String sortOrder = "created_at";
        Cursor cursor = ContentHelper.getInstance().query(MessageChatUri.CONTENT_URI, null, selection, selectionArgs, sortOrder);

        return parseChats(cursor);
    }

    /**
     * A null cursor gives an empty list. Otherwise each row becomes a Chat and the cursor is
     * closed once all rows are read. getColumnIndexOrThrow throws IllegalArgumentException if a
     * column is missing from the projection.
     */
    private static List<Chat> parseChats(Cursor cursor) {
        List<Chat> list = new ArrayList<Chat>(0);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Chat chat = new Chat();
                chat.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                chat.uid = cursor.getInt(cursor.getColumnIndexOrThrow("_uid"));
                chat.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
                chat.gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                chat.avatar_url = cursor.getString(cursor.getColumnIndexOrThrow("avatar_url"));
                chat.from_account_id = cursor.getInt(cursor.getColumnIndexOrThrow("from_account_id"));
                chat.to_account_id = cursor.getInt(cursor.getColumnIndexOrThrow("to_account_id"));
                chat.type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                chat.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                chat.message_id = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
                chat.created_at = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
                chat.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                chat.user_str = cursor.getString(cursor.getColumnIndexOrThrow("user_str"));
                chat.user_avatar_url = cursor.getString(cursor.getColumnIndexOrThrow("user_avatar_url"));
                chat.user_id = cursor.getInt(cursor.getColumnIndexOrThrow("_userId"));
                list.add(chat);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Does the same for summary rows. The local `_id` and the owning `_userId` are read back,
     * although saveMessage never writes `_id` itself.
     */
    private static List<MessageInfo> parseMessages(Cursor cursor) {
        List<MessageInfo> infos = new ArrayList<MessageInfo>(0);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MessageInfo statisticsInfo = new MessageInfo();
                statisticsInfo.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                statisticsInfo.uid = cursor.getInt(cursor.getColumnIndexOrThrow("_uid"));
                statisticsInfo.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                statisticsInfo.subTitle = cursor.getString(cursor.getColumnIndexOrThrow("subTitle"));
                statisticsInfo.iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("iconUrl"));
                statisticsInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                statisticsInfo.count = cursor.getInt(cursor.getColumnIndexOrThrow("_count"));
                statisticsInfo.time = cursor.getLong(cursor.getColumnIndexOrThrow("_time"));
                statisticsInfo.userId = cursor.getInt(cursor.getColumnIndexOrThrow("_userId"));
                statisticsInfo.maxTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("maxTimestamp"));
                infos.add(statisticsInfo);
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * A null msg_list returns before anything is written. Each cash record is updated or inserted
     * by msg_id, and an item that throws is simply skipped. After the batch, one summary row with
     * uid -103 is saved. Because saveMessage is an upsert, repeated calls keep refreshing that
     * single row for the user.
     */
    public static void saveForwardMessages(MessageForwardDictInfo messages) {
        List<Cash> list = messages.msg_list;
        // This is the fallback time in seconds, for example 5,250 ms becomes 5. A non-empty list
        // always replaces it with its first item's push_at, so the fallback is never used when a
        // summary is saved.
        long push_at = new Date().getTime() / 1000;
        if (list == null)
            return;
        List<ContentValues> values = new ArrayList<ContentValues>(0);

        for (int i = 0; i < list.size(); i++) {
            final Cash info = list.get(i);
            // The summary time comes from the first item in list order, whatever its push_at
            // compared with the others.
            if (i == 0) {
                push_at = info.push_at;
            }
            try {
                if (hasCash(info.msg_id)) {
                    updateCash(info);
                    continue;
                }
                ContentValues value = new ContentValues();
                value.put("_msg_id", info.msg_id);
                value.put("_type", info.type);
                // The body is stored as fastjson text. getCashList parses it back into
                // Cash.BodyBean.
                value.put("_body", JSON.toJSONString(info.body));
                value.put("_push_at", info.push_at);
                values.add(value);
            } catch (Exception e) {
            }
        }

        // Runs even when values is empty, for example when every item already existed and was
        // updated.
        ContentHelper.getInstance().bulkInsert(MessageCashUri.CONTENT_URI, values.toArray(new ContentValues[values.size()]));
        // Checks list, not values, so the summary is saved even when every item was an update. Its
        // count and maxTimestamp come from messages, not from the list.
        if (list.size() > 0) {
            MessageInfo info = new MessageInfo();
            info.uid = -103;
            info.type = MessageInfo.MESSAGE_CASH;
            info.title = "提现凭证";
            info.subTitle = "收到一条提现凭证";
            info.time = push_at;
            info.count = messages.count;
            info.maxTimestamp = messages.max_timestamp;
            MessageProviderUtils.saveMessage(info);
        }
    }

    /**
     * Matches on `_msg_id` alone, with no user condition. Any exception, including one from JSON
     * serialization, is swallowed.
     */
    public static void updateCash(Cash info) {
        try {
            ContentValues value = new ContentValues();
            value.put("_type", info.type);
            value.put("_body", JSON.toJSONString(info.body));
            value.put("_push_at", info.push_at);

            String selection = "_msg_id = ? ";
            String selectionArgs[] = new String[]{info.msg_id};
            ContentHelper.getInstance().update(MessageCashUri.CONTENT_URI, value, selection, selectionArgs);
        } catch (Exception e) {

        }
    }

    /**
     * Checks the cash table by `_msg_id` only, so a record stored under any user counts as
     * present.
     */
    public static boolean hasCash(String msgId) {
        String selection = "_msg_id = ? ";
        String selectionArgs[] = new String[]{msgId};
        Cursor cursor = ContentHelper.getInstance().query(MessageCashUri.CONTENT_URI, null, selection, selectionArgs, null);
        boolean has = false;
        if (cursor != null && cursor.getCount() > 0) {
            has = true;
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
        }
        return has;
    }

    /**
     * Reads every cash row, newest `_push_at` first, with no user filter. Rows with a null or
     * empty body are left out. If an exception occurs while reading, it is printed and the rows
     * read so far are returned.
     */
    public static List<Cash> getCashList() {
        List<Cash> cashList = new ArrayList<Cash>(0);

        String sortOrder = "_push_at DESC ";
        Cursor cursor = ContentHelper.getInstance().query(MessageCashUri.CONTENT_URI, null, null, null, sortOrder);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Cash cash = new Cash();
                    cash.msg_id = cursor.getString(cursor.getColumnIndexOrThrow("_msg_id"));
                    cash.type = cursor.getInt(cursor.getColumnIndexOrThrow("_type"));
                    cash.push_at = cursor.getLong(cursor.getColumnIndexOrThrow("_push_at"));
                    String bodyStr = cursor.getString(cursor.getColumnIndexOrThrow("_body"));
                    if (!TextUtils.isEmpty(bodyStr)) {
                        cash.body = JSON.parseObject(bodyStr, Cash.BodyBean.class);
                        cashList.add(cash);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cashList;
    }

}
