/*
 * Handler that runs DNS upkeep in order on one Looper, driving a DnsCacheManager store and an
 * HttpDnsResolver that both receive this handler in the constructor. Message 13 asks the store to
 * query its next domain. Success or failure results (11, 12) then post 13 again at once, or after
 * a delay, which forms a query loop. Public methods either post messages (adding domains, queuing
 * a resolved IP) or call the store directly on the caller's thread, and nothing is scheduled until
 * startService has run.
 */
package com.zaltatro.fanxing.allinone.base.net.service.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.net.service.HttpDnsService;
import com.zaltatro.fanxing.allinone.base.net.service.model.WeightFactors;
import com.zaltatro.fanxing.allinone.base.net.service.dns.resolve.HttpDnsResolver;
import com.zaltatro.fanxing.allinone.base.net.service.dns.resolve.DnsResultMessage;
import com.zaltatro.fanxing.allinone.base.net.service.dns.cache.DomainStats;
import com.zaltatro.fanxing.allinone.base.net.service.dns.cache.ResolvedIp;
import com.zaltatro.fanxing.allinone.base.net.service.dns.cache.DnsQueryMessage;
import com.zaltatro.fanxing.allinone.base.net.service.dns.cache.DnsCacheManager;
import com.zaltatro.fanxing.allinone.base.net.service.dns.cache.WeightResult;

import java.util.Arrays;

public class DomainIpWorker extends Handler {

    private DnsCacheManager domainStore;
    private boolean started = false;
    /**
     * Upper bound in milliseconds for the delay between query rounds; startService replaces it.
     */
    private int intervalMs = 120000;
    private HttpDnsResolver domainManager;
    /**
     * Must be non-null by the time codes 14 or 100 are handled, since both call it directly.
     */
    private DomainFailListener failListener;

    public DomainIpWorker(Looper looper, DomainFailListener listener) {
        super(looper);

        domainStore = new DnsCacheManager();
        domainStore.setHandler(this);
        domainManager = new HttpDnsResolver();
        domainManager.setHandler(this);

        failListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes not listed below are ignored.
        switch (msg.what) {
            case 13:
                resetDomainStore();
                break;
            case 11:
                handleQueryResult((DnsResultMessage) msg.obj, true);
                break;
            case 12:
                handleQueryResult((DnsResultMessage) msg.obj, false);
                break;
            case 10:
                addIp((DnsQueryMessage) msg.obj);
                break;
            case 101:
                handleDomainData((ResolvedIp) msg.obj);
                break;
            case 15:
                domainStore.pingDomainIps();
                break;
            // Reports the failed domain, then asks the store to schedule its refresh again.
            case 14:
                failListener.onDomainFailed((String) msg.obj);
                domainStore.scheduleRefresh();
                break;
            case 103:
                DomainStats pingData = (DomainStats) msg.obj;
                domainStore.setDomainType(pingData.domain, pingData.ttl, pingData.isSuccess);
                break;
            case 104:
                DomainStats mPingData = (DomainStats) msg.obj;
                domainStore.setDomainTypes(mPingData.domain, mPingData.types, mPingData.isSuccess);
                break;
            case 105:
                DomainStats updateData = (DomainStats) msg.obj;
                domainStore.addCustomData(updateData.domain, updateData.ttl, updateData.weight, updateData.isFromCache);
                break;
            // Each domain that the store refuses is reported to the listener. Scheduling depends
            // only on the result for the last item, and an empty array schedules nothing.
            case 100:
                String[] data = (String[]) msg.obj;
                boolean added = false;
                for (String item : data) {
                    added = domainStore.addDomain(item);
                    if (!added) {
                        failListener.onDomainFailed(item);
                    }
                }
                HttpDnsService.logDebug("外部请求添加域名 =>" + Arrays.toString(data));
                if (added) {
                    scheduleNextQuery(true);
                }
                break;
        }
    }

    private void resetDomainStore() {
        domainStore.queryNextHttpDns();
    }

    private void addIp(DnsQueryMessage domain) {
        domainManager.requestHttpDns(domain.domain);
    }

    /**
     * Records the outcome, then keeps querying immediately while the store still has domains left,
     * or waits for the next round once it reports all done.
     */
    private void handleQueryResult(DnsResultMessage result, boolean hasIp) {
        if (hasIp) {
            domainStore.onDnsQuerySuccess(result.domain);
        } else {
            domainStore.onDnsQueryFail(result.domain);
        }
        if (domainStore.isQueryFinished()) {
            HttpDnsService.logDebug("所有域名已查询完毕，设置定时下次再执行");
            scheduleNextQuery(false);
        } else {
            HttpDnsService.logDebug("还有待查询域名，继续立刻查询下一个域名");
            scheduleNextQuery(true);
        }
    }

    /**
     * Loads stored data for the host, then triggers a query round immediately.
     */
    private void handleDomainData(ResolvedIp resultIp) {
        DnsCacheManager.readFromPersistence(domainStore, resultIp.host);
        scheduleNextQuery(true);
    }

    /**
     * Does nothing before startService. Removing any pending 13 first keeps at most one query
     * trigger queued.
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
            // The delay has just been taken from the store's minimum TTL, which is cleared so that
            // the next round measures afresh. Example with intervalMs 120000: a TTL of 30000 gives
            // 60000, 90000 gives 90000, and 300000 gives 120000.
            domainStore.resetMinTtl();
            HttpDnsService.logDebug("doTriggerNextRequest reqInterval=" + delay);
            sendEmptyMessageDelayed(13, delay);
        }
    }

    /**
     * Posts the varargs array itself as the message object, which is read later on the handler
     * thread.
     */
    public void addExternalDomains(String... domains) {
        sendMessage(obtainMessage(100, domains));
    }

    /**
     * protocol is stored in the priority field; only host is read when code 101 is handled.
     */
    public void queueDomainQuery(String ip, int port, int protocol, String domain) {
        ResolvedIp domainIp = new ResolvedIp();
        domainIp.ip = ip;
        domainIp.port = port;
        domainIp.priority = protocol;
        domainIp.host = domain;
        sendMessage(obtainMessage(101, domainIp));
    }

    /**
     * Runs on the caller's thread rather than through the handler, so it can run concurrently with
     * message handling when called from another thread.
     */
    public WeightResult queryDomainResult(String domain, SparseArray<WeightFactors> libDomainTypes) {
        return domainStore.calCustomWeight(domain, libDomainTypes);
    }

    public WeightResult queryDomainFallback(String domain, SparseArray<WeightFactors> libDomainTypes) {
        return domainStore.calWeight(domain, libDomainTypes);
    }

    public void updateDomainAddress(String domain, String host) {
        DnsCacheManager.persistDomain(domainStore, domain, host);
    }

    /**
     * Only the first call takes effect, although the log line is written on every call; expireTime
     * and maxFail4Dns go to the store's configuration.
     */
    public void startService(int intervalMs, int ipsRequestTimeout, int pingCount, int pingTimeout, int pingInterval, long expireTime, int maxFail4Dns) {
        HttpDnsService.logDebug("=======DomainIPWorker startService() interval=" + intervalMs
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

    /**
     * Hands the list straight to the resolver's server list on the caller's thread instead of
     * posting it through the handler.
     */
    public void setDomains(String[] domains) {
        domainManager.setServerIps(domains);
    }

    public interface DomainFailListener {
        void onDomainFailed(String domain);
    }
}
