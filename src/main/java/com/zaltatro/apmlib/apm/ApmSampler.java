/*
 * Decides whether an event id is sampled for reporting. A per-id rate from sampleRates takes
 * precedence, and ids without an entry fall back to one global decision made at construction from
 * AppConfig's sampling rate. Every decision compares against a single random draw shared by all
 * samplers in the process. As a result, for rates between 0 and 100, a higher rate always picks a
 * superset of what a lower rate picks.
 */
package com.zaltatro.apmlib.apm;

import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.common.AppConfig;
import com.zaltatro.apmlib.common.ConfigKey;

import java.util.HashMap;
import java.util.Random;

public class ApmSampler {

    private float sampleRatio = 0f;

    protected String logTag;
    private boolean forcePicked = false;
    private boolean defaultPicked;
    private boolean normalPicked;

    // -1 means the shared random sample has not been drawn yet
    private static float randomSample = -1.0F;

    private float scaledPercent = 0f;
    private float scaledRatio = 0f;

    private HashMap<String,Float> sampleRates;

    public final int RESULT_UNKNOWN = 0;
    public final int RESULT_PICKED = 1;
    public final int RESULT_REJECTED = -1;

    protected ApmSampler(ConfigKey normalKey, ConfigKey scaledKey){
        logTag = "vz-" + getClass().getSimpleName();
        loadSampleRates(scaledKey);
        initNormalPick(normalKey);
        init();
    }
    protected boolean isForcePicked(){
        return forcePicked;
    }

    protected boolean isDefaultPicked(){
        return defaultPicked;
    }


    private void init(){
    }

    /**
     * Rates of 0 or less and 100 or more count as picked. Example: with the shared draw 0.25,
     * percent 30 is picked (0.25 < 0.30) and percent 20 is rejected.
     */
    protected boolean isPickedUp(float percent){
        if(percent <= 0 || percent >= 100) return true;
        if(randomSample == -1.0F){
            randomSample = new Random().nextFloat();
        }
        if (ApmLog.enabled) ApmLog.debug(logTag, "isPickedUp APM_SAMPLE_RANDOM_VALUE@" + randomSample);
        return randomSample < (percent / 100);
    }

    private void initNormalPick(ConfigKey key){
        float percent = AppConfig.getInstance().getSamplingRate();
        // Negative rates are taken by absolute value and capped at 100; scaledPercent is ten times
        // that, also capped, so 5 gives 50 and 12 gives 100.
        float clampedPercent = Math.min(Math.abs(percent), 100);
        normalPicked = isPickedUp(clampedPercent);
        sampleRatio = clampedPercent / 100.0f;
        scaledPercent = Math.min(clampedPercent * 10, 100);
        scaledRatio = scaledPercent / 100.0f;
        if (ApmLog.enabled) ApmLog.debug(logTag, "initNormalPickedUp percent@" + percent + ", isNormalPickedUp@" + normalPicked);
    }

    protected int getNormalPickResult(){
        return normalPicked ? RESULT_PICKED : RESULT_REJECTED;
    }

    private void loadSampleRates(ConfigKey key){
        sampleRates = AppConfig.newFloatMap();
    }

    protected int getPickResultForId(String id){
        // An empty id means always picked, skipping the global rate.
        if(TextUtils.isEmpty(id))return RESULT_PICKED;

        // A mapped id is tested against its own rate, independent of the global decision.
        if(sampleRates.containsKey(id)){
            Float f = sampleRates.get(id);
            boolean isPicked = isPickedUp(f.floatValue());
            if (ApmLog.enabled)
            {
                ApmLog.error(logTag, "send id@" + id +" in sample@" +f+ " picked@" + isPicked);
            }
            return isPicked ? RESULT_PICKED : RESULT_REJECTED;
        }else{
            return RESULT_UNKNOWN;
        }
    }

    public boolean isIdPicked(String id){
        // forcePicked bypasses every rate and returns defaultPicked; otherwise an id with no rate
        // of its own falls through to the global decision.
        if(isForcePicked()){
            return defaultPicked;
        }
        int result = getPickResultForId(id);
        if (RESULT_UNKNOWN == result) {
            result = getNormalPickResult();
        }

        if (RESULT_PICKED == result) {
            return true;
        }
        else if (RESULT_REJECTED == result) {
            return false;
        }
        else {
            ApmDebugLog.log("retPick@" + result);
            return false;
        }
    }

}
