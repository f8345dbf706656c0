/*
 * Serializable user profile with nested best-song and follower-count parts. UserModel builds it
 * from the user-info JSON, so the snake_case field names are what the parser matches against.
 */
package com.lanbetec.ktv.user.entity;

import com.lanbetec.ktv.basics.BaseEntity;

import java.io.Serializable;

public class BaseUserInfo implements BaseEntity, Serializable {
    public int uid;
    public int gender;
    public String nickname;
    public String mobile;
    public String avatar_url;
    public long birthday;
    public String synopsis;
    public String location;
    public int room_id;
    public int in_room_id;
    public BestSong best_song;
    public FansInfo fans_info;

    /**
     * Non-static inner class, so each instance keeps a hidden reference to an enclosing
     * BaseUserInfo. Java serialization writes that enclosing object along with it.
     */
    public class FansInfo implements BaseEntity, Serializable {
        public int friends; // 相互关注数
        public int favorites; // 关注数
        public int fans; // 粉丝数
    }

    public class BestSong implements BaseEntity, Serializable {
        public int id;
        public String song_name; // 歌曲名称
        public String album_url; // 专辑封面
        public float score; // 评分
    }
}
