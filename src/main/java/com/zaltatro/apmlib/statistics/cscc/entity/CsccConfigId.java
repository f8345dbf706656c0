/*
 * Holds the integer IDs that tag each kind of statistics report, with the data each one covers
 * noted beside it. No two constants share a value, so each kind of report keeps its own number.
 */
package com.zaltatro.apmlib.statistics.cscc.entity;

public class CsccConfigId {
    public static final int KTV_RECORD = 20000; //K歌录音统计
    public static final int KTV_SEARCH = 15000; //K歌搜索统计
    /**
     * Test reports use 99999, which is above every other ID here.
     */
    public static final int SEND_TO_TEST = 99999; // 测试
    public static final int TRACK_INFO = 10020; // 音频debug
    public static final int BI_RECORD = 10040; // BI底层的日志上报
    public static final int FANXING_GIFT_SOCKET = 20019; // 礼物socket日志
    public static final int FANXING_GIFT_RENDER = 20020; // 礼物渲染队列日志
    public static final int FANXING_BI = 60026; // 繁星bi数据上报
    public static final int FANXING_LIVE_MSG = 20028; // 直播通道消息数据上报
    public static final int USER_CHARGE_DATA = 31000; // 用户充值页数据埋点
    public static final int FM_ONLINE = 13001; // FM在线人数统计
    /**
     * The DOMAIN_ group mostly uses small numbers from 10 to 27, apart from
     * DOMAIN_WEBSOCKET_HEALTH and DOMAIN_HASH_SOURCE_REPORT, which take five-digit values.
     */
    public static final int DOMAIN_APM = 10; // 日志上报网络请求
    public static final int DOMAIN_NET_QUALITY = 14; // 网络质量监控
    public static final int DOMAIN_PERFORMANCE = 13; // 性能监控
    public static final int DOMAIN_RED_LOADING_STATISTIC = 24; // 网络请求页面耗时统计
    public static final int DOMAIN_APM_EXCEPTION = 21; // APM监控的自身运行异常
    public static final int DOMAIN_NET_MONITOR_STATISTIC = 26; // 网络请求监控
    public static final int DOMAIN_H5_RED_LOADING_STATISTIC = 27; // H5请求开始监控与
    public static final int EXCEPTION_DATA_REPORT = 10019; // 异常日志上报
    public static final int FUNNEL_DATA = 30030; // 业务路程上报
    public static final int DOMAIN_WEBSOCKET_HEALTH = 10007; // WebSocket的网络请求监控

    /**
     * 来源页面上报
     */
    public static final int DOMAIN_HASH_SOURCE_REPORT = 30051;
}
