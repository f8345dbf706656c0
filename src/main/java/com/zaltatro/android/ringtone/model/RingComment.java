package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class and the nested CommentList are both Serializable, so a RingComment whose
 * comment_list holds entries can be serialized.
 */
public class RingComment implements Serializable {
    public int is_next_page;
    public List<CommentList> comment_list;

    public static class CommentList implements Serializable {
        public String comment_id;
        public String from_id;
        public String to_id;
        public String target_id;
        public String content;
        public int is_next_page;
        public User.UserInfo from_info;
        public User.UserInfo to_info;
        /**
         * Replies use the same type, so comments nest. This list is null until assigned.
         */
        public List<CommentList> sub_comment_list;
        public String created_at;
        public String update_time;
        public String ring_id;
        public int thumbs;
        public int type;
        public int is_ad;

        /**
         * Starts with empty UserInfo objects so from_info and to_info are not null before data is
         * filled in.
         */
        public CommentList() {
            this.from_info = new User.UserInfo();
            this.to_info = new User.UserInfo();
        }
    }

}
