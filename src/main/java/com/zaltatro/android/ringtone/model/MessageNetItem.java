/*
 * Holds one message record: type code, text, title, topic and banner fields, several ids and a
 * jump target (gotoUrl, gotoType), behind plain getters and setters with no checks. The static int
 * constants name the message type codes, but nothing in this class ties msgtype to them or
 * validates it.
 */
package com.zaltatro.android.ringtone.model;

public class MessageNetItem {
    /**
     * The codes are 0, 11-16 and 19-22 in this first group, 1-5, 7-10, 17 and 18 in the second
     * group, and 1001-1004 and 1006-1008 at the end; no two constants share a value, so a switch
     * over all of them compiles, and 6 and 1005 are unassigned.
     */
    public static final int TEXT = 0;
    public static final int TYPE_SYSTEM_MESSAGE = 11;
    public static final int TYPE_NOTICE_MESSAGE = 12;
    public static final int TYPE_NOTICE_RING_COMMENT = 13;
    public static final int TYPE_NOTICE_FRIEND_RING_UPLOAD = 14;
    public static final int TYPE_PUSH_VIDEO_DETAIL=15;
    public static final int TYPE_PUSH_VIDEO_LIST=16;

    /**
     * 上传视频审核成功&失败
     */
    public static final int TYPE_PUSH_VIDEO_AUDIT=19;


    //未登录的消息
    public static final int JPUSH_TYPE_WAKE_UP_VIDEO = 20;
    public static final int JPUSH_TYPE_WAKE_UP_RING = 21;
    public static final int JPUSH_TYPE_WAKE_UP_PAPER = 22;

    // for poll message
    public static final int POLL_MSG_TYPE_RING_TOPIC     		= 1;
    /**
     * Only the first four constants in this group carry the POLL_MSG_TYPE prefix; the rest are
     * other message types listed out of numeric order, such as 18 before 17.
     */
    public static final int POLL_MSG_TYPE_SINGER_SPACE         = 2;
    public static final int POLL_MSG_TYPE_IN_WEB          		= 3;
    public static final int POLL_MSG_TYPE_OUT_WEB          	= 4;
    public static final int TYPE_COMMENT_MSG=5;
    public static final int TYPE_REWARD_MSG=7;
    public static final int TYPE_WITHDRAW_MSG=8;
    public static final int TYPE_PAID_MSG=9;
    public static final int TYPE_AUDIT_PASS=10;
    public static final int TYPE_PUSH_VIDEO_DIY_COMMENT=18;
    public static final int TYPE_PUSH_VIDEO_PREIENT_UPLOAD=17;
    public static final int TYPE_CHART_MESSAGE_INVITE=1001;
    public static final int TYPE_CHART_MESSAGE_TEXT=1002;
    public static final int TYPE_CHART_MESSAGE_EMOJI=1003;
    public static final int TYPE_CHART_MESSAGE_IMAGE=1004;

    public static final int TYPE_SYSTEM_MESSAGE_REAGEN=1006;
    public static final int TYPE_SYSTEM_CREAM_ROOM=1007;
    public static final int TYPE_NEXT_SONG_IMAGE=1008;



    /**
     * created_at is held as the raw string; no date parsing happens here.
     */
    private String created_at;
    /**
     * message_id, msgId, id, ctId and obj_id are separate string fields; setting one never changes
     * any of the others.
     */
    private String message_id;
    /**
     * msgtype defaults to 0 when never set, which is the same value as TEXT.
     */
    private int msgtype;

    private String content;
    private String title;
    private String topictitle;
    private String topicphotourl;
    private String bannerUrl;
    private String display;
    private String id;
    private String msgId;
    private String gotoUrl;
    private String ctId;
    /**
     * gotoType also defaults to 0 when not set, and no constant in this class is defined for its
     * values.
     */
    private int gotoType;
    private String singerName;
    private String obj_id;

    public String getTopicphotourl() {
        return topicphotourl;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopictitle() {
        return topictitle;
    }

    public void setTopictitle(String topictitle) {
        this.topictitle = topictitle;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public void setTopicphotourl(String topicphotourl) {
        this.topicphotourl = topicphotourl;
    }

    public String getCtId() {
        return ctId;
    }

    public void setCtId(String ctId) {
        this.ctId = ctId;
    }

    public int getGotoType() {
        return gotoType;
    }

    public void setGotoType(int gotoType) {
        this.gotoType = gotoType;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }
}
