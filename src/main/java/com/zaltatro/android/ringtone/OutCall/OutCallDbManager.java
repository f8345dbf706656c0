/*
 * Manages the outgoing-call show data through three table caches behind a lazily created
 * singleton. relationDao serves every relation read, count, insert and updateRelation. cacheDao is
 * only written by updateRelationInCache. blackUserDao holds blacklisted numbers. Relation updates
 * match rows on out_call_tel_num and copy the same eighteen bean fields into columns. The
 * blacklist methods go through getBlackUser, which turns a missing row or a failed query into
 * null. The write methods other than addToBlackList, and getBlackUser, catch and print exceptions,
 * while the plain relation reads let them propagate.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.content.ContentValues;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.cache.OutCallBlackUserCache;
import com.zaltatro.android.ringtone.database.cache.OutCallHistoryCache;
import com.zaltatro.android.ringtone.database.cache.OutCallRelationCache;
import com.zaltatro.android.ringtone.model.OutCallBlackUserBean;
import com.zaltatro.android.ringtone.model.OutCallHistoryBean;
import com.zaltatro.android.ringtone.model.OutCallRelationCacheBean;

import java.util.List;

/**
 * 去电秀数据库操作管理类
 */
public class OutCallDbManager {
    /**
     * Backs all relation reads, the count, saveRelation and updateRelation, even though its type
     * is the history cache.
     */
    private OutCallHistoryCache relationDao;
    /**
     * Used only by updateRelationInCache; nothing in this class reads from it.
     */
    private OutCallRelationCache cacheDao;
    /**
     * The blacklist store shared by getBlackUser, addToBlackList and removeFromBlackList.
     */
    private OutCallBlackUserCache blackUserDao;
    private static OutCallDbManager instance;

    /**
     * Synchronized, so concurrent first callers still create a single manager; the three cache
     * handles are fetched once, in the constructor, and shared from then on.
     */
    public static synchronized OutCallDbManager getInstance() {
        if (instance == null) {
            instance = new OutCallDbManager();
        }
        return instance;
    }

    /**
     * Each cache comes from its own getInstance with the application object held by
     * KGRingApplication, so that application must exist before the first getInstance call.
     */
    private OutCallDbManager() {
        cacheDao = OutCallRelationCache.getInstance(KGRingApplication.getMyApplication().getApplication());
        blackUserDao = OutCallBlackUserCache.getInstance(KGRingApplication.getMyApplication().getApplication());
        relationDao = OutCallHistoryCache.getInstance(KGRingApplication.getMyApplication().getApplication());
    }


    // 获取当前有关系的联系人数
    public int getRelationCount() {
        // " 1=1 " is an always-true selection, so the count covers every row of the relation
        // table.
        return relationDao.count(" 1=1 ",null);
    }
    // 获取所有有关系的联系人
    public List<OutCallRelationCacheBean> getAllRelations(){
        // Uses the same always-true selection and an empty order string, so all rows come back
        // with no explicit ordering.
        return relationDao.queryAll(" 1=1 ",null,"");
    }

    /**
     * Matches by exact string equality on the number, so differently formatted numbers for one
     * contact, such as with and without a country prefix, are not found; query exceptions reach
     * the caller.
     */
    public OutCallRelationCacheBean getRelationByTelNum(String telNumber) {
        String selection = "out_call_tel_num = ? ";
        String[] selectionArgs = new String[]{
                telNumber
        };
        return (OutCallRelationCacheBean) relationDao.queryFirst(selection, selectionArgs);
    }

    // 设置
    public void updateRelation(OutCallRelationCacheBean bean) {
        // Every row sharing the number is overwritten. create_time is written as the bean holds it
        // and is not refreshed as in saveRelation. A null bean fails inside the try and is only
        // printed.
        try {
            String where = "out_call_tel_num = ? ";
            String[] params = new String[]{
                    bean.out_call_tel_num
            };
            ContentValues values = new ContentValues();
            values.put("is_all", bean.is_all);
            values.put("out_call_user_id", bean.out_call_user_id);
            values.put("out_call_user_name", bean.out_call_user_name);
            values.put("out_call_user_img", bean.out_call_user_img);
            values.put("image_url", bean.image_url);
            values.put("image_gif", bean.image_gif);
            values.put("video_id", bean.video_id);
            values.put("video_hash", bean.video_hash);
            values.put("video_fragment_filename", bean.video_fragment_filename);
            values.put("video_duration", bean.video_duration);
            values.put("url", bean.url);
            values.put("video_path", bean.video_path);
            values.put("is_cached", bean.is_cached);
            values.put("out_call_num", bean.out_call_num);
            values.put("is_noticed", bean.is_noticed);
            values.put("is_video_fragment", bean.is_video_fragment);
            values.put("out_call_des_tel_num", bean.out_call_des_tel_num);
            values.put("create_time", bean.createTime);
            relationDao.update(values, where, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存关联关系到数据库
    public int saveRelation(OutCallRelationCacheBean bean) {
        try {
            // Stamps createTime with the current epoch milliseconds before the insert, so the
            // caller's bean changes too.
            bean.createTime = System.currentTimeMillis();
            // The value insert returns is narrowed to int; the -1 below is returned only when
            // insert throws.
            return (int) relationDao.insert(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 更新状态
     * @param bean               去电秀缓存实体
     */
    public void updateRelationInCache(OutCallRelationCacheBean bean) {
        // Same column set as updateRelation, but it writes to the out_call_relation_cache table
        // instead of relationDao's out_call_history table. Keep the two lists in step when adding columns.
        try {
            // Matches rows by number in the cache table; failures are printed and dropped, so the
            // caller cannot tell that nothing was updated.
            String where = "out_call_tel_num = ? ";
            String[] params = new String[]{
                    bean.out_call_tel_num
            };
            ContentValues values = new ContentValues();
            values.put("is_all", bean.is_all);
            values.put("out_call_user_id", bean.out_call_user_id);
            values.put("out_call_user_name", bean.out_call_user_name);
            values.put("out_call_user_img", bean.out_call_user_img);
            values.put("image_url", bean.image_url);
            values.put("image_gif", bean.image_gif);
            values.put("video_id", bean.video_id);
            values.put("video_hash", bean.video_hash);
            values.put("video_fragment_filename", bean.video_fragment_filename);
            values.put("video_duration", bean.video_duration);
            values.put("url", bean.url);
            values.put("video_path", bean.video_path);
            values.put("is_cached", bean.is_cached);
            values.put("out_call_num", bean.out_call_num);
            values.put("is_noticed", bean.is_noticed);
            values.put("is_video_fragment", bean.is_video_fragment);
            values.put("out_call_des_tel_num", bean.out_call_des_tel_num);
            values.put("create_time", bean.createTime);
            cacheDao.update(values, where, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回黑名单用户
     * @param telNum              电话号码
     * @return              黑名单用户
     */
    public OutCallBlackUserBean getBlackUser(String telNum) {
        // Stays null both when no row matches and when the query throws, so callers cannot tell
        // the two apart.
        OutCallBlackUserBean blackUser = null;
        try {
            String where = "out_call_tel_num = ?";
            String[] params = new String[]{
                    telNum
            };
            blackUser = (OutCallBlackUserBean) blackUserDao.queryFirst(where, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blackUser;
    }

    /**
     * 添加到黑名单
     * @param outCallHistoryBean      通话记录实体
     */
    public void addToBlackList(final OutCallHistoryBean outCallHistoryBean) {
        // Inserts only when the lookup finds nothing, which keeps one entry per number; the new
        // bean carries only the number. A failed lookup also counts as absent, and insert errors
        // are not caught here.
        OutCallBlackUserBean blackUser = getBlackUser(outCallHistoryBean.out_call_tel_num);
        if (blackUser == null) {
            OutCallBlackUserBean bean = new OutCallBlackUserBean();
            bean.out_call_tel_num = outCallHistoryBean.out_call_tel_num;
            blackUserDao.insert(bean);
        }
    }

    /**
     * 移除黑名单用户
     * @param outCallHistoryBean      通话记录实体
     */
    public void removeFromBlackList(final OutCallHistoryBean outCallHistoryBean) {
        OutCallBlackUserBean blackUser;
        blackUser = getBlackUser(outCallHistoryBean.out_call_tel_num);
        // Deletes every row with the number read back from the found row; an absent number does
        // nothing.
        if (blackUser != null) {
            try {
                String where = "out_call_tel_num = ?";
                String[] params = new String[]{
                        blackUser.out_call_tel_num
                };
                blackUserDao.delete(where, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
