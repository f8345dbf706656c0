/*
 * Keeps the set of domains to resolve, in a map for lookup and a list for round-robin order, and
 * drives resolution and ping probing by posting messages to a Handler set from outside.
 * queryNextHttpDns posts the domain at queryIndex, and the caller reports back through
 * onDnsQuerySuccess or onDnsQueryFail, which advance the index and fold each domain's ttl-derived
 * value into minTtl. pingDomainIps probes one domain's ips per call and posts a completion
 * message, while scheduleRefresh keeps a single delayed refresh pending. Domain profiles are saved
 * and reloaded as JSON in one directory per domain.
 */
package com.zaltatro.fanxing.allinone.base.net.service.dns.cache;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.common.utils.FileUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.PingUtils;
import com.zaltatro.fanxing.allinone.base.net.service.HttpDnsService;
import com.zaltatro.fanxing.allinone.base.net.service.model.DomainInfo;
import com.zaltatro.fanxing.allinone.base.net.service.model.WeightData;
import com.zaltatro.fanxing.allinone.base.net.service.model.WeightFactors;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dns缓存管理器
 */
public class DnsCacheManager {
    /**
     * Target for every message this class posts; while it is null, scheduleRefresh,
     * queryNextHttpDns and pingDomainIps do nothing.
     */
    private Handler handler;
    /**
     * Position in domainList of the next domain to query; only the query callbacks advance it, and
     * it is wrapped modulo the list size when the next query is posted.
     */
    private int queryIndex = 0;
    /**
     * Round-robin position for pingDomainIps, kept apart from queryIndex so probing and querying
     * walk the list independently.
     */
    private int pingIndex = 0;

    private int pingCount = 3;
    private int pingTimeoutMs = 2;
    /**
     * Delay before message 15 is delivered by scheduleRefresh.
     */
    private int refreshIntervalMs = 5 * 1000;

    /**
     * Smallest ttl-derived value from successful queries since the last resetMinTtl;
     * Integer.MAX_VALUE means none has been recorded yet.
     */
    private int minTtl = Integer.MAX_VALUE;//单位秒
    /**
     * calWeight returns null for a domain whose failCount is above this.
     */
    private int maxFailCount = 5;

    /**
     * domainMap and domainList are kept in step by addDomain and readFromPersistence; the list
     * gives the stable order that both round-robin indexes walk.
     */
    private HashMap<String, DomainInfo> domainMap = new HashMap<>();
    private List<String> domainList = new ArrayList<>();

    /**
     * WeightData.historyValidDuration is static, so this setting applies to all WeightData, not
     * only to this manager's domains.
     */
    public void configure(int pingCount, int pingTimeoutMs, int refreshIntervalMs, long historyValidDuration, int maxFailCount) {
        this.pingCount = pingCount;
        this.pingTimeoutMs = pingTimeoutMs;
        this.refreshIntervalMs = refreshIntervalMs;
        WeightData.historyValidDuration = historyValidDuration;
        this.maxFailCount = maxFailCount;
    }

    public void scheduleRefresh() {
        if (handler != null) {
            // Removing any pending message 15 first leaves at most one refresh queued, so repeated
            // calls restart the delay instead of stacking refreshes.
            handler.removeMessages(15);
            handler.sendEmptyMessageDelayed(15, refreshIntervalMs);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean addDomain(String domain) {
        HttpDnsService.logDebug("+++++begin append() domain=" + domain);
        boolean ret = false;

        // A domain already present is left untouched and false is returned, so duplicates never
        // enter domainList.
        DomainInfo domainInfo = domainMap.get(domain);
        if (domainInfo == null) {
            domainInfo = new DomainInfo(domain);
            domainMap.put(domain, domainInfo);
            domainList.add(domain);

            ret = true;
        }

        return ret;
    }

    public void setDomainTypes(String domain, int[] types, boolean async) {
        // An unknown domain is ignored; each listed type is passed to ensureWeightData with the
        // same flag.
        DomainInfo domainInfo = domainMap.get(domain);
        if (domainInfo != null) {
            for (int type : types) {
                domainInfo.ensureWeightData(type, async);
            }
        }
    }

    public void setDomainType(String domain, int type, boolean ensureWeightChain) {
        DomainInfo domainInfo = domainMap.get(domain);
        if (domainInfo != null) {
            domainInfo.ensureWeightData(type, ensureWeightChain);
        }
    }

    public void addCustomData(String domain, int type, float result, boolean async) {
        HttpDnsService.logDebug("++++++++ addCustomDataForDomain() domain=" + domain + ", type=" + type + ",data=" + result + ", isMinus=" + async);
        DomainInfo domainInfo = domainMap.get(domain);
        // Data for a domain that was never added is dropped.
        if (domainInfo != null) {
            domainInfo.updateWeightData(type, result, async);
        }
    }

    public WeightResult calWeight(String domain, SparseArray<WeightFactors> weightFactors) {
        WeightResult calResult = null;
        DomainInfo domainInfo = domainMap.get(domain);
        // An unknown domain, or one whose failCount is above maxFailCount, yields null; with the
        // default of 5 a sixth counted failure excludes it. ipWeight is fixed at Double.MAX_VALUE
        // and the ip order comes from calcAndSortIps.
        if (domainInfo != null && domainInfo.failCount <= maxFailCount) {
            calResult = new WeightResult();
            calResult.domain = domain;
            calResult.ipWeight = Double.MAX_VALUE;

            calResult.ips = domainInfo.calcAndSortIps(weightFactors);
        }
        return calResult;
    }

    public WeightResult calCustomWeight(String domain, SparseArray<WeightFactors> weightFactors) {
        WeightResult calResult = null;
        DomainInfo domainInfo = domainMap.get(domain);
        // Unlike calWeight, no failCount cutoff applies here; only customDataWeights is filled and
        // ips stays null.
        if (domainInfo != null) {
            calResult = new WeightResult();
            calResult.domain = domain;
            calResult.customDataWeights = domainInfo.calcWeightScores(weightFactors);
        }
        return calResult;
    }

    public boolean isQueryFinished() {
        // Finished once queryIndex reaches the list size, e.g. with 3 domains after three success
        // or fail callbacks take it from 0 to 3; an empty list counts as finished.
        return domainList.size() == 0 || queryIndex >= domainList.size();
    }

    public int getMinTtlMs() {
        return minTtl * 1000;
    }

    public void resetMinTtl() {
        minTtl = Integer.MAX_VALUE;
    }

    public void queryNextHttpDns() {
        if (handler != null && domainList.size() != 0) {
            // Wrapping here restarts a finished pass: with 3 domains a queryIndex of 3 becomes 0,
            // so the next pass begins at the first domain again.
            queryIndex = queryIndex % domainList.size();

            DnsQueryMessage queryMessage = new DnsQueryMessage();
            String first = domainList.get(queryIndex);
            DomainInfo info = domainMap.get(first);
            HttpDnsService.logDebug("++++++++queryNextHttpDNS(INNER_REQ_IP_RESOLVE) domainSize=" + domainList.size() + " queryInd=" + queryIndex
                    + ", domain=" + first);
            queryMessage.domain = info;

            // Message 10 carries the DomainInfo; queryIndex is not advanced here, so the same
            // domain is posted again if this runs before a callback arrives.
            Message msg = handler.obtainMessage(10, queryMessage);
            handler.sendMessage(msg);
        }
    }

    public void onDnsQuerySuccess(DomainInfo info) {
        HttpDnsService.logDebug("++++++++onDnsQuerySuccess() domain=" + info.getDomain());
        // Advancing on both success and failure keeps the pass moving so isQueryFinished
        // eventually turns true.
        queryIndex++;
        // pingIndex holds what HttpDnsResolver stores on success, 75% of the server ttl, so ttls
        // of 300 and 120 give 225 then 90, leaving minTtl at 90.
        if (info.pingIndex < minTtl) {
            minTtl = info.pingIndex;
        }
    }

    public void onDnsQueryFail(DomainInfo info) {
        HttpDnsService.logDebug("++++++++onDnsQueryFail() domain=" + info.getDomain());
        queryIndex++;
    }

    /**
     * 依次ping下一个域名的所有ip
     */
    public void pingDomainIps() {
        if (handler != null) {
            // With no domains there is nothing to ping, so only the next refresh is scheduled.
            if (domainList.size() == 0) {
                scheduleRefresh();
            } else {
                pingIndex = pingIndex % domainList.size();
                // The post-increment moves the following call on to the next domain, giving one
                // domain per call.
                String domain = domainList.get(pingIndex++);
                DomainInfo domainInfo = domainMap.get(domain);
                if (domainInfo != null) {
                    String[] ips = domainInfo.getIpKeys();
                    int count = ips.length;

                    HttpDnsService.logDebug("=======begin pingIpOfDNS() domain=" + domain + ",ip size=" + count);
                    for (int i = 0; i < count; i++) {
                        // Without network an ip is skipped and its recorded rtt is left unchanged.
                        if (NetworkUtils.isNetworkAvailable()) {
                            PingUtils.PingResult pingResult = PingUtils.ping(ips[i], pingCount, pingTimeoutMs);
                            if (pingResult != null) {
                                HttpDnsService.logDebug("ip=" + ips[i] + " avg=" + pingResult.avg + " mdev=" + pingResult.mdev);
                                domainInfo.updateIpRtt(ips[i], pingResult.avg, pingResult.mdev);
                            } else {
                                HttpDnsService.logDebug("ip=" + ips[i] + " ping错误或超时");
                                // A null ping result records Float.MAX_VALUE for both average and
                                // deviation instead of keeping the previous values.
                                domainInfo.updateIpRtt(ips[i], Float.MAX_VALUE, Float.MAX_VALUE);
                            }
                        } else {
                            HttpDnsService.logDebug("无网络不ping, ip=" + ips[i]);
                        }
                    }
                    HttpDnsService.logDebug(">>>>>>>end pingIpOfDNS()");
                }

                // Message 14 carries the domain name once this domain's ips have all been handled.
                Message msg = handler.obtainMessage(14, domainInfo.getDomain());
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Expects the layout writeToPersistence produces, one subdirectory per domain holding
     * profile.cfg. Any exception ends the whole load, keeping the domains added before it.
     */
    public static void readFromPersistence(DnsCacheManager instance, String path) {
        try {
            HttpDnsService.logDebug("=======begin readFromPersistence: " + path);

            //循环持久化目录下域名profile.cfg
            File persistenceDir = new File(path);
            if (persistenceDir.exists() && persistenceDir.isDirectory()) {
                File[] listFiles = persistenceDir.listFiles();
                for (File f : listFiles) {
                    if (f.isDirectory()) {
                        String domain = f.getName();
                        String filePahtStr = String.format("%s%s%s%s%s", path, File.separator,
                                domain, File.separator, "profile.cfg");
                        String content = FileUtils.readFile(filePahtStr);
                        DomainInfo domainInfo = JsonUtils.fromJson(content, DomainInfo.class);
                        if (domainInfo != null) {
                            //读出后对后来不确定的数据清理
                            domainInfo.reset();
                            // The key comes from the domain inside the JSON, not from the
                            // directory name; an entry without one is dropped.
                            String mDomain = domainInfo.getDomain();
                            if (mDomain != null) {
                                instance.domainMap.put(mDomain, domainInfo);
                                instance.domainList.add(mDomain);
                            }
                        }
                    }
                }
                HttpDnsService.logDebug(">>>>>>>end readFromPersistence");
            }
        } catch (Exception e) {
            HttpDnsService.logDebug(">>>>>>>end readFromPersistence() 读本地文件时出现异常:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 持久化本地
     */
    public static void persistDomain(DnsCacheManager instance, String domain,String persistencePath) {
        // A null instance or unknown domain writes nothing, since writeToPersistence ignores a
        // null DomainInfo.
        if (instance != null) {
            DomainInfo domainInfo = instance.domainMap.get(domain);
            writeToPersistence(domainInfo,persistencePath);
        }
    }

    private static void writeToPersistence(DomainInfo domainInfo,String persistencePath) {
        if (domainInfo != null) {
            try {
                HttpDnsService.logDebug("=======begin writeToPersistence: " + domainInfo.getDomain() + " parentPath=" + persistencePath);

                File file = new File(persistencePath);
                // Anything at the root path that is not a directory, such as a plain file, is
                // removed so mkdirs can create the directory there.
                if (!file.isDirectory()) {
                    FileUtils.deleteRecursively(file);
                }
                if (!file.exists()) {
                    file.mkdirs();
                }

                String filePahtStr = String.format("%s%s%s", persistencePath, File.separator, domainInfo.getDomain());
                String profilePathStr = String.format("%s%s%s", filePahtStr, File.separator, "profile.cfg");
                File directory = new File(filePahtStr);
                // The domain directory is wiped and recreated on every write, so profile.cfg is
                // always rewritten from scratch.
                FileUtils.deleteRecursively(directory);
                directory.mkdirs();

                String toJson = JsonUtils.toJson(domainInfo);
                FileUtils.writeFile(toJson, profilePathStr);

                HttpDnsService.logDebug(">>>>>>end writeToPersistence filePath=" + profilePathStr);
            } catch (Exception e) {
                HttpDnsService.logDebug(">>>>>>>end pingIpOfDNS() 写入本地文件时出现异常:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
