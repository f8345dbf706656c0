/*
 * Serializable tree of tags: ClassiflyTabList holds TagList groups, and each group holds SonInfot
 * tags. All three implement Serializable, so the whole tree serializes together. Fields stay null
 * or 0 until set.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

/**
 * The classify tags: groups (TagList) of tags (SonInfot).
 */
public class ClassiflyTabList implements Serializable {

    private List<TagList> tag_list;

    public List<TagList> getTag_list() {
        return tag_list;
    }

    public void setTag_list(List<TagList> tag_list) {
        this.tag_list = tag_list;
    }

    public static class TagList implements Serializable {

        private String name;
        private List<SonInfot> son;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<SonInfot> getSon() {
            return son;
        }

        public void setSon(List<SonInfot> son) {
            this.son = son;
        }
    }

    public static class SonInfot implements Serializable {

        /**
         * The tag id is a String, not an int.
         */
        private String tag_id;
        private String name;
        private String icon;
        /**
         * An int rather than a boolean; 0 until set.
         */
        private int isCheck;
        /**
         * mark and state are public with no accessors, unlike the private fields above.
         */
        public String mark;
        public String state;

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getIsCheck() {
            return isCheck;
        }

        public void setIsCheck(int isCheck) {
            this.isCheck = isCheck;
        }
    }
}
