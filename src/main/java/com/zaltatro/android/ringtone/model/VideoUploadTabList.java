/*
 * Serializable tree of upload tags: a count, then named tag groups, each holding a list of tag
 * entries with id, name, isCheck and state.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class VideoUploadTabList implements Serializable {

    public int count;
    public List<VideoTag> tag;

    public static class VideoTag implements Serializable{
        public String tag_name;
        public List<VideoTagList> tag_list;
    }

    public static class VideoTagList implements Serializable{
        public String id;
        public String name;
        public int isCheck;
        public String state;
    }
}
