/*
 * Groups recommendation lists: three lists of RankInfoList (categoryList, hot, newRank), a banner
 * list and a song-sheet list, each read and written through plain accessors. RankInfoList is one
 * ranked category. Its scalar fields describe the category and its pictures, and details holds the
 * RankInfo entries inside it. Both classes are Serializable, so an instance serializes only when
 * every list and list element it holds is serializable too. Unset lists stay null, because no
 * getter creates an empty list.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

public class RecommenList implements Serializable {
    /**
     * categoryList, hot and newRank all hold RankInfoList, so code reading them can treat entries
     * alike. Nothing inside an entry records which of the three lists it came from.
     */
    private List<RankInfoList> categoryList;
    private List<RankInfoList> hot;
    private List<BannerListItem> bannerList;
    /**
     * Field names are used as written, so any code that maps by field name has to use
     * hot_song_list with its underscores.
     */
    private List<SongSheet> hot_song_list;

    public List<SongSheet> getHot_song_list() {
        return hot_song_list;
    }

    public void setHot_song_list(List<SongSheet> hot_song_list) {
        this.hot_song_list = hot_song_list;
    }

    /**
     * newRank starts null like the other lists and is replaced wholesale by setNewRank. That
     * setter stores the passed list reference itself.
     */
    private List<RankInfoList> newRank;

    public List<RankInfoList> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<RankInfoList> categoryList) {
        this.categoryList = categoryList;
    }

    public List<RankInfoList> getHot() {
        return hot;
    }

    public void setHot(List<RankInfoList> hot) {
        this.hot = hot;
    }

    public List<BannerListItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerListItem> bannerList) {
        this.bannerList = bannerList;
    }

    public List<RankInfoList> getNewRank() {
        return newRank;
    }

    public void setNewRank(List<RankInfoList> newRank) {
        this.newRank = newRank;
    }


    /**
     * Static nested, so it can be created and serialized without an outer RecommenList instance.
     */
    public static class RankInfoList implements Serializable {
        private int ctId;
        private String ctName;
        private int ctgType;
        private int flag;
        private String iconUrl;
        private int layoutId;
        private int location;
        private String picUrl;
        private String remarks;
        private String topicPicUrl;
        private String newPicUrl;
        /**
         * details holds the RankInfo entries of this category and stays null until setDetails is
         * called.
         */
        private List<RankInfo> details;
        /**
         * ctype and ctgType are separate ints with their own accessors, so setting one leaves the
         * other at its value, 0 by default.
         */
        private int ctype;
        public int getCtId() {
            return ctId;
        }

        public void setCtId(int ctId) {
            this.ctId = ctId;
        }

        public String getCtName() {
            return ctName;
        }

        public void setCtName(String ctName) {
            this.ctName = ctName;
        }

        public int getCtgType() {
            return ctgType;
        }

        public void setCtgType(int ctgType) {
            this.ctgType = ctgType;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        public int getLocation() {
            return location;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getTopicPicUrl() {
            return topicPicUrl;
        }

        public void setTopicPicUrl(String topicPicUrl) {
            this.topicPicUrl = topicPicUrl;
        }

        public List<RankInfo> getDetails() {
            return details;
        }

        public void setDetails(List<RankInfo> details) {
            this.details = details;
        }

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        /**
         * newPicUrl has a getter but no setter, so code outside this class cannot assign it
         * through a method. It stays null unless the field is written directly.
         */
        public String getNewPicUrl() {
            return newPicUrl;
        }

    }


}
