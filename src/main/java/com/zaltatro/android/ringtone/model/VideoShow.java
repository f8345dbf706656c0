/*
 * Models one video entry, with its links, counters, ring timing, publisher and ad data, and moves
 * it across Android components as a Parcelable. Link freshness is tracked by createTime, stamped
 * when the object is built, together with url_valid_duration in seconds; setUrlValidDuration sets
 * both at once. copy builds a new instance field by field, writeToParcel and the Parcel
 * constructor share one fixed field order, and print dumps the whole object as JSON to the log.
 */
package com.zaltatro.android.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class VideoShow implements Parcelable {

    public String video_id = "";
    public String content;
    //mv标签
    public String label;
    //发布者id
    public String publisher_id;
    //分享次数
    public int share_num;
    //点赞次数
    public int like_cnt;
    public int set_cnt;
    //用户是否点赞
    public int is_like;
    public int play_cnt;
    //视频长度
    public long duration;
    //视频地址
    public String video_url;
    //视频gif地址
    public String video_gif;
    //地址失效时长 (单位为秒)
    public long url_valid_duration = 3600;

    public String url = "";
    //视频封面
    public String cover_url;
    // 白色名单
    public String white_nickname;
    public int status;

    public int from_type;
    public String isFriendOfApp;
    public String friendPhone;

    public int isUse;
    public String ring_id;
    public String ringPath = "";
    public String videoPath = "";

    /**
     * Stamped at construction with the wall-clock time in milliseconds; copy and the Parcel
     * constructor overwrite it with the source's value, and setUrlValidDuration resets it to now.
     */
    public long createTime = System.currentTimeMillis();
    public String fo;

    public long ring_begin;
    public long ring_end;
    public String mergeKey;

    public int comment_count;

    public String remarks;

    public int isSetLock;

    public int list_type;

    public String isCutted;

    public String video_hash;

    public int is_ad;

    public int jump_type;

    public User.UserInfo account;

    public AdInfo adinfo;
    public long published_at;
    public int video_cut_start;
    public int video_cut_end;

    public int is_noticed;


    //收藏总数
    public int collect_cnt;
    /**
     * 是否收藏
     */
    public int collect_status;

    //播放起始位置
    public int play_start = -1;

    /**
     * 播放结束位置
     */
    public int play_end = -1;

    public int local;

    public String callType;

    //是否搜索
    public int is_from_net;
    //使用酷狗的歌曲
    public int is_video_id;

    public int is_recommend = 0;//0常规推荐，1个性化推荐

    public VideoShow() {
    }

    /**
     * Restores the 3600-second default; unlike setUrlValidDuration it leaves createTime unchanged.
     */
    public void refreshValidDuration() {
        url_valid_duration = 3600;
    }

    /**
     * Stores the new duration and stamps createTime with the current time in the same call, so
     * here the two always change together.
     */
    public void setUrlValidDuration(long url_valid_duration) {
        createTime = System.currentTimeMillis();
        this.url_valid_duration = url_valid_duration;
    }

    /**
     * Copies a chosen set of fields by plain assignment; fields not listed, such as play_start,
     * play_end, mergeKey, is_ad, adinfo, is_recommend, callType and friendPhone, keep a new
     * instance's defaults, so play_start stays -1. account is shared by reference, so changing
     * that UserInfo through the copy changes it for the original too.
     */
    public VideoShow copy() {
        VideoShow copy = new VideoShow();
        copy.video_id = video_id;
        copy.content = content;
        copy.cover_url = cover_url;
        copy.url = url;
        copy.set_cnt = set_cnt;
        copy.label = label;
        copy.share_num = share_num;
        copy.video_url = video_url;
        copy.url_valid_duration = url_valid_duration;
        copy.collect_status = collect_status;
        copy.collect_cnt = collect_cnt;
        copy.is_noticed = is_noticed;
        copy.duration = duration;
        copy.video_hash = video_hash;
        copy.video_gif = video_gif;
        copy.white_nickname = white_nickname;
        copy.publisher_id = publisher_id;
        copy.isUse = isUse;
        copy.ringPath = ringPath;
        copy.videoPath = videoPath;
        copy.local = local;
        copy.ring_id = ring_id;
        copy.published_at = published_at;
        copy.list_type = list_type;
        copy.createTime = createTime;
        copy.account = account;
        copy.fo = fo;
        copy.jump_type = jump_type;
        copy.from_type = from_type;
        copy.ring_begin = ring_begin;
        copy.ring_end = ring_end;
        copy.comment_count = comment_count;
        copy.status = status;
        copy.is_like = is_like;
        copy.remarks = remarks;
        copy.like_cnt = like_cnt;
        copy.play_cnt = play_cnt;
        copy.video_cut_start = video_cut_start;
        copy.video_cut_end = video_cut_end;
        return copy;
    }

    /**
     * Serializes the whole object with Gson, nested account and adinfo included, and logs it at
     * error level under the tag "s".
     */
    public void print() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        Log.e("s", "video_show:" + json);
    }

    public static final int status_undercarriage = -1;//下架状态
    public static final int status_grounding = 1;//上架状态
    public static final int status_delete = 2;//删除状态
    public static final int status_check_pending = 0;//审核中
    //机审通过
    public static final int status_machine_check_grounding = 3;
    //机审未通过
    public static final int status_machine_check_undercarriage = 4;


    /**
     * Maps is_recommend to a display label: 1 gives the personalized label, while 0 and any other
     * value give the regular one, so 2 also reads as regular.
     */
    public String getRecommendInfo() {
        if (is_recommend == 0) {
            return "常规推荐";
        }
        if (is_recommend == 1) {
            return "个性推荐";
        }
        return "常规推荐";
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; a mismatch in order or type
     * misaligns every later field. Field initializers run first, so createTime briefly holds now
     * before being overwritten, and fields never parceled (is_ad, adinfo, isSetLock) keep their
     * defaults.
     */
    protected VideoShow(Parcel in) {
        video_id = in.readString();
        content = in.readString();
        cover_url = in.readString();
        url = in.readString();
        set_cnt = in.readInt();
        label = in.readString();
        share_num = in.readInt();
        video_url = in.readString();
        url_valid_duration = in.readLong();
        collect_status = in.readInt();
        play_start = in.readInt();
        play_end = in.readInt();
        collect_cnt = in.readInt();
        is_noticed = in.readInt();
        duration = in.readLong();
        video_hash = in.readString();
        video_gif = in.readString();
        white_nickname = in.readString();
        publisher_id = in.readString();
        isUse = in.readInt();
        ringPath = in.readString();
        videoPath = in.readString();
        local = in.readInt();
        jump_type = in.readInt();
        mergeKey = in.readString();
        from_type = in.readInt();
        ring_id = in.readString();
        published_at = in.readLong();
        list_type = in.readInt();
        createTime = in.readLong();
        fo = in.readString();
        ring_begin = in.readLong();
        ring_end = in.readLong();
        comment_count = in.readInt();
        remarks = in.readString();
        status = in.readInt();
        is_like = in.readInt();
        like_cnt = in.readInt();
        play_cnt = in.readInt();
        is_from_net = in.readInt();
        is_video_id = in.readInt();
        is_recommend = in.readInt();
        // account travels through Java serialization inside the parcel, so User.UserInfo must stay
        // Serializable; a null written here reads back as null.
        account = (User.UserInfo) in.readSerializable();
        video_cut_start = in.readInt();
        video_cut_end = in.readInt();
        callType = in.readString();
        isCutted = in.readString();
        isFriendOfApp = in.readString();
        friendPhone = in.readString();
    }

    public static final Creator<VideoShow> CREATOR = new Creator<VideoShow>() {
        @Override
        public VideoShow createFromParcel(Parcel in) {
            return new VideoShow(in);
        }

        @Override
        public VideoShow[] newArray(int size) {
            return new VideoShow[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be added at the same position in the Parcel constructor, with the
     * read method matching its type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(video_id);
        dest.writeString(content);
        dest.writeString(cover_url);
        dest.writeString(url);
        dest.writeInt(set_cnt);
        dest.writeString(label);
        dest.writeInt(share_num);
        dest.writeString(video_url);
        dest.writeLong(url_valid_duration);
        dest.writeInt(collect_status);
        dest.writeInt(play_start);
        dest.writeInt(play_end);
        dest.writeInt(collect_cnt);
        dest.writeInt(is_noticed);
        dest.writeLong(duration);
        dest.writeString(video_hash);
        dest.writeString(video_gif);
        dest.writeString(white_nickname);
        dest.writeString(publisher_id);
        dest.writeInt(isUse);
        dest.writeString(ringPath);
        dest.writeString(videoPath);
        dest.writeInt(local);
        dest.writeInt(jump_type);
        dest.writeString(mergeKey);
        dest.writeInt(from_type);
        dest.writeString(ring_id);
        dest.writeLong(published_at);
        dest.writeInt(list_type);
        dest.writeLong(createTime);
        dest.writeString(fo);
        dest.writeLong(ring_begin);
        dest.writeLong(ring_end);
        dest.writeInt(comment_count);
        dest.writeString(remarks);
        dest.writeInt(status);
        dest.writeInt(is_like);
        dest.writeInt(like_cnt);
        dest.writeInt(play_cnt);
        dest.writeInt(is_from_net);
        dest.writeInt(is_video_id);
        dest.writeInt(is_recommend);
        dest.writeSerializable(account);
        dest.writeInt(video_cut_start);
        dest.writeInt(video_cut_end);
        dest.writeString(callType);
        dest.writeString(isCutted);
        dest.writeString(isFriendOfApp);
        dest.writeString(friendPhone);
    }

    /**
     * One page of videos plus the category they belong to; next_page is kept as a string.
     */
    public static class VideoShowList {
        public VideoCategory cinfo;
        public List<VideoShow> video_list;
        public String next_page;
    }

    /**
     * Ad details attached to a video; as a non-static inner class, creating one needs an enclosing
     * VideoShow instance.
     */
    public class AdInfo implements Serializable{
        public int ad_id;
        public String download_url;
        public String open_type;
        public String open_url;
        public String open_package;
        public String apptoh5_url;
        public String ad_comment;
        public String headImg;

    }


}
