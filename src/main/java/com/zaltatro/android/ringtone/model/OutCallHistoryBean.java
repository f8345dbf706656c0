/*
 * Stores one video setting entry together with out-call caller and history details, and moves it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same field order. The two static converters turn entries into VideoShow objects. They copy
 * only the video-related fields and build a fresh User.UserInfo for the author.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OutCallHistoryBean implements Parcelable {

    public int is_collect;
    public int setting_id;
    public String user_id,video_id,video_hash;
    public int is_use;
    public String name,content;
    public String image_url,image_gif;
    /**
     * The "" default holds only for beans made with the no-arg constructor; the Parcel constructor
     * assigns whatever string was written, which can be null.
     */
    public String url = "";                 //视频的原路径
    public String video_path;        //预览地址
    public int praise_count;         //点赞次数
    public int set_count;
    public int is_noticed;
    public String label;
    public int share_count;
    public String video_author_id;
    public String video_fragment_filename;
    public String video_author_kugou_id;

    public int is_all;
    //通话记录
    public String out_call_user_id;
    public String out_call_user_name;
    public String out_call_tel_num;
    public String out_call_user_img;
    public int is_blacklist = 0;//为0时不是黑名单，为1时对方是黑名单
    public int is_video_fragment;
    //历史记录
    public String out_call_des_tel_num;
    public int video_status;//视频状态


    public OutCallHistoryBean() {

    }

    /**
     * Each read must match the type and position of the corresponding write in writeToParcel.
     * There are 28 values, strings and ints interleaved, so swapping two lines shifts every later
     * field.
     */
    protected OutCallHistoryBean(Parcel in) {
        this.setting_id = in.readInt();
        this.user_id = in.readString();
        this.video_id = in.readString();
        this.video_hash = in.readString();
        this.is_use = in.readInt();
        this.name = in.readString();
        this.content = in.readString();
        this.image_url = in.readString();
        this.image_gif = in.readString();
        this.url = in.readString();
        this.video_path = in.readString();
        this.praise_count = in.readInt();
        this.set_count = in.readInt();
        this.is_noticed = in.readInt();
        this.label = in.readString();
        this.share_count = in.readInt();
        this.video_author_id = in.readString();
        this.video_author_kugou_id = in.readString();
        this.is_all = in.readInt();
        this.out_call_user_id = in.readString();
        this.out_call_user_name = in.readString();
        this.out_call_tel_num = in.readString();
        this.out_call_user_img = in.readString();
        // video_fragment_filename is read here, after the caller fields rather than beside the
        // other video fields, and writeToParcel writes it in the same slot.
        this.video_fragment_filename = in.readString();
        this.is_blacklist = in.readInt();
        this.is_video_fragment = in.readInt();
        this.out_call_des_tel_num = in.readString();
        this.video_status = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.setting_id);
        dest.writeString(this.user_id);
        dest.writeString(this.video_id);
        dest.writeString(this.video_hash);
        dest.writeInt(this.is_use);
        dest.writeString(this.name);
        dest.writeString(this.content);
        dest.writeString(this.image_url);
        dest.writeString(this.image_gif);
        dest.writeString(this.url);
        dest.writeString(this.video_path);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.set_count);
        dest.writeInt(this.is_noticed);
        dest.writeString(this.label);
        dest.writeInt(this.share_count);
        dest.writeString(this.video_author_id);
        dest.writeString(this.video_author_kugou_id);
        dest.writeInt(this.is_all);
        dest.writeString(this.out_call_user_id);
        dest.writeString(this.out_call_user_name);
        dest.writeString(this.out_call_tel_num);
        dest.writeString(this.out_call_user_img);
        dest.writeString(this.video_fragment_filename);
        dest.writeInt(this.is_blacklist);
        dest.writeInt(this.is_video_fragment);
        dest.writeString(this.out_call_des_tel_num);
        dest.writeInt(this.video_status);
    }



    public static final Creator<OutCallHistoryBean> CREATOR = new Creator<OutCallHistoryBean>() {
        @Override
        public OutCallHistoryBean createFromParcel(Parcel source) {
            return new OutCallHistoryBean(source);
        }

        @Override
        public OutCallHistoryBean[] newArray(int size) {
            return new OutCallHistoryBean[size];
        }
    };

    /**
     * Returns null for a null list and an empty list for an empty one. A null element becomes a
     * null entry, because outCallHistory2VideoShow returns null for it. The result therefore
     * always has the same size and order as the input.
     */
    public static List<VideoShow> outCallHistory2VideoShowList(List<OutCallHistoryBean> list) {
        if (list == null) {
            return null;
        }
        List<VideoShow> videoList = new ArrayList<>();
        for (OutCallHistoryBean outCallBean : list) {
            videoList.add(outCallHistory2VideoShow(outCallBean));
        }

        return videoList;
    }

    /**
     * Copies only video fields. setting_id, is_collect, is_all, name, the out_call_* fields,
     * is_blacklist and the fragment fields are not carried into the VideoShow.
     */
    public static VideoShow outCallHistory2VideoShow(OutCallHistoryBean outCallBean) {
        if (outCallBean == null) {
            return null;
        }
        VideoShow video = new VideoShow();

        video.video_id = outCallBean.video_id;
        video.video_hash = outCallBean.video_hash;
        video.isUse = outCallBean.is_use;
        video.content = outCallBean.content;
        video.cover_url = outCallBean.image_url;
        video.video_gif = outCallBean.image_gif;
        video.url = outCallBean.url;
        video.videoPath = outCallBean.video_path;
        // Counts are renamed on the way: praise_count becomes like_cnt, set_count becomes set_cnt,
        // and share_count becomes share_num.
        video.like_cnt = outCallBean.praise_count;
        video.set_cnt = outCallBean.set_count;
        video.is_noticed = outCallBean.is_noticed;
        video.label = outCallBean.label;
        video.share_num = outCallBean.share_count;
        // A new User.UserInfo is built on each call, and it receives only the author's user id and
        // kugou_id from this bean.
        video.account = new User.UserInfo();
        video.account.setUser_id(outCallBean.video_author_id);
        video.account.kugou_id = outCallBean.video_author_kugou_id;
        // video_status goes into VideoShow.status, not into a field named video_status.
        video.status = outCallBean.video_status;

        return video;
    }
}
