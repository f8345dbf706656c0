/*
 * Times one tracked operation in up to three spans: an overall start-to-end span, a view-loading
 * span and a request span, each built from a pair of timestamps the caller passes in. Start
 * methods store a timestamp and end methods turn it into a duration. When autoSend is set, each
 * successful end call tries finish, which sends only once every span flagged as needed has a
 * value. finish may derive totalTime from the other two spans, then hands the bean to
 * ApmStatisticsMgr.sendBean. All times share the sentinel -2 for "not recorded", and reset returns
 * every span and start to it so the bean can be reused.
 */
package com.zaltatro.apmlib.apm;

import com.zaltatro.apmlib.ApmLog;

import java.util.HashMap;

/**
 * Subclasses supply getTag, which labels the bean in error logs and in toString.
 */
public abstract class ApmBean {
    // -2 marks a value that has not been recorded yet

    public long totalTime = -2L;
    public int type = -2;
    public long loadViewsTime = -2L;
    public long requestTime = -2L;
    public int state = 1;
    /**
     * Extra key/value pairs copied into the report; a ktv_datetime entry here also overrides
     * totalTime in finish.
     */
    public HashMap<String, String> externalParams;

    /**
     * When set, finish will not send until requestTime holds a value; needsLoadViews applies the
     * same rule to loadViewsTime.
     */
    public boolean needsRequest = false;
    public boolean needsLoadViews = false;

    /**
     * With autoSend on, each successful end call tries finish; with it off, sending happens only
     * through checkAndSend.
     */
    public boolean autoSend = true;
    public boolean computeTotal = true; //采用request和loadviews的时间综合重新计算总时间
    public float pickupPercent = -1;

    private long startTime = -2L;
    private long startLoadViewsTime = -2L;
    private long startRequestTime = -2L;

    /**
     * When set, finish zeroes all three durations just before sending.
     */
    private boolean forceZero = false;

    abstract protected String getTag();
    public void start(long currentTime){
        startTime = currentTime;
        if (ApmLog.enabled) {
            ApmLog.debug("vz-ApmBean", type + " onStart currentTime" + currentTime + " " + this);
        }
    }

    public void end(long currentTime)
    {
        if (ApmLog.enabled) {
            ApmLog.debug("vz-ApmBean", type + " onEnd currentTime" + currentTime);
        }
        // The overall span is only recorded when computeTotal is off. With computeTotal on,
        // totalTime is derived in finish instead, and this branch logs an error even if start was
        // called.
        if (startTime != -2L && !computeTotal)
        {
            totalTime = currentTime - startTime;
            if(this.autoSend){
                finish(true);
            }
        }
        else
        {
            if (ApmLog.enabled) {
                ApmLog.error("vz-ApmBean", type + " onEnd failed because startime " + startTime + " which:" + getTag());
            }
        }
    }

    public void startLoadViews(long currentTime)
    {
        if (ApmLog.enabled) {
            ApmLog.debug("vz-ApmBean", type + " onStartLoadViews currentTime" + currentTime);
        }
        // Load-view and request spans can only begin after start; a call before start is dropped
        // with an error log.
        if (startTime != -2L)
        {
            startLoadViewsTime = currentTime;
        }
        else
        {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onStartLoadViews failed because startime " + startTime);
        }
    }

    public void endLoadViews(long currentTime)
    {
        if (ApmLog.enabled) {
            ApmLog.debug("vz-ApmBean", type + " onEndLoadViews currentTime" + currentTime);
        }
        if (startLoadViewsTime != -2L)
        {
            loadViewsTime = currentTime - startLoadViewsTime;
            if(this.autoSend){
                finish(true);
            }
        }
        else
        {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onEndLoadViews failed because mStartLoadTime " + startLoadViewsTime);
        }
    }

    /**
     * Measures view loading from the overall start rather than from startLoadViews, so it needs no
     * startLoadViews call; e.g. start at 1000 and this call at 1600 gives loadViewsTime 600.
     */
    public void endLoadViewsFromStart(long currentTime)
    {
        if (ApmLog.enabled) {
            ApmLog.debug("vz-ApmBean", type + " onEndLoadViews currentTime" + currentTime + " " + this);
        }
        if (startTime != -2L)
        {
            loadViewsTime = currentTime - startTime;
            if(this.autoSend){
                finish(true);
            }
        }
        else
        {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onEndLoadViews failed because startime " + startTime + " " + this);
        }
    }

    public void startRequest(long currentTime) {
        if (ApmLog.enabled) {
            ApmLog.debug("vz-ApmBean", type + " onStartRequest currentTime" + currentTime + " " + this);
        }
        if (startTime != -2L)
        {
            startRequestTime = currentTime;
        }
        else
        {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onStartRequest failed because startime " + startTime + " " + this);
        }
    }

    public void endRequest(long currentTime) {
        if (ApmLog.enabled) {
            ApmLog.debug("vz-ApmBean", type + " onEndRequest currentTime" + currentTime);
        }
        if (startRequestTime != -2L)
        {
            requestTime = currentTime - startRequestTime;
            if(this.autoSend){
                finish(true);
            }
        }
        else
        {
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", type + " onEndRequest failed because mStartRequestTime " + startRequestTime);
        }
    }

    public void setForceZero(boolean zero){
        forceZero = zero;
    }

    /**
     * Checks the needed values in a fixed order: request, then load views, then total. The first
     * missing one logs and returns false; the result tells whether sendBean was called.
     */
    private boolean finish(boolean needsSend) {
        boolean sent = false;

        if (needsRequest && requestTime == -2L) {
            if (ApmLog.enabled) {
                ApmLog.info("vz-ApmBean", type + " onEnd --checkStaticOver--fail 1");
            }
        } else if (needsLoadViews && loadViewsTime == -2L) {
            if (ApmLog.enabled) {
                ApmLog.info("vz-ApmBean", type + " onEnd --checkStaticOver--fail 2");
            }
        } else if (!computeTotal && totalTime == -2L) {
            if (ApmLog.enabled) {
                ApmLog.info("vz-ApmBean", type + " onEnd --checkStaticOver--fail 3");
            }
        } else {
            if(computeTotal) {
                // Total runs from start to whichever span ends later. Example: start 1000, request
                // begins at 1100 and lasts 300, load views take 500 from start, so max(1400, 1500)
                // - 1000 = 500.
                totalTime = Math.max(startRequestTime + requestTime, startTime + loadViewsTime) - startTime;
            }
            if(forceZero){
                totalTime = 0;
                requestTime = 0;
                loadViewsTime = 0;
            }
            // ktv_datetime, when present and parseable as an int, replaces totalTime after the
            // forceZero step, so it wins over zeroing; a non-number is ignored and the earlier
            // value is kept.
            if(externalParams != null && externalParams.containsKey("ktv_datetime")){
                try{
                    totalTime = Integer.valueOf(externalParams.get("ktv_datetime"));
                }catch(Exception e){

                }
            }
            ApmStatisticsMgr.sendBean(this);
            sent = true;
        }
        return sent;
    }
    /**
     * Refused with false while autoSend is on; otherwise returns whether finish sent the bean.
     */
    public boolean checkAndSend() {
        if(autoSend){
            if (ApmLog.enabled) ApmLog.error("vz-ApmBean", "checkStaticOverAndSend failed because has setted autoSendStatic true");
            return false;
        }
        return finish(true);
    }

    public long getStartTime(){
        return startTime;
    }

    public HashMap<String,String> getExternalParams(){
        return externalParams;
    }

    public boolean isStarted(){
        return startTime != -2L;
    }

    public boolean isRequested(){
        return startRequestTime != -2L;
    }

    public static boolean isTimeValid(long time){
        return time != -2L;
    }

    /**
     * Restores every time and start mark to -2, state to 1, and drops externalParams; type, the
     * needs flags, autoSend, computeTotal and pickupPercent are kept.
     */
    public void reset(){
        totalTime = -2L;
        loadViewsTime = -2L;
        requestTime = -2L;
        state = 1;
        externalParams = null;
        startTime = -2L;
        startRequestTime = -2L;
        startLoadViewsTime = -2L;
        forceZero = false;
    }

    @Override
    public String toString() {
        return getTag() + "@" + hashCode() + " {type:" + type + " [" + totalTime + "," + requestTime + "," + loadViewsTime + "] state " + state + ", mExternalParams " + externalParams + ";\t " + startTime + ", " + startLoadViewsTime + ", " + startRequestTime + ", mPickupPercent" + pickupPercent;
    }
}
