/*
 * Process-wide collector that keeps one live ApmDataEntry per data key and drives its timing
 * through the interface methods, then ships finished entries as statistics reports. Callers mark
 * start, request and view-loading points with timestamps; the entry decides when it is complete
 * and calls sendBean, which removes it from the map and posts the upload to a dedicated handler
 * thread. That thread applies ApmPicker's sampling, builds the parameter map from device and app
 * configuration plus the entry's values and common pairs, and passes it to StatisticsReporter.
 * Performance flags, network quality and data-collection entities go to the same reporter without
 * using the entry map.
 */
package com.zaltatro.apmlib.apm;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.common.CryptoUtil;
import com.zaltatro.apmlib.common.DeviceUtil;
import com.zaltatro.apmlib.common.NetworkUtils;
import com.zaltatro.apmlib.common.QueryUtils;
import com.zaltatro.apmlib.common.StringSanitizer;
import com.zaltatro.apmlib.common.FileLogger;
import com.zaltatro.apmlib.statistics.IApmStatisticsManager;
import com.zaltatro.apmlib.statistics.StatisticsReporter;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.monitorupload.MonitorManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ApmStatisticsMgr extends IApmStatisticsManager.Stub
{

    /**
     * Double-checked locking; volatile makes the constructed instance visible to threads that skip
     * the lock.
     */
    private static volatile ApmStatisticsMgr instance = null;
    private static Object instanceLock = new Object();

    /**
     * Bound to the apm_mgr thread's looper; every posted upload and performance report runs there,
     * in the order posted.
     */
    private final Handler handler;

    public static ApmStatisticsMgr getInstance()
    {
        if(instance == null)
        {
            synchronized(instanceLock)
            {
                if(instance == null)
                {
                    instance = new ApmStatisticsMgr();
                }
            }
        }
        return instance;
    }

    protected ApmStatisticsMgr()
    {
        HandlerThread thread = new HandlerThread("apm_mgr");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns the entry for the key, creating it with createEntry on first use, or null when the
     * key maps to an empty string. The put also runs for an existing entry, which leaves the map
     * unchanged.
     */
    synchronized ApmDataEnum.ApmDataEntry obtainBean(ApmDataEnum key)
    {
        ApmDataEnum.ApmDataEntry entry = null;
        String point = ApmDataEnum.getKey(key);
        if(!TextUtils.isEmpty(point)) {
            entry = beans.get(point);
            if(entry == null){
                entry = ApmDataEnum.createEntry(key, null);
            }
            beans.put(point, entry);
        }
        return entry;
    }

    /**
     * Unlike obtainBean this never creates an entry, so the query methods return defaults for keys
     * that were never touched.
     */
    ApmDataEnum.ApmDataEntry findBean(ApmDataEnum key)
    {
        String point = ApmDataEnum.getKey(key);
        if(!TextUtils.isEmpty(point)) {
            return beans.get(point);
        }
        return null;
    }

    /**
     * Pairs added to every picked stat report after the entry's own params, so they overwrite keys
     * with the same name; written and merged under commonParamsLock.
     */
    public HashMap<String,String> commonParams;
    private Object commonParamsLock = new Object();

    /**
     * Live entries keyed by ApmDataEnum.getKey; an entry leaves this map when it is sent or
     * cleared.
     */
    private final HashMap<String, ApmDataEnum.ApmDataEntry> beans = new HashMap<String, ApmDataEnum.ApmDataEntry>();
    /**
     * Starts the key's overall span at value. An autoSend entry is reset first, dropping earlier
     * times and params; an entry with autoSend off keeps params recorded before the start.
     */
    @Override
    public synchronized void recordLong(ApmDataEnum key, long value) {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            if(bean.autoSend){
                bean.reset();
            }
            bean.start(value);
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onStart failed");
        }
    }

    /**
     * Ends the overall span through end, which only records it when the entry's computeTotal is
     * off.
     */
    @Override
    public synchronized void addLong(ApmDataEnum key, long value)
    {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            bean.end(value);
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onEnd failed");
        }
    }

    /**
     * Marks the request start; the entry ignores it if its overall start is not set yet.
     */
    @Override
    public synchronized void addCount(ApmDataEnum key, long value)
    {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            bean.startRequest(value);
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onStartRequest failed");
        }
    }

    /**
     * Ends the request span; with autoSend on, this may complete and send the entry.
     */
    @Override
    public synchronized void addDuration(ApmDataEnum key, long value)
    {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            bean.endRequest(value);
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onEndRequest failed");
        }
    }

    /**
     * Marks the view-loading start.
     */
    @Override
    public synchronized void setLong(ApmDataEnum key, long value) {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            bean.startLoadViews(value);
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onStartRequest failed");
        }
    }

    /**
     * Ends view loading measured from the overall start, not from the mark set by setLong.
     */
    @Override
    public synchronized void addTotal(ApmDataEnum key, long value)
    {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            bean.endLoadViewsFromStart(value);
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onEndLoadViews failed");
        }
    }

    /**
     * Ends view loading measured from the mark set by setLong.
     */
    @Override
    public synchronized void addSample(ApmDataEnum key, long value)
    {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            bean.endLoadViews(value);
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onEndLoadViews failed");
        }
    }

    /**
     * True once the key's overall start has been recorded; false for unknown keys.
     */
    @Override
    public boolean isEnabled(ApmDataEnum key) {
        ApmDataEnum.ApmDataEntry bean = findBean(key);
        return bean != null ? bean.isStarted() : false;
    }

    /**
     * True once a request start has been recorded for the key.
     */
    @Override
    public boolean isRecording(ApmDataEnum key) {
        ApmDataEnum.ApmDataEntry bean = findBean(key);
        return  bean != null ? bean.isRequested() : false;
    }

    /**
     * Drops the request requirement so finish no longer waits for a request span; no entry is
     * created for an unknown key.
     */
    @Override
    public void startRecording(ApmDataEnum key) {
        ApmDataEnum.ApmDataEntry bean = findBean(key);
        if(bean != null){
            bean.needsRequest = false;
        }
    }

    /**
     * Stores the outcome as state 1 for true and 0 for false; a fresh entry starts at 1.
     */
    @Override
    public synchronized void recordBoolean(ApmDataEnum key, boolean value) {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            bean.state = value ? 1 : 0;
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "successed failed");
        }
    }

    /**
     * Returns the overall start time, or -2 when the key is empty or has no entry.
     */
    @Override
    public long getLong(ApmDataEnum key) {
        String point = ApmDataEnum.getKey(key);
        if(!TextUtils.isEmpty(point)) {
            ApmDataEnum.ApmDataEntry entry = beans.get(point);
            if(entry != null){
                return entry.getStartTime();
            }
        }
        return -2L;
    }

    /**
     * Returns the entry's externalParams field itself, or null if nothing was recorded.
     */
    @Override
    public Map getMap(ApmDataEnum key) {
        String point = ApmDataEnum.getKey(key);
        if(!TextUtils.isEmpty(point)) {
            ApmDataEnum.ApmDataEntry entry = beans.get(point);
            if(entry != null){
                return entry.getExternalParams();
            }
        }
        return null;
    }

    /**
     * Common pairs apply to every key and are never removed in this class; a repeated key replaces
     * the earlier value.
     */
    @Override
    public void recordPair(String key, String value) {
        synchronized(commonParamsLock) {
            if(commonParams == null) commonParams = new HashMap<String, String>();
            commonParams.put(key, value);
        }
    }

    @Override
    public synchronized void recordText(ApmDataEnum key, String k, String v)
    {
        // Empty keys and null values are rejected before any entry is created.
        if(!TextUtils.isEmpty(k) && v != null)
        {
            ApmDataEnum.ApmDataEntry entity = obtainBean(key);
            if(entity != null){
                if(entity.externalParams == null)
                    entity.externalParams = new HashMap<String, String>();
                entity.externalParams.put(k, v);
            }else{
                if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onAddKeyValue failed2 key " + k + ",value " + v);
            }
        }
        else
        {
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onAddKeyValue failed1 key " + k + ",value " + v);
        }
    }

    @Override
    public synchronized void recordBundle(ApmDataEnum key, Bundle bundle) {
        if(bundle != null && bundle.size() > 0){
            ApmDataEnum.ApmDataEntry entry = obtainBean(key);
            if(entry != null) {
                if(entry.externalParams == null){
                    entry.externalParams = new HashMap<String, String>();
                }
                Set<String> keys = bundle.keySet();
                Iterator<String> it = keys.iterator();
                while(it.hasNext()) {
                    String k = it.next();
                    String v = bundle.getString(k);
                    // Only values for which getString yields non-null are copied, replacing
                    // earlier values under the same key.
                    if(v != null){
                        entry.externalParams.put(k, v);
                    }
                    if(ApmLog.enabled) ApmLog.debug("vz-ApmStatisticsMgr",
                            "onPutExternalParams key " + k + ", value " + v);
                }
            }else{
                if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onAddKeyValue failed");
            }
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "onPutExternalParams failed b " + bundle);
        }
    }

    /**
     * Manual send for entries with autoSend off; checkAndSend refuses entries that have autoSend
     * on.
     */
    @Override
    public synchronized void stopRecording(ApmDataEnum key)
    {
        ApmDataEnum.ApmDataEntry bean = obtainBean(key);
        if(bean != null){
            bean.checkAndSend();
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "checkStaticOverAndSend failed");
        }
    }

    /**
     * Discards the entry without sending; an upload already posted by sendBean is unaffected
     * because sendBean removed the entry first.
     */
    @Override
    public synchronized void clearData(ApmDataEnum key)
    {
        String point = ApmDataEnum.getKey(key);
        if(!TextUtils.isEmpty(point)) {
            beans.remove(point);
        }
    }

    @Override
    public void setFlagById(final int id, final boolean flag) {
        // Posted so sampling and device-state gathering run on the apm_mgr thread; the id is
        // sampled as its decimal string.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if(ApmPicker.getInstance().isIdPicked(String.valueOf(id))) {
                    if (ApmLog.enabled) ApmLog.debug("vz-ApmStatisticsMgr", "*********performance begin************");
                    Context aContext = AppConfig.getAppContext();
                    HashMap<String, Object> params = buildPerfParams(aContext, id, flag);
                    if (ApmLog.enabled) {
                        ApmLog.debug("vz-ApmStatisticsMgr", "发送性能统计id:" + id + "-> " + params.toString());
                    }
                    StatisticsReporter.report(new CsccEntity(13, null, params, false, 1), false);
                    if (ApmLog.enabled) ApmLog.debug("vz-ApmStatisticsMgr", "**********performance end***********");
                }
            }
        });
    }

    @Override
    public void reportNetQuality(NetQualityEntity entity) {
        // Invalid entities are dropped without a log; valid ones are reported right away on the
        // caller's thread.
        if(entity.isValid()){
            if (ApmLog.enabled) ApmLog.info("vz-ApmStatisticsMgr", "NetworkQualityStatistics params=" + entity.getParams());
            StatisticsReporter.report(new CsccEntity(14, null, entity.getParams(), false, 1), false);
        }
    }

    @Override
    public void reportDataCollect(DataCollectApmEntity entity) {
        if(entity != null){
            StatisticsReporter.report(new CsccEntity(entity.getTypeId(), null, entity.getParams(),
                    false, entity.getPriority()), false);
        }
    }

    /**
     * Sets forceZero so a later send reports all three durations as zero; no entry is created for
     * an unknown key.
     */
    @Override
    public void setBoolean(ApmDataEnum key, boolean force) {
        ApmDataEnum.ApmDataEntry bean = findBean(key);
        if(bean != null){
            bean.setForceZero(force);
        }else{
            if(ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "setReTry failed");
        }
    }

    /**
     * Called from ApmBean.finish; the cast needs every sent bean to be an ApmDataEntry. Because
     * the entry is removed before posting, later calls for the key go through createEntry rather
     * than changing the bean queued for upload.
     */
    static void sendBean(final ApmBean bean){
        if (ApmLog.enabled) ApmLog.error("vz-ApmStatisticsMgr", "*********begin************");
        final ApmDataEnum.ApmDataEntry entry = (ApmDataEnum.ApmDataEntry) bean;
        ApmStatisticsMgr.getInstance().beans.remove(entry.getKey());
        ApmStatisticsMgr.getInstance().handler.post(new Runnable() {

            @Override
            public void run() {
                //判断是否上报
                if (!ApmPicker.getInstance().isPicked(entry)) {
                    reportBean(false, bean);
                    if (ApmLog.enabled)
                        ApmLog.error("vz-ApmStatisticsMgr", "********** unpicked end***********");
                } else {
                    HashMap<String, Object> params = buildStatParams(AppConfig.getAppContext(), entry);
                    // Common pairs are merged after the bean's params, so a common pair named
                    // type, for example, would replace the entry's type.
                    if (ApmStatisticsMgr.getInstance().commonParams != null) {
                        synchronized (ApmStatisticsMgr.getInstance().commonParamsLock) {
                            params.putAll(ApmStatisticsMgr.getInstance().commonParams);
                        }
                    }
                    // In debug mode the report uses the fixed id 10 instead of the configured app
                    // id.
                    int aid = AppConfig.isDebugMode() ? 10 : AppConfig.getInstance().getAppId();
                    CsccEntity entity = new CsccEntity(aid, null, params, false, 1);
                    if (ApmLog.enabled)
                        ApmLog.debug("vz-ApmStatisticsMgr", "发送统计: " + bean.toString());
                    // The monitor record is written before the upload is queued; unpicked beans
                    // are recorded too, with isUpload false.
                    reportBean(true, bean);
                    StatisticsReporter.report(entity, false);
                    if (ApmLog.enabled)
                        ApmLog.error("vz-ApmStatisticsMgr", "**********end***********");
                }
            }
        });
    }

    private static void reportBean(boolean isUpload, ApmBean bean){
        MonitorManager.getInstance().getReporter().record(isUpload, bean.toString());
        // In test mode the full stat params are also written to the file log as a query string,
        // for picked and unpicked beans alike.
        if(AppConfig.getInstance().isTestMode()){
            ApmDataEnum.ApmDataEntry entry = (ApmDataEnum.ApmDataEntry)bean;
            HashMap map = buildStatParams(AppConfig.getAppContext(), entry);
            FileLogger.writeLog(QueryUtils.toQueryString(map), 1);
        }

    }

    private static HashMap<String, Object> buildStatParams(Context context, ApmDataEnum.ApmDataEntry bean){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("net", NetworkUtils.getNetworkTypeCode(context));
        params.put("sdk", Build.VERSION.SDK_INT + "");
        params.put("sys", StringSanitizer.sanitize(Build.VERSION.RELEASE));
        String appId = AppConfig.getInstance().getAppKey() + "";
        params.put("ver", appId);
        params.put("os", AppConfig.getInstance().getChannel());
        params.put("mod", StringSanitizer.sanitize(Build.MODEL));
        params.put("imei", DeviceUtil.getImei(context));
        params.put("uuid", AppConfig.getInstance().getAndroidId());
        params.put("uid", AppConfig.getInstance().getChannelId());
        params.put("vip_type", AppConfig.getInstance().getSdkVersion());
        params.put("channelid", AppConfig.getInstance().getAppVersion());
        params.put("gitversion", AppConfig.getInstance().getOsVersion());
        params.put("m_type", String.valueOf(AppConfig.getInstance().getPlatformCode()));
        params.put("moontype", AppConfig.getInstance().getNetworkCode() + "");
        params.put("md5", new CryptoUtil().md5("SECRET_PLACEHOLDER"));
        params.put("Kgsign", new CryptoUtil().sign(bean.type +
                "" + bean.state + appId + params.get("key"), "utf-8"));
        params.put("type", bean.type + "");
        params.put("state", bean.state + "");
        // Durations are added only when recorded. loadtime and delay also need the entry's
        // matching needs flag, so a recorded span is left out when its flag is off.
        if (ApmBean.isTimeValid(bean.totalTime))
        {
            params.put("datetime", bean.totalTime + "");
        }
        if (bean.needsLoadViews && ApmBean.isTimeValid(bean.loadViewsTime))
        {
            params.put("loadtime", bean.loadViewsTime + "");
        }
        if (bean.needsRequest && ApmBean.isTimeValid(bean.requestTime))
        {
            params.put("delay", bean.requestTime + "");
        }

        // External params are merged last and replace any built-in key with the same name.
        if (bean.externalParams != null)
        {
            params.putAll(bean.externalParams);
        }
        return params;
    }


    private static HashMap<String, Object> buildPerfParams(Context aContext, int buttonId, boolean enter){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", buttonId);
        params.put("uid", AppConfig.getInstance().getChannelId());
        params.put("os", AppConfig.getInstance().getChannel());
        params.put("ver", AppConfig.getInstance().getAppKey());
        params.put("mod", StringSanitizer.sanitize(Build.MODEL));
        // For id 45001, winState and state_2 are replaced by useScene, which is 2 on enter and 1
        // otherwise.
        if(buttonId != 45001) {
            // Foreground with screen on gives 5, foreground with screen off 6, background with
            // screen on 7, background with screen off 8.
            params.put("winState", DeviceUtil.isForeground(aContext) ? (DeviceUtil.isScreenOn(aContext) ? 5 : 6) : (DeviceUtil.isScreenOn(aContext) ? 7 : 8));
            params.put("state_2", enter?1:3);
        }else{
            params.put("useScene", enter?2:1);
        }
        // The array needs at least two entries, read at index 0 and 1.
        int[] cpuInfos = AppConfig.getInstance().getExtraIds();
        params.put("p2CPU", cpuInfos[0]);
        params.put("p3CPU", cpuInfos[1]);
        params.put("p2workingSet", AppConfig.getInstance().getExtra(aContext));
        params.put("p3workingSet", DeviceUtil.getProcessMemory(aContext));
        params.put("memory", DeviceUtil.getTotalMemory(aContext));
        params.put("leaveMemory", DeviceUtil.getAvailableMemory(aContext));
        return params;
    }
}
