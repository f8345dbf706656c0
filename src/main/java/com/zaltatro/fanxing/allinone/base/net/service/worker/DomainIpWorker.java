package com.zaltatro.fanxing.allinone.base.net.service.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.net.service.NetServiceLog;
import com.zaltatro.fanxing.allinone.base.net.service.model.WeightFactors;
import com.zaltatro.fanxing.allinone.base.net.service.dns.request.DnsRequester;
import com.zaltatro.fanxing.allinone.base.net.service.dns.request.DnsResult;
import com.zaltatro.fanxing.allinone.base.net.service.dns.store.DomainDataMessage;
import com.zaltatro.fanxing.allinone.base.net.service.dns.store.DomainIpData;
import com.zaltatro.fanxing.allinone.base.net.service.dns.store.DomainQuery;
import com.zaltatro.fanxing.allinone.base.net.service.dns.store.DomainStore;
import com.zaltatro.fanxing.allinone.base.net.service.dns.store.DomainWeightResult;

import java.util.Arrays;

/**
 * All store and DNS state is changed only on this handler's looper thread; the public methods post
 * messages to it. The two query methods, however, read the store directly on the caller's thread.
 */
public class DomainIpWorker extends Handler {

    private DomainStore domainStore;
    private boolean started = false;
    /**
     * This is the default refresh interval of two minutes, replaced in startService.
     */
    private int intervalMs = 120000;
    private DnsRequester domainManager;
    private DomainFailListener failListener;

    public DomainIpWorker(Looper looper, DomainFailListener listener) {
        super(looper);

        domainStore = new DomainStore();
        domainStore.setHandler(this);
        domainManager = new DnsRequester();
        domainManager.setHandler(this);

        failListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 13:
                resetDomainStore();
                break;
            case 11:
                handleQueryResult((DnsResult) msg.obj, true);
                break;
            case 12:
                handleQueryResult((DnsResult) msg.obj, false);
                break;
            case 10:
                addIp((DomainQuery) msg.obj);
                break;
            case 101:
                handleDomainData((DomainIpData) msg.obj);
                break;
            case 15:
                domainStore.pingDomainIps();
                break;
            case 14:
                failListener.onDomainFailed((String) msg.obj);
                domainStore.scheduleRefresh();
                break;
            case 103:
                DomainDataMessage pingData = (DomainDataMessage) msg.obj;
                domainStore.setDomainType(pingData.domain, pingData.ttl, pingData.isSuccess);
                break;
            case 104:
                DomainDataMessage mPingData = (DomainDataMessage) msg.obj;
                domainStore.setDomainTypes(mPingData.domain, mPingData.types, mPingData.isSuccess);
                break;
            case 105:
                DomainDataMessage updateData = (DomainDataMessage) msg.obj;
                domainStore.addCustomData(updateData.domain, updateData.ttl, updateData.weight, updateData.isFromCache);
                break;
            case 100:
                // added holds only the last domain's result, so scheduling depends on the final
                // item alone.
                String[] data = (String[]) msg.obj;
                boolean added = false;
                for (String item : data) {
                    added = domainStore.addDomain(item);
                    if (!added) {
                        failListener.onDomainFailed(item);
                    }
                }
                NetServiceLog.log("外部请求添加域名 =>" + Arrays.toString(data));
                if (added) {
                    scheduleNextQuery(true);
                }
                break;
        }
    }

    private void resetDomainStore() {
        domainStore.queryNextHttpDns();
    }

    private void addIp(DomainQuery domain) {
        domainManager.requestHttpDns(domain.domain);
    }

    /**
     * Each result moves on to the next pending domain at once. After the last one, a delayed
     * refresh is scheduled.
     */
    private void handleQueryResult(DnsResult result, boolean hasIp) {
        if (hasIp) {
            domainStore.addDomain(result.domain);
        } else {
            domainStore.onDnsQueryFail(result.domain);
        }
        if (domainStore.isQueryFinished()) {
            NetServiceLog.log("所有域名已查询完毕，设置定时下次再执行");
            scheduleNextQuery(false);
        } else {
            NetServiceLog.log("还有待查询域名，继续立刻查询下一个域名");
            scheduleNextQuery(true);
        }
    }

    private void handleDomainData(DomainIpData resultIp) {
        DomainStore.writeToPersistence(domainStore, resultIp.host);
        scheduleNextQuery(true);
    }

    /**
     * Does nothing until startService has run. Pending refreshes are removed first, so at most one
     * is queued.
     */
    private void scheduleNextQuery(boolean immediate) {
        if (!started) {
            return;
        }
        removeMessages(13);
        if (immediate) {
            sendEmptyMessage(13);
        } else {
            // 间隔不少于60秒
            int delay = Math.max(60000, Math.min(intervalMs, domainStore.getMinTtlMs()));
            // The minimum TTL is cleared so the next round computes it again.
            domainStore.resetMinTtl();
            NetServiceLog.log("doTriggerNextRequest reqInterval=" + delay);
            sendEmptyMessageDelayed(13, delay);
        }
    }

    public void addExternalDomains(String... domains) {
        sendMessage(obtainMessage(100, domains));
    }

    public void queueDomainQuery(String ip, int port, int protocol, String domain) {
        DomainIpData domainIp = new DomainIpData();
        domainIp.ip = ip;
        domainIp.port = port;
        domainIp.priority = protocol;
        domainIp.host = domain;
        sendMessage(obtainMessage(101, domainIp));
    }

    public DomainWeightResult queryDomainResult(String domain, SparseArray<WeightFactors> libDomainTypes) {
        return domainStore.calCustomWeight(domain, libDomainTypes);
    }

    public DomainWeightResult queryDomainFallback(String domain, SparseArray<WeightFactors> libDomainTypes) {
        return domainStore.calWeight(domain, libDomainTypes);
    }

    public void updateDomainAddress(String domain, String host) {
        DomainStore.persistDomain(domainStore, domain, host);
    }

    /**
     * Only the first call takes effect; later calls just log their arguments.
     */
    public void startService(int intervalMs, int ipsRequestTimeout, int pingCount, int pingTimeout, int pingInterval, long expireTime, int maxFail4Dns) {
        NetServiceLog.log("=======DomainIPWorker startService() interval=" + intervalMs
                + ", pingCount=" + pingCount + ", pingTimeout=" + pingTimeout + ", pingIntervalInMillSec=" + pingInterval
                + ", historyValidDuration=" + expireTime + ", maxDnsFailOverCount="+maxFail4Dns);
        if (started) {
            return;
        }
        started = true;
        this.intervalMs = intervalMs;
        domainManager.setTimeoutMs(ipsRequestTimeout);
        domainStore.configure(pingCount, pingTimeout, pingInterval, expireTime, maxFail4Dns);
        domainStore.scheduleRefresh();
    }

    public void setDomains(String[] domains) {
        domainManager.setServerIps(domains);
    }

    public interface DomainFailListener {
        void onDomainFailed(String domain);
    }
}
