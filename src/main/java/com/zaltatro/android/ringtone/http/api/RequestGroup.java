package com.zaltatro.android.ringtone.http.api;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * 请求分组基础类
 * <p/>
 * 持有分组标签、标签集合与请求队列
 */
public class RequestGroup {

    // region 核心字段
    protected final String tag;
    protected final Set<String> tags;
    protected final RingApi queue;
    // endregion

    // region 构造方法

    /**
     * 创建请求分组
     *
     * @param tag 分组标签
     */
    public RequestGroup(String tag) {
        // The tag is built before any subclass constructor body runs. buildTag calls toString on
        // an object that is not fully constructed, so an override of toString must not depend on
        // subclass fields.
        this.tag = buildTag(tag);
        this.tags = new HashSet<>();
        // Every group shares the one RingApi instance from getInstance, so work done through any
        // group goes to the same queue.
        this.queue = RingApi.getInstance();
        Logger.logInfoTagged("volley_http", "my tag is " + this.tag);
    }

    /**
     * 构建完整的标签名称
     *
     * @param tag 基础标签
     * @return 完整的标签名称
     */
    private String buildTag(String tag) {
        // With the default Object.toString this is class name, '@' and hash code, then '@' and the
        // base tag, for example "BasicRequests@1a2b3c@MainActivity". Two groups built from the
        // same host tag still get different tags.
        return this.toString() + "@" + tag;
    }
    // endregion

    // region 公共方法

    /**
     * 将分组内记录的每个标签逐个交给请求队列处理
     */
    public void cancelAll() {
        // Does nothing when no tags are recorded. HashSet gives no fixed order, so each tag must
        // be handled on its own.
        for (String t : tags) {
            queue.updateSession(t);
        }
    }

    /**
     * 获取请求队列
     *
     * @return RingApi实例
     */
    public RingApi getQueue() {
        return queue;
    }
    // endregion
}
