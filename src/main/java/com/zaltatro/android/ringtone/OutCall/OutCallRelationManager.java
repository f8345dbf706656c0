/*
 * Keeps the outgoing-call video relations stored through OutCallDbManager up to date, using a
 * lazily created singleton. getCachedRelations reads every stored relation. updateRelation merges
 * an incoming relation. It drops relations that point at the lowercase MD5 of the number read by
 * ImsiUtils or at the signed-in user. Unknown numbers are inserted with a zero count. Known ones
 * are refreshed only while their count is not positive and is_all is 1, and their video cache is
 * reset when the video changed.
 */
package com.zaltatro.android.ringtone.OutCall;

import android.text.TextUtils;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.OutCallRelationCacheBean;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.SignUtils;

import java.util.List;

/**
 * 视频通话的关系管理封装类
 */
public class OutCallRelationManager {

    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static OutCallRelationManager instance = null;

    public static OutCallRelationManager getInstance() {
        if (instance == null) {
            instance = new OutCallRelationManager();
        }
        return instance;
    }

    /**
     * 获取存在本地的视频关系
     */
    public List<OutCallRelationCacheBean> getCachedRelations() {
        return  OutCallDbManager.getInstance().getAllRelations();
    }

    /**
     * 新增/更新本地关系
     */
    public void updateRelation(OutCallRelationCacheBean cacheBean) {
        if(cacheBean == null) return;
        // Stored numbers are lowercase MD5 hex, so the locally read number is hashed the same way
        // before comparing. Hashing is skipped when nothing was read.
        String ims = ImsiUtils.readPhoneNumber();
        String localImsNum = "";
        if(!TextUtils.isEmpty(ims))
        {
            localImsNum = SignUtils.md5Hex(ims);
            localImsNum = localImsNum.toLowerCase();
        }
        if(cacheBean.out_call_tel_num.equals(localImsNum)) return;
        // Guests skip this check. A signed-in user never stores a relation that points at their
        // own user id.
        if(!KGRingApplication.getMyApplication().isGuest() && TextUtils.equals(KGRingApplication.getMyApplication().getUserId(), cacheBean.out_call_user_id)) return;

        // Relations are looked up by number hash. A matching row is merged into, otherwise the
        // incoming bean is saved as a new row.
        OutCallRelationCacheBean targetBean = OutCallDbManager.getInstance().getRelationByTelNum(cacheBean.out_call_tel_num);
        if(targetBean != null)
        {
            // A row with a positive out_call_num, or with is_all other than 1, is left untouched.
            if (targetBean.out_call_num > 0 || targetBean.is_all != 1) return;
            targetBean.createTime = System.currentTimeMillis();
            // && binds before ||, so the video is replaced when the filename differs, when the
            // fragment flag differs, or when both flags are 0 and video_id differs. Example: both
            // flags 0, same filename, different ids, so only the third case applies.
            if(!targetBean.video_fragment_filename.equals(cacheBean.video_fragment_filename) || (targetBean.is_video_fragment != cacheBean.is_video_fragment) || (targetBean.is_video_fragment == cacheBean.is_video_fragment) && (cacheBean.is_video_fragment == 0 && !targetBean.video_id.equals(cacheBean.video_id)))
            {
                targetBean.video_id = cacheBean.video_id;
                targetBean.video_duration = cacheBean.video_duration;
                targetBean.url = cacheBean.url;
                targetBean.video_hash =cacheBean.video_hash;
                targetBean.image_url = cacheBean.image_url;
                targetBean.image_gif = cacheBean.image_gif;
                targetBean.video_fragment_filename = cacheBean.video_fragment_filename;
                // Marks the newly copied video as not cached locally, with no stored path.
                targetBean.is_cached = 0;
                targetBean.video_path = "";
            }
            // A cached file that has since been deleted is treated as uncached as well.
            if(!TextUtils.isEmpty(targetBean.video_path) && !StoragePaths.fileExists(targetBean.video_path))
            {
                targetBean.video_path = "";
                targetBean.is_cached = 0;
            }
            // An image_url without "http" is treated as a local path. If that file is gone, it
            // falls back to the incoming URL.
            if(!TextUtils.isEmpty(targetBean.image_url) && !targetBean.image_url.contains("http"))
            {
                if(!StoragePaths.fileExists(targetBean.image_url)) {
                    targetBean.image_url = cacheBean.image_url;
                }
            }
            // These fields always take the incoming values, whether or not the video changed.
            targetBean.is_video_fragment = cacheBean.is_video_fragment;
            targetBean.is_noticed = cacheBean.is_noticed;
            targetBean.out_call_des_tel_num = cacheBean.out_call_des_tel_num;
            targetBean.out_call_user_name = cacheBean.out_call_user_name;
            targetBean.out_call_user_img = cacheBean.out_call_user_img;
            targetBean.out_call_user_id = cacheBean.out_call_user_id;
            OutCallDbManager.getInstance().updateRelation(targetBean);
        }
        else {
            // New rows start with a count of zero, so the out_call_num check does not block a
            // later merge.
            cacheBean.out_call_num = 0;
            OutCallDbManager.getInstance().saveRelation(cacheBean);
        }
    }
}
