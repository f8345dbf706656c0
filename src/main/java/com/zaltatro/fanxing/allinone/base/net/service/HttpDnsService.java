/*
 * Resolves a configured set of domains in the background and keeps the latest ip and data
 * WeightResult for each domain. When the service is on, listeners hear about results and network
 * changes on the main thread. configure parses a '#'-separated config string and may switch the
 * service off, either by a random percentage or for lack of storage permission. When it stays on,
 * configure starts a worker thread with a DomainIpWorker, hands it servers, preload domains and
 * timing, and listens for connectivity broadcasts. A network change is detected by a digest of the
 * network name plus the router's isp and area codes; it clears stored results, notifies listeners
 * and queues a query against a profile file for that network. The public setters and addListener
 * do nothing until configure has turned the service on.
 */
package com.zaltatro.fanxing.allinone.base.net.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.network.netgate.AckHostConfigEntity;
import com.zaltatro.common.network.netgate.NetgateResult;
import com.zaltatro.common.network.netgate.NetgateRouter;
import com.zaltatro.common.network.networkutils.DigestUtil;
import com.zaltatro.common.network.networkutils.NetworkMonitor;
import com.zaltatro.common.network.networkutils.NetworkNameUtil;
import com.zaltatro.fanxing.allinone.base.common.utils.ApplicationHolder;
import com.zaltatro.fanxing.allinone.base.net.service.dns.cache.WeightResult;
import com.zaltatro.fanxing.allinone.base.net.service.model.WeightFactors;
import com.zaltatro.fanxing.allinone.base.net.service.worker.DomainIpWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class HttpDnsService {

    /**
     * Holds per-domain weight factors in SparseArrays keyed by small ints; the worker's listener
     * computes a data result only when dataConfigs is non-empty and an ip result only when
     * ipConfigs is non-empty.
     */
    public static class DomainConfig {
        public String domain;
        public SparseArray<WeightFactors> ipConfigs = new SparseArray<WeightFactors>();
        public SparseArray<WeightFactors> dataConfigs = new SparseArray<WeightFactors>();

        /**
         * Builds one WeightFactors from the three ip weights and one from the three data weights
         * and puts them into ipConfigs at keys 0 and 1, so a later call replaces both entries.
         */
        public void setConfig(float ipLatest, float ipRecent, float ipHistory, float dataLatest, float dataRecent, float dataHistory) {
            WeightFactors factor0 = new WeightFactors();
            factor0.latestFactor = ipLatest;
            factor0.recentFactor = ipRecent;
            factor0.historyFactor = ipHistory;
            ipConfigs.put(0, factor0);

            WeightFactors factor1 = new WeightFactors();
            factor1.latestFactor = dataLatest;
            factor1.recentFactor = dataRecent;
            factor1.historyFactor = dataHistory;
            ipConfigs.put(1, factor1);
        }
    }

    /**
     * Both callbacks are posted through mainHandler and so run on the main thread;
     * onDomainResolved gets the ip result before the data result.
     */
    public interface ResolveListener {
        void onDomainResolved(final String domain, final WeightResult ip, final WeightResult data);
        void onNetworkChanged();
    }

    private HandlerThread workerThread;

    private DomainIpWorker resolver;
    /**
     * Stays false until configure runs, which makes preloadDomains, setDomainConfig and
     * addListener no-ops before then.
     */
    private boolean enabled = false;

    private Handler mainHandler;

    /**
     * Digest of the last seen network name; while it is empty, the next handleNetworkChange always
     * counts as a change and queues a query.
     */
    private String networkKey;
    private int areaCode;
    private int ispCode;
    private String profileDir;
    /**
     * Rebuilt on each network change and passed to updateDomainAddress after every domain result.
     */
    private String currentProfilePath;

    private boolean initialized = false;
    /**
     * Written from a Runnable posted to the resolver by setDomainConfig and read by the worker's
     * domain listener.
     */
    private HashMap<String, DomainConfig> domainConfigs = new HashMap<String, DomainConfig>();
    /**
     * Written and cleared only through synchronized methods, and both maps are emptied on every
     * network change.
     */
    private HashMap<String, WeightResult> ipResults = new HashMap<String, WeightResult>();
    private HashMap<String, WeightResult> dataResults = new HashMap<String, WeightResult>();
    /**
     * Guarded by this object's lock in addListener, notifyResults and onNetworkChanged.
     */
    private List<ResolveListener> listeners = new ArrayList<ResolveListener>();

    private BroadcastReceiver networkReceiver;

    public static HttpDnsService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs, and class
     * initialization makes that creation happen once even when callers race.
     */
    private static class InstanceHolder {
        private final static HttpDnsService instance = new HttpDnsService();
    }

    private HttpDnsService() {

    }

    /**
     * On Android M and later, both read and write external storage must be granted; below M no
     * runtime check is made and true is returned. With no application in ApplicationHolder the
     * answer is false.
     */
    private boolean hasStoragePermission() {
        if (ApplicationHolder.getApplication() == null) {
            return false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isWriteStorage = ContextCompat.checkSelfPermission(ApplicationHolder.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                boolean isReadStorage = ContextCompat.checkSelfPermission(ApplicationHolder.getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                return isWriteStorage && isReadStorage;
            }
            return true;
        }
    }

    /**
     * @param config
     *         {启用比例}#{解析参数,以;分隔}#{默认DNS服务器,以;分隔}#{profile有效天数}#{记录数}#{预解析域名,以;分隔}
     *         解析失败时全部使用默认值
     */
    public HttpDnsService configure(String profilePath, String config) {
        // Recreated on every configure call; all listener callbacks are posted to it.
        mainHandler = new Handler(Looper.getMainLooper());

        final boolean storagePermission = hasStoragePermission();

        int defaultDnsInterval;
        int defaultDnsTryCount;
        int intervalBetweenTry;
        int intervalBetweenList;
        int profileMaxEffective;
        int profileRecordSize;
        int workThreadTick;

        String[] defaultServers;
        String[] externalPreload;

        try {
            String[] configArray = config.split("#");

            // nextInt(100) yields 0 to 99, so a rate of 30 turns the service on about 30 times in
            // 100; a rate of 0 or less never does, and 100 or more always does.
            int recommendRate = Integer.parseInt(configArray[0]);
            enabled = new Random().nextInt(100) < recommendRate;

            String[] domainConfig = configArray[1].split(";");
            defaultDnsInterval = Integer.parseInt(domainConfig[0]);
            defaultDnsTryCount = Integer.parseInt(domainConfig[1]);
            intervalBetweenTry = Integer.parseInt(domainConfig[2]);
            intervalBetweenList = Integer.parseInt(domainConfig[3]);
            workThreadTick = Integer.parseInt(domainConfig[4]);

            defaultServers = configArray[2].split(";");
            profileMaxEffective = Integer.parseInt(configArray[3]);
            profileRecordSize = Integer.parseInt(configArray[4]);
            externalPreload = configArray[5].split(";");
        } catch (Exception e) {
            enabled = true;
            defaultDnsInterval = 120000;
            defaultDnsTryCount = 5000;
            intervalBetweenTry = 3;
            intervalBetweenList = 5;
            workThreadTick = 5000;
            defaultServers = new String[]{ "119.28.28.28", "119.29.29.29" };
            profileMaxEffective = 3;
            profileRecordSize = 5;
            externalPreload = null;
        }

        // Without storage permission the service stays off even when the defaults were used.
        if(!storagePermission){
            enabled = false;
        }


        if (enabled) {
            // initResolver has to run first because it creates resolver, which setDnsServers,
            // preloadDomains and setResolverParams dereference.
            initResolver(profilePath);

            setDnsServers(defaultServers);
            preloadDomains(externalPreload);

            // Keeps the profile lifetime in days within 1 to 30, with zero or a negative value
            // becoming 3; for example, 45 becomes 30.
            profileMaxEffective = profileMaxEffective <= 0 ? 3 : profileMaxEffective;
            profileMaxEffective = profileMaxEffective > 30 ? 30 : profileMaxEffective;

            // Days are turned into milliseconds as a long; 30 days is 2,592,000,000 ms, which is
            // above Integer.MAX_VALUE, so the 1000L keeps the product from overflowing.
            setResolverParams(defaultDnsInterval, defaultDnsTryCount,
                    intervalBetweenTry, intervalBetweenList,
                    workThreadTick, profileMaxEffective * 24 * 3600 * 1000L, profileRecordSize);
            // Every connectivity broadcast re-runs handleNetworkChange, which acts only if the
            // digest, isp or area differs from what was last stored.
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleNetworkChange();
                }
            };
            registerNetworkReceiver(ApplicationHolder.getApplication(), networkReceiver);
        }
        return this;
    }

    /**
     * 配置工作者线程
     */
    private HttpDnsService initResolver(String profilePath) {
        // Guarded, so a repeated configure reuses the existing thread and resolver.
        if (!initialized) {
            workerThread = new HandlerThread("IpAndDomainService", Process.THREAD_PRIORITY_BACKGROUND);
            workerThread.start();

            // Runs when the worker reports on a domain. It computes data and ip results from that
            // domain's factor arrays, stores the non-null ones, writes the domain's addresses to
            // the current profile, and then notifies listeners.
            resolver = new DomainIpWorker(workerThread.getLooper(), new DomainIpWorker.DomainFailListener() {

                @Override
                public void onDomainFailed(final String domain) {
                    logDebug("========== begin onDomainQueryFinish " + domain);

                    final DomainConfig domainConfig = domainConfigs.get(domain);
                    WeightResult resultOfData = null;
                    WeightResult resultOfIp = null;
                    if (domainConfig != null) {
                        if(domainConfig.dataConfigs.size() > 0){
                            resultOfData = resolver.queryDomainResult(domain, domainConfig.dataConfigs);
                            putDataResult(domain, resultOfData);
                        }
                        if(domainConfig.ipConfigs.size() > 0) {
                            resultOfIp = resolver.queryDomainFallback(domain, domainConfig.ipConfigs);
                            putIpResult(domain, resultOfIp);
                        }
                        logDebug("++++++++ 计算结果 \nresultOfData==>" + resultOfData + "\n resultOfIp ===>" + resultOfIp);
                    }
                    // Runs even when the domain has no config, so the profile is updated either
                    // way.
                    resolver.updateDomainAddress(domain, currentProfilePath);
                    logDebug(">>>>>>>>>> end onDomainQueryFinish " + domain);

                    notifyResults(domain, resultOfData, resultOfIp);
                }
            });

            // Avoids a doubled separator: "/a/" and "/a" both give "/a/netprofile".
            if (profilePath.endsWith(File.separator)) {
                profileDir = String.format("%s%s", profilePath, "netprofile");
            } else {
                profileDir = String.format("%s%s%s", profilePath, File.separator, "netprofile");
            }
            // profileDir must already be set, because handleNetworkChange builds
            // currentProfilePath from it; this first call always sees an empty networkKey and so
            // queues the first query.
            subscribeProtocolUpdates();
            handleNetworkChange();

            initialized = true;
        }
        return this;
    }

    /**
     * Listeners are told only when both results are non-null; each one is posted to the main
     * thread, newest first.
     */
    private synchronized void notifyResults(final String domain, final WeightResult resultOfData, final WeightResult resultOfIp) {
        if (resultOfData != null && resultOfIp != null) {
            final int index = listeners.size() - 1;
            for (int i = index; i > -1; i--) {
                final ResolveListener listener = listeners.get(i);
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onDomainResolved(domain, resultOfIp, resultOfData);
                    }
                });
            }
        }
    }

    /**
     * Clears both result maps first, then posts onNetworkChanged to each listener, newest first.
     */
    private synchronized void onNetworkChanged() {
        clearIpResults();
        clearDataResults();

        final int size = listeners.size();
        logDebug("notifyOuterCallbackWithNetworkChange size=" + size);
        for (int i = size - 1; i > -1; i--) {
            final ResolveListener listener = listeners.get(i);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNetworkChanged();
                }
            });
        }
    }

    private HttpDnsService setDnsServers(String[] dnsServers) {
        // A null or empty array leaves the resolver's servers as they were.
        if (dnsServers != null && dnsServers.length > 0) {
            resolver.setDomains(dnsServers);
        }
        return this;
    }

    public HttpDnsService preloadDomains(String... domainArray) {
        // Ignored until configure has turned the service on; a null or empty array is also
        // ignored.
        if (enabled && domainArray != null && domainArray.length > 0) {
            resolver.addExternalDomains(domainArray);
        }
        return this;
    }

    /**
     * 设置域名服务器IP PICK的各项权重
     */
    public HttpDnsService setDomainConfig(final String domain, final float ipLatest, final float ipRecent, final float ipHistory,
                                          final float dataLatest, final float dataRecent, final float dataHistory) {
        if (enabled) {
            // The map update is posted to the resolver rather than made on the caller's thread; a
            // disabled service drops it.
            resolver.post(new Runnable() {

                @Override
                public void run() {
                    DomainConfig domainConfig = domainConfigs.get(domain);
                    if (domainConfig == null) {
                        domainConfig = new DomainConfig();
                        domainConfigs.put(domain, domainConfig);
                    }
                    domainConfig.domain = domain;
                    domainConfig.setConfig(ipLatest, ipRecent, ipHistory, dataLatest, dataRecent, dataHistory);
                }
            });
        }
        return this;
    }

    /**
     * 增加域名服务器解析的监听器
     */
    public synchronized HttpDnsService addListener(ResolveListener listener) {
        // Listeners added while the service is off, including before configure, are dropped rather
        // than kept for later.
        if (enabled) {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * 设置解析的各项参数
     */
    private HttpDnsService setResolverParams(int domainQueryInterval, int maxRetryCount,
                                             int firstDomainQueryInterval, int secondDomainQueryInterval,
                                             int resultCheckTimeInterval,
                                             long aliveTime, int domainRecordCount) {
        if (enabled) {
            resolver.startService(domainQueryInterval, maxRetryCount,
                    firstDomainQueryInterval, secondDomainQueryInterval,
                    resultCheckTimeInterval,
                    aliveTime, domainRecordCount);
        }
        return this;
    }

    private void subscribeProtocolUpdates() {
        // Each ack-host config update re-runs the network check, since it may report new isp or
        // area codes; plain onResult calls do nothing.
        NetgateRouter.getInstance().addConfigListener("Protocol", new NetgateRouter.ConfigListener() {
            @Override
            public void onResult(NetgateResult result) {

            }

            @Override
            public void onAckHostConfigs(List<AckHostConfigEntity> mAckHostConfigList) {
                handleNetworkChange();
            }
        });
    }

    private void handleNetworkChange() {
        String network = NetworkNameUtil.getNetworkName(ApplicationHolder.getApplication());
        // A null name becomes "unknown", so the digest and the router lookup still get input.
        if (network == null) {
            network = "unknown";
        }
        String strName = DigestUtil.digest(network.getBytes());
        int[] ispInfo = NetgateRouter.getInstance().getIspAndArea(network);
        // Any one of an empty key, a new digest, a new isp code (index 0) or a new area code
        // (index 1) counts as a change.
        if (TextUtils.isEmpty(networkKey) || !networkKey.equals(strName) || ispCode != ispInfo[0] || areaCode != ispInfo[1]) {
            onNetworkChanged();

            networkKey = strName;
            ispCode = ispInfo[0];
            areaCode = ispInfo[1];
            logDebug("doHandleNetworkChange() network=" + network + ",isp=" + ispInfo[0] + ",area=" + ispInfo[1] + ",strName=" + strName);

            // For example, profileDir "/d/netprofile", digest "ab12", isp 3 and area 7 give
            // "/d/netprofile/ab12_3_7".
            currentProfilePath = String.format("%s%s%s_%d_%d", profileDir, File.separator, strName, ispInfo[0], ispInfo[1]);
            // The worker receives the area code before the isp code.
            resolver.queueDomainQuery(strName, ispInfo[1], ispInfo[0], currentProfilePath);
        }
    }

    private synchronized void putIpResult(String domain, WeightResult result) {
        // A null result is skipped, so the domain keeps its previous entry.
        if (result != null) {
            ipResults.put(domain, result);
        }
    }

    private synchronized void clearIpResults() {
        ipResults.clear();
    }

    private synchronized void putDataResult(String domain, WeightResult result) {
        if (result != null) {
            dataResults.put(domain, result);
        }
    }

    /**
     * Called only from onNetworkChanged, alongside clearIpResults.
     */
    private synchronized void clearDataResults() {
        dataResults.clear();
    }



    private void registerNetworkReceiver(Context context, BroadcastReceiver networkReceiver) {
        if (context != null && networkReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // A failed registration is swallowed; network changes are then noticed only through
            // protocol config updates.
            try {
                context.registerReceiver(networkReceiver, filter);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Logs only in debug, prefixed with the calling thread's name so messages from the worker and
     * the main thread can be told apart.
     */
    public static void logDebug(String msg) {
        if (NetworkMonitor.isDebug()) {
            NetworkMonitor.log("FAHttpDnsService", Thread.currentThread().getName() + " " + msg);
        }
    }
}
