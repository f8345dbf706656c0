/*
 * Works out the subscriber identifiers and SIM states of up to two SIM slots, first with the
 * standard TelephonyManager calls and then with a chain of model-specific reflective calls until
 * one yields data. detectSimType is the entry point: it either reapplies a reader family
 * remembered in the "UnicomV2" preferences or probes slot 1 and then slot 0 through detectForSlot.
 * The readers there record the family that worked via saveType. Most readers write into the shared
 * imsi0/imsi1 and simState0/simState1 fields and set doubleSim, which also serves as the success
 * flag the probing loop watches. Callers read the results through the getters afterwards, and the
 * number of non-empty identifiers is persisted as simCount.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.lang.reflect.Method;

/**
 * Holds the result of the last detection in mutable fields that every reader overwrites, so
 * detectSimType (or readSimInfo) has to run before the getters return anything but null.
 */
public class GetIMSIInfo {
    /**
     * Static, so every constructor call replaces it for all instances, and the static resolveSubId
     * reads it too. All preference access and system-service lookups go through it.
     */
    private static Context appContext;

    /**
     * Compared with the stored GETIMSIINFO_VERSION in detectSimType. Raising it makes each device
     * whose stored value is lower forget its remembered reader type once and probe again.
     */
    public final int currentVersion = 2;

    /**
     * Readers set it after each attempt: true when a read returned without exception (and, for
     * slot 1, found an identifier different from imsi0), false on failure. detectForSlot's
     * fallback loop stops at the first reader that leaves it true, and detectSimType overwrites it
     * with its own single/dual decision on a fresh probe.
     */
    private boolean doubleSim = false;
    /**
     * The slot 0 identifier. It holds the subscriber ID up to API 28 and the numeric operator code
     * (MCC+MNC) from getSimOperator above API 28. It is null when a reflective read found nothing
     * and an empty string when readSimInfo hit an error.
     */
    private String imsi0;
    private String imsi1;
    /**
     * States are stored as decimal strings of TelephonyManager state values, so 5 becomes "5".
     * They are null or empty when unknown.
     */
    private String simState0;
    private String simState1;

    /**
     * readPhoneSdk51Sim compares this with its slot to decide whether the no-argument getSimState
     * may fill a missing state. Its initial value of -1 matches neither slot.
     */
    private int simStateSlot = -1;
    private Object lock = new Object();
    private static GetIMSIInfo instance;

    /**
     * Names of reader families. The string form of a constant is what saveType persists and what
     * detectSimType matches. A stored name that matches no constant leaves the fields untouched,
     * and because the stored type is non-empty no fresh probing happens until currentVersion is
     * raised.
     */
    public static enum Type {
        normal, mtk, qrd, qrd_msm, leadcore, //0,1,2,3 4
        sc, sp, samsung, samsung_gt, samsung_mrvl, samsung_note, //5 6 7 8 9 10
        coolpad7260, htc328, huawei8520, xt800, xt882, xt928, a278t, letv_vivi_21, phone_sdk_5_1, qrd_msim; //11 12 13 14 15 16 17 18 19 20
    }

    /**
     * Public, so it can bypass the singleton, but each call still replaces the shared static
     * appContext.
     */
    public GetIMSIInfo(Context context) {
        appContext = context;
    }

    /**
     * Double-checked creation under the class lock. Only the first caller's context is captured
     * here; later contexts passed to getInstance are ignored.
     */
    public static GetIMSIInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (GetIMSIInfo.class) {
                if (instance == null) {
                    instance = new GetIMSIInfo(context);
                }
            }
        }
        return instance;
    }


    //------------------------------------------------
    private void saveType(Type type) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the stored type is
        // visible to the very next getSavedType call.
        SharedPreferences sp = appContext.getSharedPreferences("UnicomV2",
                0);
        SharedPreferences.Editor se = sp.edit();
        // Stores the constant's name, so Type.qrd is stored as "qrd".
        se.putString("type", type.toString());
        se.commit();
    }

    private String getSavedType() {
        SharedPreferences sp = appContext.getSharedPreferences("UnicomV2",
                0);
        // An empty string means no family is remembered, and detectSimType takes that as the
        // signal to probe.
        return sp.getString("type", "");
    }

    /**
     * Single-SIM read through the default TelephonyManager. It fills only the slot 0 fields and
     * does not touch doubleSim or the saved type.
     */
    public void readSimInfo() {
        try {
            // "phone" is the value of Context.TELEPHONY_SERVICE, so this is the default manager.
            TelephonyManager telephonyManager = (TelephonyManager) appContext
                    .getSystemService("phone");
            // Above API 28 ordinary apps are refused the subscriber ID, so the operator code is
            // read instead, and either value ends up in imsi0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                imsi0 = telephonyManager.getSimOperator();
            } else {
                imsi0 = telephonyManager.getSubscriberId();
            }
            simState0 = telephonyManager.getSimState() + "";
        } catch (SecurityException e) {
            imsi0 = "";
            simState0 = "";
        } catch (NoSuchMethodError e) {
            imsi0 = "";
            simState0 = "";
        }
    }

    public void detectSimType() {
        // Runs first so a type saved under an older detection scheme is wiped before it could be
        // reapplied. A missing version reads as 0, which is below 2, so this happens once on a
        // first run too.
        if (getSavedVersion() < currentVersion) {
            clearSavedType();
            saveVersion(currentVersion);
            Logger.logDebugTagged("GetIMSIInfo",
                    "版本不一致，清空type" + ",CURRENT_VERSION:" + currentVersion);
        }

        // Remembered path: reapply the saved family's reader to both slots without matching on the
        // model name.
        if (!TextUtils.isEmpty(getSavedType())) {// 已经记住了
            // A linear search rather than Type.valueOf, because valueOf would throw on a stored
            // string that matches no constant.
            for (Type type : Type.values()) {
                if (type.toString().equals(getSavedType())) {
                    Logger.logDebugTagged("GetIMSIInfo", "已知机型：type:" + type.toString());
                    applyType(type);
                    break;
                }
            }
            // Equal non-empty identifiers mean one card was reported through both slots, so the
            // result is forced to single SIM. For example imsi0 = imsi1 = "A" gives doubleSim
            // false.
            if (!TextUtils.isEmpty(imsi1) && imsi1.equals(imsi0)) {
                setDoubleSim(false);
            }
            Logger.logDebugTagged("GetIMSIInfo",
                    "记住了type:"
                            + "imsi_0:"
                            + imsi0
                            + "imsi_1:"
                            + imsi1
                            + "isDoubleSim:"
                            + doubleSim);
        } else {// 没有
            // The fresh probe starts with slot 1, because an identifier there proves a second slot
            // exists. imsi0 has not been read in this call yet, so the slot-1 readers compare
            // against whatever imsi0 already held (null on a first run), and any non-null value
            // passes their distinctness check.
            detectForSlot(1);
            // Reset because a successful slot-1 probe sets doubleSim. The actual decision is made
            // below, once both slots have been read.
            setDoubleSim(false);
            Logger.logDebugTagged("GetIMSIInfo",
                    "获取imsi1卡,"
                            + "imsi_1:"
                            + imsi1
                            + "type:"
                            + getSavedType());
            // A non-null imsi1, even an empty string, takes the dual path; null falls through to
            // the single-SIM read.
            if (imsi1 != null) {//夹杂着获取imsi0卡的过程
                detectForSlot(0);
                Logger.logDebugTagged("GetIMSIInfo",
                        "获取imsi0卡1,"
                                + "imsi_0:"
                                + imsi0
                                + "type:"
                                + getSavedType());
                // If slot 0 still reads as null, the family saved during the slot-1 probe is
                // applied, which re-reads both slots with the calls that worked for slot 1.
                applySavedTypeIfImsi0Missing();
                Logger.logDebugTagged("GetIMSIInfo",
                        "获取imsi0卡2,"
                                + "imsi_0:"
                                + imsi0
                                + "type:"
                                + getSavedType());
                // TextUtils.equals handles null, so imsi0 null with imsi1 "B" counts as dual,
                // while "A" and "A" count as one card reported twice.
                if (TextUtils.equals(imsi1, imsi0)) {
                    setDoubleSim(false);
                    Logger.logDebugTagged("GetIMSIInfo",
                            "是单卡,卡1和卡2获取到的imsi号相同:"
                                    + "imsi_0:"
                                    + imsi0
                                    + "imsi_1:"
                                    + imsi1);
                } else {
                    setDoubleSim(true);
                }
                Logger.logDebugTagged("GetIMSIInfo",
                        "imsi_0:"
                                + imsi0
                                + "imsi_1:"
                                + imsi1
                                + "isDoubleSim:"
                                + doubleSim);
            } else {
                // No slot-1 identifier, so the plain single-SIM read is tried first. Only when it
                // yields nothing is slot 0 probed with the model-specific and generic readers.
                readSimInfo();
                Logger.logDebugTagged("GetIMSIInfo", "是单卡:imsi_0:" + imsi0);
                // isEmpty covers both the empty strings from readSimInfo's error paths and a null
                // result. The slot-0 probe that follows can set doubleSim true again through its
                // readers.
                if (TextUtils.isEmpty(imsi0)) {
                    detectForSlot(0);
                    applySavedTypeIfImsi0Missing();
                    Logger.logDebugTagged("GetIMSIInfo",
                            "初步当单卡处理发现imsi_0还是为null,那么当双卡手机处理:" + imsi0);
                }
            }
        }

        // Persists how many slots produced a non-empty identifier, from 0 to 2; for example imsi0
        // "A" with imsi1 "" gives 1. This runs on both the remembered and the fresh path.
        int simcount = 0;
        if (!TextUtils.isEmpty(imsi1)) simcount++;
        if (!TextUtils.isEmpty(imsi0)) simcount++;
        saveSimCount(simcount);
    }




    /**
     * Only a null imsi0 triggers this; the empty string left by readSimInfo's error paths does
     * not. applyType re-reads both slots, so imsi1 and doubleSim can change here too.
     */
    public void applySavedTypeIfImsi0Missing() {
        if (null == this.imsi0) {
            for (Type type : Type.values()) {
                if (type.toString().equals(getSavedType())) {
                    applyType(type);
                    break;
                }
            }
        }
        Logger.logDebugTagged("GetIMSIInfo", "getImsi0Sim():" + imsi0);
    }

    public void saveSimCount(int sim_count) {
        SharedPreferences sp = appContext.getSharedPreferences("UnicomV2",
                0);
        SharedPreferences.Editor se = sp.edit();
        se.putInt("simCount", sim_count);
        se.commit();
    }

    public void saveVersion(int version) {
        SharedPreferences sp = appContext.getSharedPreferences("UnicomV2",
                0);
        SharedPreferences.Editor se = sp.edit();
        se.putInt("GETIMSIINFO_VERSION", version);
        se.commit();
    }

    /**
     * Any failure while reading preferences, including OutOfMemoryError, yields 0. detectSimType
     * treats 0 as outdated, clears the saved type and starts probing afresh.
     */
    public int getSavedVersion() {
        int sim_count = 0;
        try {
            SharedPreferences sp = appContext.getSharedPreferences("UnicomV2",
                    0);
            sim_count = sp.getInt("GETIMSIINFO_VERSION", 0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }
        return sim_count;
    }

    /**
     * Writes an empty string instead of removing the key. getSavedType returns the same empty
     * value either way, so detectSimType probes afresh.
     */
    private void clearSavedType() {
        SharedPreferences sp = appContext.getSharedPreferences("UnicomV2",
                0);
        SharedPreferences.Editor se = sp.edit();
        se.putString("type", "");
        se.commit();
    }


    /**
     * Re-reads both slots with the reader for a saved family. Slot 0 is read first so that the
     * slot-1 comparison against imsi0 sees the fresh value. Several constants share a reader: sc
     * uses the sp lookup, the three xt constants use xt800's, and one other constant shares the
     * qrd_msm reader. The default branch reads nothing.
     */
    private void applyType(Type type) {
        switch (type) {
            case normal:
                // normal fills only slot 0 and leaves imsi1 and doubleSim as they were.
                readSimInfo();
                break;
            case letv_vivi_21:
                readLetvVivi21Sim(0);
                readLetvVivi21Sim(1);
                break;
            case phone_sdk_5_1:
                readPhoneSdk51Sim(0);
                readPhoneSdk51Sim(1);
                break;
            case mtk:
                readMtkSim(0);
                readMtkSim(1);
                break;
            case qrd:
                readQrdSim(0);
                readQrdSim(1);
                break;
            case qrd_msm:
                readQrdMsmSim(0);
                readQrdMsmSim(1);
                break;
            case leadcore:
                readLeadcoreSim(0);
                readLeadcoreSim(1);
                break;
            case sc:
            case sp:
                readSimViaType(0, Type.sp);
                readSimViaType(1, Type.sp);
                break;
            case samsung:
                readSimViaType(0, Type.samsung);
                readSimViaType(1, Type.samsung);
                break;
            case samsung_gt:
                readSimViaType(0,
                        Type.samsung_gt);
                readSimViaType(1, Type.samsung_gt);
                break;
            case samsung_mrvl:
                readSamsungMrvlSim(0);
                readSamsungMrvlSim(1);
                break;
            case samsung_note:
                readSimViaType(0,
                        Type.samsung_note);
                readSimViaType(1, Type.samsung_note);
                break;
            case coolpad7260:
                readCoolpad7260Sim(0);
                readCoolpad7260Sim(1);
                break;
            case huawei8520:
                readQrdMsmSim(0);
                readQrdMsmSim(1);
                break;
            case htc328:
                readHtc328Sim(0);
                readHtc328Sim(1);
                break;
            case xt800:
            case xt882:
            case xt928:
                readSimViaType(0, Type.xt800);
                readSimViaType(1, Type.xt800);
                break;
            case a278t:
                readA278tSim(0);
                readA278tSim(1);
                break;
            case qrd_msim:
                readQrdMsimSim(0);
                readQrdMsimSim(1);
                break;
            default:
                break;
        }
    }

    /**
     * @param slot 0-卡1 1-卡2
     */
    public void detectForSlot(int slot) {
        // Probes one slot (0 or 1) and leaves the result in that slot's fields. It first tries a
        // subscription-id read on newer API levels, then a reader chosen by substrings of
        // Build.MODEL, and then, if the slot's identifier is still null, a fixed list of generic
        // readers.
        String mobileType = android.os.Build.MODEL;
        Logger.logDebug("mobile type: " + mobileType);
        // && binds tighter than ||, so this reads as (API above 28 and the operator-code read is
        // non-empty) or (API 22 to 28 and the subscriber-id read is non-empty). Those readers
        // write the slot fields even when they return empty, and below API 22 neither runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !TextUtils.isEmpty(readQrdMsmImsi(slot))
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !TextUtils.isEmpty(readQrdMsmSubscriber(slot))) {
            return;
        }
        // Branches are tested in order and the first match wins, so a model containing both "GT"
        // and "note" takes the GT branch. Matching is case-sensitive substring search, except for
        // the one exact equals.
        if (mobileType.contains("xt800")
                || mobileType.contains("xt882")
                || mobileType.contains("xt928")) {
            readSimViaType(slot, Type.xt800);
        } else if (mobileType.contains("7260")) {
            readCoolpad7260Sim(slot);
        } else if (mobileType.contains("328")) {
            readHtc328Sim(slot);
        } else if (mobileType.contains("s8520")) {
            readQrdMsmSim(slot);
        } else if (mobileType.equals("Lenovo A278t")) {
            readA278tSim(slot);
        } else if (mobileType.contains("GT")) { // 暂取名samsung_gt
            readSimViaType(slot, Type.samsung_gt);
            // doubleSim false here means the first attempt threw or saw no distinct slot-1
            // identifier, so a second reflective family is tried for the same slot.
            if (doubleSim == false) {
                Logger.logDebugTagged("GetIMSIInfo", "!isDoubleSim:");
                readSamsungMrvlSim(slot);
            }
        } else if (mobileType.contains("note")) {
            readSimViaType(slot, Type.samsung_note);
        } else if (mobileType.contains("samsung")) {
            readSimViaType(slot, Type.samsung);
        } else if (mobileType.contains("vivo") || mobileType.contains("X800+")) {
            readLetvVivi21Sim(slot);
        }
        // if this slot still has no imsi, try the generic readers one by one
        if ((slot == 0 ? imsi0 : imsi1) == null) {
            // Runs only when the slot's field is null, so an empty string counts as found. The
            // readers run in this order, and the loop ends as soon as one leaves doubleSim true;
            // if the third succeeds, the last four are never called. Each attempt overwrites the
            // slot fields, so a later failing reader can replace an earlier value with null.
            for (int i = 0; i < 7; i++) {
                switch (i) {
                    case 0:
                        readPhoneSdk51Sim(slot);
                        break;
                    case 1:
                        readLetvVivi21Sim(slot);
                        break;
                    case 2:
                        readQrdMsimSim(slot);
                        break;
                    case 3:
                        readQrdMsmSim(slot);
                        break;
                    case 4:
                        readMtkSim(slot);
                        break;
                    case 5:
                        readQrdSim(slot);
                        break;
                    case 6:
                        readSimViaType(slot, Type.sp);
                        break;
                }
                if (doubleSim) {
                    break;
                }
            }
        }
    }

    /**
     * Shared reader for families that expose a separate TelephonyManager per slot under its own
     * service name; getTelephonyManager picks the name from type and slot. A null manager throws
     * inside the try and is reported as failure. Slot 0 counts as success whenever the calls
     * return, even with a null identifier, while slot 1 also needs a value different from imsi0.
     */
    private void readSimViaType(int slot, Type type) {
        TelephonyManager tm = getTelephonyManager(appContext, type, slot);
        Logger.logDebug(">>>>>>>>>>>>>:" + type);
        try {
            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = tm.getSimOperator();
                } else {
                    imsi0 = tm.getSubscriberId();
                }
                simState0 = tm.getSimState() + "";
                Logger.logDebugTagged("GetIMSIInfo", "simState_0" + simState0 + "imsi_0" + imsi0);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = tm.getSimOperator();
                } else {
                    imsi1 = tm.getSubscriberId();
                }
                simState1 = tm.getSimState() + "";
                Logger.logDebugTagged("GetIMSIInfo", "simState_1" + simState1 + "imsi_1" + imsi1);
                // imsi0 "A" with imsi1 "A" means both managers reached the same card, so the
                // family is not saved and doubleSim becomes false.
                if (imsi1 == null || imsi1.equals(imsi0)) {

                    setDoubleSim(false);
                    return;
                }
            }
            setDoubleSim(true);
            saveType(type);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Reads through slot-indexed methods of the default manager ("getSubscriberIdGemini",
     * "getSimStateGemini"). invokeIntStringMethod returns null instead of throwing when a method
     * is missing, so for slot 0 that path still marks success and saves the type.
     */
    private void readMtkSim(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext, Type.mtk, slot);
        Logger.logDebug(">>>>>>>>>>>>>:" + Type.mtk);
        try {
            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi0 = invokeIntStringMethod(tm, "getSubscriberIdGemini", slot);
                }
                simState0 = invokeIntStringMethod(tm, "getSimStateGemini", slot);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi1 = invokeIntStringMethod(tm, "getSubscriberIdGemini", slot);
                }
                simState1 = invokeIntStringMethod(tm, "getSimStateGemini", slot);
                if (imsi1 == null || imsi1.equals(imsi0)) {

                    setDoubleSim(false);
                    return;
                }
            }
            setDoubleSim(true);
            saveType(Type.mtk);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Calls the int overloads of getSubscriberId and getSimState with the slot index, using the
     * manager getTelephonyManager returns for qrd. If anything in the try throws, the slot is read
     * again through MSimTelephonyManager.
     */
    private void readQrdSim(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext, Type.qrd, slot);

        Logger.logDebug("" + Type.qrd);
        try {
            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi0 = invokeIntStringMethod(tm, "getSubscriberId", slot);
                }
                simState0 = invokeIntStringMethod(tm, "getSimState", slot);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi1 = invokeIntStringMethod(tm, "getSubscriberId", slot);
                }
                simState1 = invokeIntStringMethod(tm, "getSimState", slot);

                if (imsi1 == null || imsi1.equals(imsi0)) {

                    setDoubleSim(false);
                    return;
                }
            }
            saveType(Type.qrd);
            setDoubleSim(true);

        } catch (Exception e) {
            setDoubleSim(false);
            readMsimSim(slot);
        }
    }

    /**
     * Loads android.telephony.MSimTelephonyManager by name and calls its int-argument methods on
     * the "phone_msim" service. Unlike the other readers it does not compare slot 1 with slot 0,
     * so any slot that returns without an exception saves qrd and marks success. A missing class
     * or method, a null service or a non-String result ends in the catch.
     */
    private void readMsimSim(int slot) {
        try {
            Class<?> clazz = Class
                    .forName("android.telephony.MSimTelephonyManager");
            Object telephonyManager = appContext
                    .getSystemService("phone_msim");

            Method getSimState = clazz.getMethod("getSimState", int.class);
            Method getSubscriberId;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                getSubscriberId = clazz.getMethod("getSimOperator", int.class);
            } else {
                getSubscriberId = clazz.getMethod("getSubscriberId", int.class);
            }

            if (slot == 0) {
                simState0 = (String) getSimState.invoke(telephonyManager, slot);
                imsi0 = (String) getSubscriberId
                        .invoke(telephonyManager, slot);

            } else {
                simState1 = (String) getSimState.invoke(telephonyManager, slot);
                imsi1 = (String) getSubscriberId.invoke(telephonyManager, slot);
            }
            saveType(Type.qrd);

            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Asks PhoneFactory.getServiceName, through reflection, for the per-slot telephony service
     * name and reads that manager with the public no-argument calls. It calls getSubscriberId on
     * every API level, and any exception, such as a refused permission or a failed lookup, ends in
     * the catch and marks failure.
     */
    private void readA278tSim(int slot) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.telephony.PhoneFactory");
            Method method = clazz.getMethod("getServiceName",
                    new Class[]{String.class, int.class});
            String realServiceName = (String) method.invoke(clazz, Context.TELEPHONY_SERVICE, slot);
            TelephonyManager tm = (TelephonyManager) appContext
                    .getSystemService(realServiceName);

            if (slot == 0) {
                imsi0 = tm.getSubscriberId();
                simState0 = tm.getSimState() + "";

            } else {
                imsi1 = tm.getSubscriberId();
                simState1 = tm.getSimState() + "";
                if (imsi1 == null || imsi1.equals(imsi0)) {

                    setDoubleSim(false);
                    Logger.logDebugTagged("GetIMSIInfo", "getA278TTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            saveType(Type.a278t);

            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Needs API 22 or later. It maps the slot index to its subscription ids through
     * SubscriptionManager.getSubId, reached by reflection, and reads TelephonyManager's overloads
     * with the first id. A null or empty id array throws inside the try and counts as failure. The
     * early return below API 22 leaves doubleSim unchanged, which matters in detectForSlot's loop,
     * where this is the first reader.
     */
    private void readPhoneSdk51Sim(int slot) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return;
        Object tm = appContext.getSystemService(Context.TELEPHONY_SERVICE);

        Logger.logDebug("" + Type.phone_sdk_5_1);

        try {
            final Class<?> SubscriptionManagerClz = Class.forName("android.telephony.SubscriptionManager");
            final Method getSubId = SubscriptionManagerClz.getDeclaredMethod("getSubId", int.class);
            getSubId.setAccessible(true);
            // getSubId is called with null as the receiver, as for a static method, and its result
            // is cast to int[].
            int[] subIds = (int[]) getSubId.invoke(null, slot);
            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(tm, "getSimOperator", subIds[0]);
                } else {
                    imsi0 = invokeIntStringMethod(tm, "getSubscriberId", subIds[0]);
                }
                simState0 = invokeIntStringMethod(tm, "getSimState", subIds[0]);
                // If the subscription-id call produced no state and simStateSlot names this slot,
                // the default manager's no-argument getSimState supplies it.
                if (TextUtils.isEmpty(simState0) && this.simStateSlot == 0)
                    simState0 = String.valueOf(tm.getClass().getDeclaredMethod("getSimState").invoke(tm));
                Logger.logInfoTagged(Type.phone_sdk_5_1 + "", "imsi_0=" + imsi0 + ",simState_0=" + simState0);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(tm, "getSimOperator", subIds[0]);
                } else {
                    imsi1 = invokeIntStringMethod(tm, "getSubscriberId", subIds[0]);
                }
                simState1 = invokeIntStringMethod(tm, "getSimState", subIds[0]);
                if (TextUtils.isEmpty(simState1) && this.simStateSlot == 1)
                    simState1 = String.valueOf(tm.getClass().getDeclaredMethod("getSimState").invoke(tm));
                Logger.logInfoTagged(Type.phone_sdk_5_1 + "", "imsi_1=" + imsi1 + ",simState_1=" + simState1);
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                } else {
                    // Only a distinct slot-1 identifier saves this family; slot 0 marks success
                    // without saving anything.
                    saveType(Type.phone_sdk_5_1);
                }
            }
            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Same subscription-id approach, but for a getSubId that returns long[] and methods that take
     * a long. Where getSubId returns int[], the cast throws and the slot reads as failed. There is
     * no API-level guard here.
     */
    private void readLetvVivi21Sim(int slot) {
        Object tm = appContext.getSystemService(Context.TELEPHONY_SERVICE);

        Logger.logDebug("" + Type.letv_vivi_21);

        try {
            final Class<?> SubscriptionManagerClz = Class.forName("android.telephony.SubscriptionManager");
            final Method getSubId = SubscriptionManagerClz.getDeclaredMethod("getSubId", int.class);
            getSubId.setAccessible(true);
            long[] subIds = (long[]) getSubId.invoke(null, slot);
            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeLongStringMethod(tm, "getSimOperator", subIds[0]);
                } else {
                    imsi0 = invokeLongStringMethod(tm, "getSubscriberId", subIds[0]);
                }
                // The no-argument getSimState is stored only when this slot's subscription is the
                // default data subscription, otherwise the state is set to null. With default data
                // sub 2, a slot whose sub is 2 gets a state and one whose sub is 3 gets null.
                Method getDdi = SubscriptionManagerClz.getDeclaredMethod("getDefaultDataSubId");
                getDdi.setAccessible(true);
                long ddi = (long) getDdi.invoke(null);
                if (ddi == subIds[0]) {
                    simState0 = String.valueOf(tm.getClass().getDeclaredMethod("getSimState").invoke(tm));
                } else {
                    simState0 = null;
                }
                Logger.logInfoTagged(Type.letv_vivi_21 + "", "imsi_0=" + imsi0 + ",simState_0=" + simState0);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeLongStringMethod(tm, "getSimOperator", subIds[0]);
                } else {
                    imsi1 = invokeLongStringMethod(tm, "getSubscriberId", subIds[0]);
                }
                Method getDdi = SubscriptionManagerClz.getDeclaredMethod("getDefaultDataSubId");
                getDdi.setAccessible(true);
                long ddi = (long) getDdi.invoke(null);
                if (ddi == subIds[0]) {
                    simState1 = String.valueOf(tm.getClass().getDeclaredMethod("getSimState").invoke(tm));
                } else {
                    simState1 = null;
                }
                Logger.logInfoTagged(Type.letv_vivi_21 + "", "imsi_1=" + imsi1 + ",simState_1=" + simState1);
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                } else {
                    saveType(Type.letv_vivi_21);
                }
            }
            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Works on the "phone_msim" service object without casting it. getPreferredDataSubscription is
     * called first, so a null service or one lacking that method fails before any field is
     * written. Slot 0 does not set simState0, so its log line shows whatever an earlier reader
     * left.
     */
    private void readQrdMsimSim(int slot) {
        Object telephonyManager = appContext.getSystemService("phone_msim");

        Logger.logDebug("" + Type.qrd_msim);

        try {
            if (slot == 0) {
                Class clazz = telephonyManager.getClass();
                Method getDefaultDdi = clazz.getDeclaredMethod("getPreferredDataSubscription");
                // only probes that the method is available; the result is not used
                ((Integer) getDefaultDdi.invoke(telephonyManager)).intValue();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(telephonyManager, "getSimOperator", slot);
                } else {
                    imsi0 = invokeIntStringMethod(telephonyManager, "getSubscriberId", slot);
                }
                Logger.logDebugTagged("" + Type.qrd_msim, "imsi_0=" + imsi0 + ",simState_0=" + simState0);
            } else {
                Class clazz = telephonyManager.getClass();
                Method getDdi = clazz.getDeclaredMethod("getPreferredDataSubscription");
                int dataSlot = (Integer) getDdi.invoke(telephonyManager);
                // The no-argument getSimState is taken as slot 1's state only when slot 1 is the
                // preferred data slot; otherwise the state is cleared.
                if (dataSlot == 1) {
                    simState1 = String.valueOf(clazz.getDeclaredMethod("getSimState").invoke(telephonyManager));
                } else {
                    simState1 = null;
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(telephonyManager, "getSimOperator", slot);
                } else {
                    imsi1 = invokeIntStringMethod(telephonyManager, "getSubscriberId", slot);
                }
                Logger.logDebugTagged("" + Type.qrd_msim, "imsi_1=" + imsi1 + ",simState_1=" + simState1);
                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    return;
                } else {
                    saveType(Type.qrd_msim);
                }
            }
            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
        }

    }

    /**
     * detectForSlot uses this above API 28. It resolves the slot's subscription id, reads the
     * operator code and state for it, and returns the identifier so the caller can stop on a
     * non-empty value. Slot 0 saves phone_sdk_5_1 and marks success without any check, so a later
     * remembered run re-reads through readPhoneSdk51Sim. It returns "" when an exception was
     * caught and null when the reflective call found nothing.
     */
    private String readQrdMsmImsi(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext, Type.qrd_msm,
                slot);
        String imsi = "";
        try {
            int getDefaultSubscription = resolveSubId(slot);
            if (slot == 0) {
                imsi0 = invokeIntStringMethod(tm, "getSimOperator",
                        getDefaultSubscription);
                simState0 = invokeIntStringMethod(tm, "getSimState",
                        getDefaultSubscription);

                setDoubleSim(true);
                saveType(Type.phone_sdk_5_1);
                imsi = imsi0;
            } else {
                imsi1 = invokeIntStringMethod(tm, "getSimOperator",
                        getDefaultSubscription);
                simState1 = invokeIntStringMethod(tm, "getSimState",
                        getDefaultSubscription);

                if (imsi1 == null || imsi1.equals(imsi0)) {

                    Logger.logDebugTagged("GetIMSIInfo", "getQrdMsmTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    setDoubleSim(false);
                    imsi = imsi1;
                } else {
                    saveType(Type.phone_sdk_5_1);
                    setDoubleSim(true);
                    imsi = imsi1;
                }
            }

        } catch (Exception e) {
            setDoubleSim(false);
        }
        return imsi;
    }

    /**
     * Same flow as readQrdMsmImsi, used for API 22 to 28, but it asks getSubscriberId for the
     * subscription id instead of reading the operator code.
     */
    private String readQrdMsmSubscriber(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext, Type.qrd_msm,
                slot);
        String imsi = "";
        try {
            int getDefaultSubscription = resolveSubId(slot);
            if (slot == 0) {
                imsi0 = invokeIntStringMethod(tm, "getSubscriberId",
                        getDefaultSubscription);
                simState0 = invokeIntStringMethod(tm, "getSimState",
                        getDefaultSubscription);

                setDoubleSim(true);
                saveType(Type.phone_sdk_5_1);
                imsi = imsi0;
            } else {
                imsi1 = invokeIntStringMethod(tm, "getSubscriberId",
                        getDefaultSubscription);
                simState1 = invokeIntStringMethod(tm, "getSimState",
                        getDefaultSubscription);

                if (imsi1 == null || imsi1.equals(imsi0)) {

                    Logger.logDebugTagged("GetIMSIInfo", "getQrdMsmTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    setDoubleSim(false);
                    imsi = imsi1;
                } else {
                    saveType(Type.phone_sdk_5_1);
                    setDoubleSim(true);
                    imsi = imsi1;
                }
            }

        } catch (Exception e) {
            setDoubleSim(false);
        }
        return imsi;
    }

    /**
     * Passes the slot index itself, not a subscription id, to the int overloads of the default
     * manager. Slot 1 saves qrd_msm only when its identifier differs from imsi0; slot 0 marks
     * success without saving.
     */
    private void readQrdMsmSim(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext, Type.qrd_msm,
                slot);
        Logger.logDebug("" + Type.qrd_msm);
        try {
            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi0 = invokeIntStringMethod(tm, "getSubscriberId", slot);
                }
                simState0 = invokeIntStringMethod(tm, "getSimState", slot);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi1 = invokeIntStringMethod(tm, "getSubscriberId", slot);
                }
                simState1 = invokeIntStringMethod(tm, "getSimState", slot);

                if (imsi1 == null || imsi1.equals(imsi0)) {

                    Logger.logDebugTagged("GetIMSIInfo", "getQrdMsmTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    setDoubleSim(false);
                    return;
                }
                saveType(Type.qrd_msm);
            }
            setDoubleSim(true);

        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Reads the "Ds"-suffixed slot methods of the default manager. In detectForSlot this is also
     * the second attempt after the GT branch fails. For slot 0 the type is saved as soon as the
     * calls return.
     */
    private void readSamsungMrvlSim(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext,
                Type.samsung_mrvl, slot);

        Logger.logDebug("" + Type.samsung_mrvl);

        try {
            if (slot == 0) {
                simState0 = invokeIntStringMethod(tm, "getSimStateDs", slot);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi0 = invokeIntStringMethod(tm, "getSubscriberIdDs", slot);
                }
                Logger.logDebugTagged("GetIMSIInfo", "getSamsungMrvlTelphoneInfo simState_0" + simState0 + "imsi_0"
                        + imsi0);
            } else {
                simState1 = invokeIntStringMethod(tm, "getSimStateDs", slot);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi1 = invokeIntStringMethod(tm, "getSubscriberIdDs", slot);
                }
                Logger.logDebugTagged("GetIMSIInfo", "getSamsungMrvlTelphoneInfo simState_1" + simState1 + "imsi_1"
                        + imsi1);

                if (imsi1 == null || imsi1.equals(imsi0)) {

                    setDoubleSim(false);
                    Logger.logDebugTagged("GetIMSIInfo", "getSamsungMrvlTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            saveType(Type.samsung_mrvl);
            setDoubleSim(true);

        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Reads the "MSMS"-suffixed slot methods of the default manager. A slot-1 identifier equal to
     * imsi0, or a null one, leaves the type unsaved.
     */
    private void readLeadcoreSim(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext, Type.leadcore,
                slot);
        Logger.logDebug("" + Type.leadcore);
        try {
            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi0 = invokeIntStringMethod(tm, "getSubscriberIdMSMS", slot);
                }
                simState0 = invokeIntStringMethod(tm, "getSimStateMSMS", slot);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi1 = invokeIntStringMethod(tm, "getSubscriberIdMSMS", slot);
                }
                simState1 = invokeIntStringMethod(tm, "getSimStateMSMS", slot);

                if (imsi1 == null || imsi1.equals(imsi0)) {
                    setDoubleSim(false);
                    Logger.logDebugTagged("GetIMSIInfo", "getLeadcoreTelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            setDoubleSim(true);
            saveType(Type.leadcore);

        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * The stored slot state comes from "getDualDataState" instead of a getSimState variant, so its
     * values need not match those of the other readers.
     */
    private void readCoolpad7260Sim(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext,
                Type.coolpad7260, slot);
        Logger.logDebug("" + Type.coolpad7260);

        try {
            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi0 = invokeIntStringMethod(tm, "getDualSubscriberId", slot);
                }
                simState0 = invokeIntStringMethod(tm, "getDualDataState", slot);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi1 = invokeIntStringMethod(tm, "getDualSubscriberId", slot);
                }
                simState1 = invokeIntStringMethod(tm, "getDualDataState", slot);
                if (imsi1 == null || imsi1.equals(imsi0)) {

                    setDoubleSim(false);
                    Logger.logDebugTagged("GetIMSIInfo", "getCoolpad7260TelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            saveType(Type.coolpad7260);
            setDoubleSim(true);

        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Reads the "Ext"-suffixed slot methods of the default manager. It saves the family when a
     * slot reads without exception and, for slot 1, differs from imsi0.
     */
    private void readHtc328Sim(int slot) {
        TelephonyManager tm = getTelephonyManager(appContext, Type.htc328,
                slot);
        Logger.logDebug("" + Type.htc328);
        try {

            if (slot == 0) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi0 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi0 = invokeIntStringMethod(tm, "getSubscriberIdExt", slot);
                }
                simState0 = invokeIntStringMethod(tm, "getSimStateExt", slot);
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    imsi1 = invokeIntStringMethod(tm, "getSimOperator", slot);
                } else {
                    imsi1 = invokeIntStringMethod(tm, "getSubscriberIdExt", slot);
                }
                simState1 = invokeIntStringMethod(tm, "getSimStateExt", slot);
                if (imsi1 == null || imsi1.equals(imsi0)) {

                    setDoubleSim(false);
                    Logger.logDebugTagged("GetIMSIInfo", "getHTC328TelphoneInfo imsi_1 == null||imsi_1.equals(imsi_0)");
                    return;
                }
            }
            saveType(Type.htc328);

            setDoubleSim(true);
        } catch (Exception e) {
            setDoubleSim(false);
        }
    }

    /**
     * Looks up a public method taking one long on the object's runtime class (getMethod also finds
     * inherited public methods) and returns the result's toString, so an Integer 5 becomes "5".
     * Any Exception, including a null object or a missing method, is swallowed and yields null, so
     * callers see failure as a null value, not as a thrown exception.
     */
    private static String invokeLongStringMethod(Object object,
                                                 String methodName, long slot) throws Exception {
        String imsi = null;
        try {
            Logger.logDebug(object.getClass().getName());
            Method mt = Class.forName(object.getClass().getName()).getMethod(
                    methodName, new Class[]{long.class});
            mt.setAccessible(true);
            Object result = mt.invoke(object, slot);
            if (result != null) imsi = result.toString();
        } catch (Exception e) {
        }
        return imsi;
    }

    /**
     * Maps a slot index to a subscription id. Below API 22 it returns the slot itself; otherwise
     * it returns the first element of SubscriptionManager.getSubId(slot), so slot 1 with ids {3}
     * gives 3. A null array, an empty array or a reflective failure gives -1, which callers pass
     * on unchanged. It relies on the static appContext set by the constructor.
     */
    private static int resolveSubId(int slot) throws Exception {
        int getDefaultSubscription = -1;
        try {
            // API 22 以下直接返回slot作为sub id
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                return slot;
            }
            final SubscriptionManager sm = SubscriptionManager
                    .from(appContext);
            final Class<?> SubscriptionManagerClz = Class.forName("android.telephony.SubscriptionManager");
            final Method getSubId = SubscriptionManagerClz.getDeclaredMethod("getSubId", int.class);
            getSubId.setAccessible(true);
            int[] subIds = (int[]) getSubId.invoke(sm, slot);
            if (subIds != null) {
                getDefaultSubscription = subIds[0];
            }
        } catch (Exception e) {
        }
        return getDefaultSubscription;
    }

    /**
     * The int-argument twin of invokeLongStringMethod, with the same rule that any Exception
     * yields null. The int is a slot index or a subscription id, depending on the caller.
     */
    private static String invokeIntStringMethod(Object object, String methodName, int slot) throws Exception {
        String imsi = null;
        try {
            Logger.logDebug(object.getClass().getName());
            Method mt = Class.forName(object.getClass().getName()).getMethod(methodName, new Class[]{int.class});
            mt.setAccessible(true);
            Object result = mt.invoke(object, slot);
            if (result != null) imsi = result.toString();
        } catch (Exception e) {
        }
        return imsi;
    }

    /**
     * Returns the manager a reader should use for a family and slot. Some families map each slot
     * to its own service name, some try a second name when the first lookup gives null, and the
     * rest use the default phone service for both slots. Context.getSystemService returns null for
     * a name it does not know, which includes the empty names built for slots other than 0 and 1.
     */
    public TelephonyManager getTelephonyManager(Context ctx, Type type, int slot) {
        TelephonyManager tm;

        switch (type) {
            case mtk:

                return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            case qrd:
                // Tries the msim service name first and uses the default phone service when that
                // lookup returns null.
                tm = (TelephonyManager) ctx.getSystemService(" phone_msim");
                if (tm != null) {
                    return tm;
                } else {
                    return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                }

            // 0 phone, 1 phone
            case qrd_msm:

                return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // 0 phone 1 phone1
            case sc:

                String slotType = "";
                if (slot == 0) {
                    slotType = Context.TELEPHONY_SERVICE;
                } else if (slot == 1) {
                    slotType = "phone1";
                }
                return (TelephonyManager) ctx.getSystemService(slotType);
            // 0 phone or phone0, 1 phone1
            case sp:
                if (slot == 1) {
                    return (TelephonyManager) ctx.getSystemService("phone1");
                } else if (slot == 0) {
                    tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        return tm;
                    } else {
                        return (TelephonyManager) ctx.getSystemService("phone0");
                    }
                }
                // Reached only for a slot other than 0 or 1. The method then returns null, and the
                // calling reader fails inside its try.
                break;
            // 0 phone 1 phone2
            case samsung:
                slotType = "";
                if (slot == 0) {
                    slotType = Context.TELEPHONY_SERVICE;
                } else if (slot == 1) {
                    slotType = "phone2";
                }
                return (TelephonyManager) ctx.getSystemService(slotType);
            // 0 phone1 or phone0, 1 phone2
            case samsung_gt:
                if (slot == 0) {
                    tm = (TelephonyManager) ctx.getSystemService("phone1");
                    if (tm != null) {
                        return tm;
                    } else {
                        return (TelephonyManager) ctx.getSystemService("phone0");
                    }
                } else if (slot == 1) {
                    return (TelephonyManager) ctx.getSystemService("phone2");
                }
                break;

            // 0 phone 1 phone1 or phone2
            case samsung_note:
                slotType = "";
                if (slot == 0) {
                    slotType = Context.TELEPHONY_SERVICE;
                } else if (slot == 1) {
                    slotType = "phone1";
                }
                // For a slot other than 0 or 1 the empty name gives null, so such a slot ends up
                // with "phone2".
                tm = (TelephonyManager) ctx.getSystemService(slotType);
                if (tm != null) {
                    return tm;
                } else {
                    return (TelephonyManager) ctx.getSystemService("phone2");
                }

            case coolpad7260:
                return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            case huawei8520:
                return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            case htc328:

                return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            case samsung_mrvl:

                return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            case leadcore:

                return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            case xt800:
            case xt882:
            case xt928:

                slotType = "";
                if (slot == 0) {
                    slotType = Context.TELEPHONY_SERVICE;
                } else if (slot == 1) {
                    slotType = "phone2";
                }
                return (TelephonyManager) ctx.getSystemService(slotType);
            // Families without their own case use the default phone service for both slots.
            default:
                return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // Reached only through the two break statements.
        return null;
    }

    /**
     * 是否是双卡手机
     *
     * @return the doubleSim
     */
    public boolean isDoubleSim() {
        // On the remembered path this is the value left by the last reader, unless both
        // identifiers match. On a fresh probe with a slot-1 hit it is the explicit comparison. On
        // the single-SIM path it stays false unless the slot-0 probe marks a reader successful.
        return doubleSim;
    }

    /**
     * @param doubleSim the doubleSim to set
     */
    public void setDoubleSim(boolean doubleSim) {
        // The readers also use this as their success flag, so setting it from outside between
        // detection steps changes which fallback readers detectForSlot tries.
        this.doubleSim = doubleSim;
    }

    /**
     * 获取第一张卡imsi
     */
    public String getImsi0() {
        // May hold a subscriber ID, an operator code above API 28, an empty string after a failed
        // default read, or null. The stored simCount treats null and empty alike as no identifier.
        return imsi0;
    }

    /**
     * 获取第二张卡的imsi号
     */
    public String getImsi1() {
        // Same value forms as getImsi0. It stays null when no reader reached slot 1, as on the
        // single-SIM path of detectSimType.
        return imsi1;
    }


    /**
     * 获取第一张卡cardsstate
     */
    public String getSimState0() {
        // A decimal state string, or null or empty when the last reader could not obtain one.
        return simState0;
    }

    /**
     * 获取第二张卡的cardstate
     */
    public String getSimState1() {
        return simState1;
    }


}
