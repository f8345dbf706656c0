/*
 * Holds one live room's data as a flat serializable bean: user ids and counters, stream URLs, room
 * names, chat limits, gift-like payment settings, and time and week strings. Every field is public
 * and also has a plain getter and setter, so values can be set either way with no checks or side
 * effects; getType is the only accessor that changes what it returns. equals decides sameness from
 * roomId, type and audience alone, and toString builds a one-line dump of most fields for logging.
 */
package com.zaltatro.android.ringtone.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveRoomInfo implements Serializable {

    /**
     * Java serialization checks this id when reading, so changing it makes data serialized under
     * the old value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 3L;

    /**
     * userId and wsingId are kept as strings while roomId is an int; none of the ids are parsed or
     * validated in this class.
     */
    public String userId;
    public String wsingId;
    public String nickName;
    public int starLevel;
    public String userLogo;
    public int fans;
    public int liveTimes;
    /**
     * startTime, liveTime, week and time are kept as raw strings; no parsing or format check
     * happens here.
     */
    public String startTime;
    public int upNeedBean;
    public int userRole;
    public String liveTime;
    public String liveName;
    public String liveType;
    public String quality;
    public int roomId;
    public String getStarNum;
    /**
     * The three deprecated client fields still keep their getters and setters, are still
     * serialized and still appear in toString, like any other field.
     */
    @Deprecated
    public String liveClient;
    @Deprecated
    public String liveClient1;
    @Deprecated
    public String liveClient2;
    public String liveHifiClient1;
    /**
     * The lower-case c in liveHificlient2 carries into its accessor names, getLiveHificlient2 and
     * setLiveHificlient2.
     */
    public String liveHificlient2;
    public String publicMesg;
    /**
     * whiteListString and whiteList are independent fields; setting one neither fills nor updates
     * the other, and nothing here keeps them in step.
     */
    public String whiteListString;
    public String normalName;
    public String hifiLiveName;
    public int roomType;
    //房间守护等级
    public int talkLimit;
    //房间types是1的时候有值,有可能为null
    public ArrayList<String> whiteList;
    //房间守护等级，大于等于这个等级的用户才能发言
    public int talkLevel;
    public String teachTips;
    //做类似送礼功能的钱数
    public int teachMoney;
    //做类似送礼功能的类型
    public int teachPayType;
    /**
     * status and roomType are raw ints; this class defines no constants or range checks for their
     * values.
     */
    public int status;
    /**
     * flowerNum is the only counter stored as a long; fans, audience and the other counts are
     * ints.
     */
    public long flowerNum;
    /**
     * rtmpUrl, trailer, memo, sysNotice and streamUrl are left out of toString, so log output
     * built from it never shows them.
     */
    public String rtmpUrl;

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public String getWhiteListString() {
        return whiteListString;
    }

    public void setWhiteListString(String whiteListString) {
        this.whiteListString = whiteListString;
    }

    public String trailer;

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getTalkLimit() {
        return talkLimit;
    }

    public void setTalkLimit(int talkLimit) {
        this.talkLimit = talkLimit;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list alter this object.
     */
    public ArrayList<String> getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(ArrayList<String> whiteList) {
        this.whiteList = whiteList;
    }

    public int getTalkLevel() {
        return talkLevel;
    }

    public void setTalkLevel(int talkLevel) {
        this.talkLevel = talkLevel;
    }

    public String getTeachTips() {
        return teachTips;
    }

    public void setTeachTips(String teachTips) {
        this.teachTips = teachTips;
    }

    public int getTeachMoney() {
        return teachMoney;
    }

    public void setTeachMoney(int teachMoney) {
        this.teachMoney = teachMoney;
    }

    public int getTeachPayType() {
        return teachPayType;
    }

    public void setTeachPayType(int teachPayType) {
        this.teachPayType = teachPayType;
    }

    public String getLiveHifiClient1() {
        return liveHifiClient1;
    }

    public void setLiveHifiClient1(String liveHifiClient1) {
        this.liveHifiClient1 = liveHifiClient1;
    }

    public String getLiveHificlient2() {
        return liveHificlient2;
    }

    public void setLiveHificlient2(String liveHificlient2) {
        this.liveHificlient2 = liveHificlient2;
    }

    public String getNormalName() {
        return normalName;
    }

    public void setNormalName(String normalName) {
        this.normalName = normalName;
    }

    public String getHifiLiveName() {
        return hifiLiveName;
    }

    public void setHifiLiveName(String hifiLiveName) {
        this.hifiLiveName = hifiLiveName;
    }

    public long getFlowerNum() {
        return flowerNum;
    }

    public void setFlowerNum(long flowerNum) {
        this.flowerNum = flowerNum;
    }

    public String getLiveClient1() {
        return liveClient1;
    }

    public void setLiveClient1(String liveClient1) {
        this.liveClient1 = liveClient1;
    }

    public String getLiveClient2() {
        return liveClient2;
    }

    public void setLiveClient2(String liveClient2) {
        this.liveClient2 = liveClient2;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWsingId() {
        return wsingId;
    }

    public void setWsingId(String wsingId) {
        this.wsingId = wsingId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getLiveTimes() {
        return liveTimes;
    }

    public void setLiveTimes(int liveTimes) {
        this.liveTimes = liveTimes;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getUpNeedBean() {
        return upNeedBean;
    }

    public void setUpNeedBean(int upNeedBean) {
        this.upNeedBean = upNeedBean;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * The field itself is named getStarNum, so its bean accessors get a doubled prefix:
     * getGetStarNum and setGetStarNum.
     */
    public String getGetStarNum() {
        return getStarNum;
    }

    public void setGetStarNum(String getStarNum) {
        this.getStarNum = getStarNum;
    }

    public String getLiveClient() {
        return liveClient;
    }

    public void setLiveClient(String liveClient) {
        this.liveClient = liveClient;
    }

    public String getPublicMesg() {
        return publicMesg;
    }

    public void setPublicMesg(String publicMesg) {
        this.publicMesg = publicMesg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * audience is one of the three values equals compares, so changing it on an instance already
     * held in a collection changes which elements it matches.
     */
    public int audience;
    public String week;
    public String time;
    public String type;

    public int getAudience() {
        return audience;
    }

    public void setAudience(int audience) {
        this.audience = audience;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Maps a null or empty type to "" so callers and equals never see null; toString reads the raw
     * field instead and can print null.
     */
    public String getType() {
        return TextUtils.isEmpty(type) ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String imgPath;

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String memo;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getSysNotice() {
        return sysNotice;
    }

    public void setSysNotice(String sysNotice) {
        this.sysNotice = sysNotice;
    }

    public String sysNotice;

    /**
     * Two rooms are equal when roomId and audience match and this object's type ends with the
     * other's type; names, URLs and every other field are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The instanceof test also accepts subclasses, so a subclass instance can compare equal to
        // a plain LiveRoomInfo.
        if (o == null || !(o instanceof LiveRoomInfo)) return false;

        LiveRoomInfo liveRoomInfo = (LiveRoomInfo) o;

        // Since getType turns null into "" and every string ends with "", the order matters:
        // this.type "abc" with other.type null, same roomId and audience, gives true, while
        // this.type null with other.type "abc" gives "".endsWith("abc"), which is false.
        return this.roomId == liveRoomInfo.getRoomId() && this.getType().endsWith(liveRoomInfo.getType()) && this.audience == liveRoomInfo.getAudience();
    }

    public String streamUrl;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Builds a single-line dump for logging; starLevel is printed inside quotes although it is an
     * int.
     */
    @Override
    public String toString() {
        return "LiveRoomInfo{" +
                "userId='" + userId + '\'' +
                ", wsingId='" + wsingId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", starLevel='" + starLevel + '\'' +
                ", userLogo='" + userLogo + '\'' +
                ", fans=" + fans +
                ", liveTimes=" + liveTimes +
                ", startTime='" + startTime + '\'' +
                ", upNeedBean=" + upNeedBean +
                ", userRole=" + userRole +
                ", liveTime='" + liveTime + '\'' +
                ", liveName='" + liveName + '\'' +
                ", liveType='" + liveType + '\'' +
                ", quality='" + quality + '\'' +
                ", roomId=" + roomId +
                ", getStarNum='" + getStarNum + '\'' +
                ", liveClient='" + liveClient + '\'' +
                ", liveClient1='" + liveClient1 + '\'' +
                ", liveClient2='" + liveClient2 + '\'' +
                ", liveHifiClient1='" + liveHifiClient1 + '\'' +
                ", liveHificlient2='" + liveHificlient2 + '\'' +
                ", publicMesg='" + publicMesg + '\'' +
                ", whiteListString='" + whiteListString + '\'' +
                ", normalName='" + normalName + '\'' +
                ", hifiLiveName='" + hifiLiveName + '\'' +
                ", roomType=" + roomType +
                ", talkLimit=" + talkLimit +
                ", whiteList=" + whiteList +
                ", talkLevel=" + talkLevel +
                ", teachTips='" + teachTips + '\'' +
                ", teachMoney=" + teachMoney +
                ", teachPayType=" + teachPayType +
                ", status=" + status +
                ", flowerNum=" + flowerNum +
                ", imgPath='" + imgPath + '\'' +
                ", audience=" + audience +
                ", week='" + week + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
