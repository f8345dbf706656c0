/*
 * A Parcelable record that links the current user to a target user's details and a video, with int
 * flags and a creation time. copy() duplicates it field by field, and the Parcel constructor and
 * writeToParcel pass the same fields in one fixed order. The static converters turn one record, or
 * a list of them, into OutCallHistoryBean. They carry most fields across, but not
 * video_fragment_filename, video_duration, is_cached, createTime or call_raw_tel_num.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OutCallRelationCacheBean implements Parcelable {

    public String user_id;

    /**
     * OutCallSettingRet.outCallRet2RelationCacheBean sets this to 1 when set_type is 1 and to 0
     * for any other set_type.
     */
    public int is_all;

    public String out_call_user_id;

    public String out_call_user_name;

    public String out_call_user_img;

    /**
     * When built by OutCallSettingRet.outCallRet2RelationCacheBean, this holds the response's
     * phone_md5 value rather than a raw number.
     */
    public String out_call_tel_num;

    public String image_url;

    public String image_gif;

    public String video_id;

    public String video_hash;

    public String video_fragment_filename;

    /**
     * OutCallSettingRet.outCallRet2RelationCacheBean fills this from url_valid_duration.
     */
    public int video_duration;

    public String url;

    public String video_path;

    public int is_cached;

    // 转换为历史记录时作为 praise_count
    public int out_call_num = 0;

    /**
     * Defaults to the construction time in milliseconds, but the Parcel constructor and copy()
     * both overwrite it. A copy or an unparcelled bean therefore keeps the source's timestamp, not
     * its own.
     */
    public long createTime = System.currentTimeMillis();

    public String call_raw_tel_num;

    public int is_blacklist;

    public int is_noticed;

    public int is_video_fragment;

    public String out_call_des_tel_num;

    public OutCallRelationCacheBean() {
    }

    /**
     * Every field is a primitive or an immutable String, so this field-by-field copy yields a
     * fully independent bean. A newly added field must also be added here, or copies will silently
     * hold its default.
     */
    public OutCallRelationCacheBean copy() {
        OutCallRelationCacheBean bean = new OutCallRelationCacheBean();
        bean.user_id = this.user_id;
        bean.is_all = this.is_all;
        bean.out_call_user_id = this.out_call_user_id;
        bean.out_call_user_name = this.out_call_user_name;
        bean.out_call_user_img = this.out_call_user_img;
        bean.out_call_tel_num = this.out_call_tel_num;
        bean.image_url = this.image_url;
        bean.image_gif = this.image_gif;
        bean.video_id = this.video_id;
        bean.video_hash = this.video_hash;
        bean.video_fragment_filename = this.video_fragment_filename;
        bean.video_duration = this.video_duration;
        bean.url = this.url;
        bean.video_path = this.video_path;
        bean.is_cached = this.is_cached;
        bean.out_call_num = this.out_call_num;
        bean.createTime = this.createTime;
        bean.call_raw_tel_num = this.call_raw_tel_num;
        bean.is_blacklist = this.is_blacklist;
        bean.is_noticed = this.is_noticed;
        bean.is_video_fragment = this.is_video_fragment;
        bean.out_call_des_tel_num = this.out_call_des_tel_num;
        return bean;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, using the same type for
     * each: readInt for ints, readLong for createTime and readString for strings. Reordering or
     * adding a field on only one side shifts every later read onto the wrong data.
     */
    protected OutCallRelationCacheBean(Parcel in) {
        user_id = in.readString();
        is_all = in.readInt();
        out_call_user_id = in.readString();
        out_call_user_name = in.readString();
        out_call_user_img = in.readString();
        out_call_tel_num = in.readString();
        image_url = in.readString();
        image_gif = in.readString();
        video_id = in.readString();
        video_hash = in.readString();
        video_fragment_filename = in.readString();
        video_duration = in.readInt();
        url = in.readString();
        video_path = in.readString();
        is_cached = in.readInt();
        out_call_num = in.readInt();
        createTime = in.readLong();
        call_raw_tel_num = in.readString();
        is_blacklist = in.readInt();
        is_noticed = in.readInt();
        is_video_fragment = in.readInt();
        out_call_des_tel_num = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeInt(is_all);
        dest.writeString(out_call_user_id);
        dest.writeString(out_call_user_name);
        dest.writeString(out_call_user_img);
        dest.writeString(out_call_tel_num);
        dest.writeString(image_url);
        dest.writeString(image_gif);
        dest.writeString(video_id);
        dest.writeString(video_hash);
        dest.writeString(video_fragment_filename);
        dest.writeInt(video_duration);
        dest.writeString(url);
        dest.writeString(video_path);
        dest.writeInt(is_cached);
        dest.writeInt(out_call_num);
        dest.writeLong(createTime);
        dest.writeString(call_raw_tel_num);
        dest.writeInt(is_blacklist);
        dest.writeInt(is_noticed);
        dest.writeInt(is_video_fragment);
        dest.writeString(out_call_des_tel_num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild beans from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<OutCallRelationCacheBean> CREATOR = new Creator<OutCallRelationCacheBean>() {
        @Override
        public OutCallRelationCacheBean createFromParcel(Parcel in) {
            return new OutCallRelationCacheBean(in);
        }

        @Override
        public OutCallRelationCacheBean[] newArray(int size) {
            return new OutCallRelationCacheBean[size];
        }
    };

    /**
     * A null list gives null and an empty list gives an empty list. Order and size are preserved
     * one to one, so a null element becomes a null entry, because outCallRelation2History returns
     * null for it.
     */
    public static List<OutCallHistoryBean> outCallRelation2HistoryList(List<OutCallRelationCacheBean> outCallRelationCacheBeanArr) {
        if (outCallRelationCacheBeanArr == null) {
            return null;
        }
        List<OutCallHistoryBean> outCallHistoryBeanArr = new ArrayList<>();
        OutCallHistoryBean outCallHistoryBean;
        for (OutCallRelationCacheBean outCallRelationCacheBean : outCallRelationCacheBeanArr) {
            outCallHistoryBean = outCallRelation2History(outCallRelationCacheBean);
            outCallHistoryBeanArr.add(outCallHistoryBean);
        }
        return outCallHistoryBeanArr;
    }

    /**
     * Builds a new history bean from the given one, or returns null for null input. The history
     * bean's setting_id, video_status, content and video_fragment_filename are not set here.
     */
    public static OutCallHistoryBean outCallRelation2History(OutCallRelationCacheBean outCallRelationCacheBean) {
        if (outCallRelationCacheBean == null) {
            return null;
        }

        OutCallHistoryBean outCallHistoryBean = new OutCallHistoryBean();
        outCallHistoryBean.user_id = outCallRelationCacheBean.user_id;
        outCallHistoryBean.is_all = outCallRelationCacheBean.is_all;
        outCallHistoryBean.out_call_user_id = outCallRelationCacheBean.out_call_user_id;
        outCallHistoryBean.out_call_tel_num = outCallRelationCacheBean.out_call_tel_num;
        outCallHistoryBean.out_call_user_name = outCallRelationCacheBean.out_call_user_name;
        outCallHistoryBean.out_call_user_img = outCallRelationCacheBean.out_call_user_img;
        outCallHistoryBean.image_url = outCallRelationCacheBean.image_url;
        outCallHistoryBean.image_gif = outCallRelationCacheBean.image_gif;
        outCallHistoryBean.video_id = outCallRelationCacheBean.video_id;
        outCallHistoryBean.video_hash = outCallRelationCacheBean.video_hash;
        outCallHistoryBean.url = outCallRelationCacheBean.url;
        outCallHistoryBean.video_path = outCallRelationCacheBean.video_path;
        outCallHistoryBean.praise_count = outCallRelationCacheBean.out_call_num;
        outCallHistoryBean.is_blacklist = outCallRelationCacheBean.is_blacklist;
        outCallHistoryBean.is_noticed = outCallRelationCacheBean.is_noticed;
        outCallHistoryBean.is_video_fragment = outCallRelationCacheBean.is_video_fragment;
        outCallHistoryBean.out_call_des_tel_num = outCallRelationCacheBean.out_call_des_tel_num;
        return outCallHistoryBean;
    }
}
