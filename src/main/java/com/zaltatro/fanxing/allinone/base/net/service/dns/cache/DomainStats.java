package com.zaltatro.fanxing.allinone.base.net.service.dns.cache;

/**
 * 含有当前域名解析的信息统计数据
 */
public class DomainStats {
    /**
     * 当前的域名
     */
    public String domain;
    /**
     * 权重
     */
    public float weight;

    /**
     * 当前域名的解析结果
     */
    public boolean isSuccess;
    /**
     * 当前是否是上次的缓存
     */
    public boolean isFromCache;
    /**
     * 当前域名的ttl
     */
    public int ttl;
    /**
     * 当前域名包含的type
     */
    public int[] types;
}
