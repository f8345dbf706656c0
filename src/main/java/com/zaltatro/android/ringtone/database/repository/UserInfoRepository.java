/*
 * Singleton front for user info keyed by the key column; it hands each saved user to the
 * application's user data before replacing that user's row in UserInfoDao.
 */
package com.zaltatro.android.ringtone.database.repository;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.cache.UserInfoDao;
import com.zaltatro.android.ringtone.model.User;

/**
 * Description    : 用户信息管理
 */
public class UserInfoRepository {

    private UserInfoDao userDao;//用户信息数据库

    private static UserInfoRepository instance = null;

    public static synchronized UserInfoRepository getInstance() {
        if (instance == null) {
            instance = new UserInfoRepository();
        }
        return instance;
    }

    private UserInfoRepository() {
        userDao = UserInfoDao.getInstance(KGRingApplication.getMyApplication().getApplication());
    }

    public void saveUserInfo(final User.UserInfo userInfo) {
        try {
            // Runs before the database work: if it throws, nothing is written, and its effect
            // remains even when the database steps fail.
            KGRingApplication.getMyApplication().getUserData().CloneUserDate(userInfo);
            int count = userDao.count("key = ? ", new String[]{String.valueOf(userInfo.getKey())});
            if (count > 0) {
                userDao.delete("key = ? ", new String[]{String.valueOf(userInfo.getKey())});
            }
            userDao.insert(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public User.UserInfo getUserInfo(String key) {
        // String.valueOf turns a null key into the text "null"; the cast throws if queryFirst
        // returns something other than a UserInfo.
        return (User.UserInfo) userDao.queryFirst("key = ? ", new String[]{String.valueOf(key)});
    }
}
