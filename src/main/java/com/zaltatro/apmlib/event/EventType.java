/*
 * Defines the event category names used in reports as string constants. It also defines the
 * category record that ReportEvent copies into upload params: name, numeric code, key, label and
 * group. fromChineseName turns a Chinese display name into one of the constants and any other
 * input into "trash".
 */
package com.zaltatro.apmlib.event;

public class EventType {

    public static String INDEX = "index";
    public static String COUNT = "count";
    public static String STATUS = "status";
    public static String CLICK = "click";
    public static String OTHER = "other";
    public static String LOGIN = "login";
    public static String EXPOSURE = "exposure";
    public static String STARTUP = "startup";
    public static String DOWNLOAD = "download";
    public static String DURATION = "duration";
    public static String STATISTICS = "statistics";

    public static String LYRIC = "lyric";
    public static String PLAY = "play";
    public static String SETUP = "setup";
    public static String FAVOR = "favor";
    public static String SHARE = "share";

    private String name;
    private int code;
    private String key;
    private String label;
    private String group;


    /**
     * Protected, so instances are made only by subclasses or by code in this package.
     */
    protected EventType(String name, int code, String label, String key, String group) {
        this.name = name;
        // The code is narrowed to a short before being stored, so values outside -32768..32767
        // wrap; for example, 40000 becomes -25536.
        this.code = (short) code;
        this.key = key;
        this.label = label;
        this.group = group;
    }


    public int getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }


    /**
     * Calling equals on the literal means a null name falls through to "trash" instead of
     * throwing. Matching is exact, with no trimming, and the first match in this order wins.
     */
    public static String fromChineseName(String name) {
        if ("点击".equals(name)) {
            return CLICK;
        }
        if ("下载".equals(name)) {
            return DOWNLOAD;
        }
        if ("时长".equals(name)) {
            return DURATION;
        }
        if ("曝光".equals(name)) {
            return EXPOSURE;
        }
        if ("请求".equals(name)) {
            return LYRIC;
        }
        if ("其他".equals(name)) {
            return OTHER;
        }
        if ("播放".equals(name)) {
            return PLAY;
        }
        if ("启动".equals(name)) {
            return STARTUP;
        }
        if ("统计".equals(name)) {
            return STATISTICS;
        }
        if ("登录".equals(name)) {
            return LOGIN;
        }
        if ("设置".equals(name)) {
            return SETUP;
        }
        if ("收藏".equals(name)) {
            return FAVOR;
        }
        if ("分享".equals(name)) {
            return SHARE;
        }
        // Returned for every name not matched above, null included.
        return "trash";
    }
}
