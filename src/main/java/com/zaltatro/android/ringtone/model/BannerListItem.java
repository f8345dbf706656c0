/*
 * Serializable bean for one banner, plus two holders that nest the banners: BannerGroupInfos holds
 * a list of BannerGroup, and each BannerGroup holds a list of BannerListItem. Only the outer class
 * implements Serializable; the two holders do not, so serializing one of them fails. Fields stay
 * null or 0 until set and carry no checks.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;
import java.util.List;

/**
 * One banner: its picture and where it leads (goto type and target).
 */
public class BannerListItem implements Serializable {

    private int id;
    /**
     * Kept apart from id; nothing here ties the two together.
     */
    private int bannerId;
    private String title;
    private String imgUrl;
    /**
     * An int, while the target fields beside it are Strings.
     */
    private int gotoType;
    private String gotoId;
    private String gotoUrl;
    private String behName;
    private String behurl;
    private String singerName;
    private String subtype;
    /**
     * Public with no accessor, unlike the other fields.
     */
    public String remarks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getGotoType() {
        return gotoType;
    }

    public void setGotoType(int gotoType) {
        this.gotoType = gotoType;
    }

    public String getGotoId() {
        return gotoId;
    }

    public void setGotoId(String gotoId) {
        this.gotoId = gotoId;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public String getBehName() {
        return behName;
    }

    public void setBehName(String behName) {
        this.behName = behName;
    }

    public String getBehurl() {
        return behurl;
    }

    public void setBehurl(String behurl) {
        this.behurl = behurl;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    /**
     * Static nested class, so it can be built without a BannerListItem.
     */
    public static class BannerGroupInfos {

        private List<BannerGroup> bannerGroupInfo;

        public List<BannerGroup> getBannerGroupInfo() {
            return bannerGroupInfo;
        }

        public void setBannerGroupInfo(List<BannerGroup> bannerGroupInfo) {
            this.bannerGroupInfo = bannerGroupInfo;
        }
    }

    /**
     * Its list holds the banners themselves.
     */
    public static class BannerGroup {

        private List<BannerListItem> bgInfo;

        public List<BannerListItem> getBgInfo() {
            return bgInfo;
        }

        public void setBgInfo(List<BannerListItem> bgInfo) {
            this.bgInfo = bgInfo;
        }
    }
}
