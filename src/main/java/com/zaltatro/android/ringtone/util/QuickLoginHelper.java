/*
 * Finds out whether a partner client is installed and which user is signed in there, by querying
 * its account content provider for a user id. loadUserId must run before getUserId, which returns
 * only what the last load left: 0 when it failed.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 酷狗快捷登录：从已安装的酷狗客户端读取当前登录的用户id，读到时才可用令牌登录
 */
public class QuickLoginHelper {
    private static final String PARTNER_PACKAGE = "com.zaltatro.android";
    private static final Uri PARTNER_ACCOUNT_URI = Uri.parse("content://" + PARTNER_PACKAGE + ".account/user");
    private static QuickLoginHelper instance;
    /**
     * Held in the singleton, so a load by one caller is what every later getUserId sees.
     */
    private long userId;

    public static synchronized QuickLoginHelper getInstance() {
        if (instance == null) {
            instance = new QuickLoginHelper();
        }
        return instance;
    }

    /**
     * @return 客户端已安装且有登录用户时为true
     */
    public boolean loadUserId(Context context) {
        // Reset first so a failed or skipped lookup leaves 0 rather than the previous user.
        userId = 0;
        if (!AppUtil.isAppInstalled(context, PARTNER_PACKAGE)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(PARTNER_ACCOUNT_URI, new String[]{"userid"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first column of the first row is read; a query error is printed and
                // swallowed, leaving 0.
                userId = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A zero or negative id counts as no user.
        return userId > 0;
    }

    public long getUserId() {
        return userId;
    }
}
