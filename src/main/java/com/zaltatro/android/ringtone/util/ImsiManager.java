/*
 * Lazily creates one shared ImsiManager and uses it to copy SIM data from GetIMSIInfo into a new
 * IMSIInfo snapshot. getImsiInfo runs detectSimType and all the reads under one lock so the fields
 * come from the same detection, then stores the snapshot in imsiInfo and returns it.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.model.IMSIInfo;

public class ImsiManager{
    private static Context appContext;
    private static ImsiManager instance;
    IMSIInfo imsiInfo;
    Object lock = new Object();
    public ImsiManager(Context context){
        // Each construction overwrites the static context; getInstance constructs only once, so
        // contexts passed to it later are ignored.
        appContext = context;
    }

    public static ImsiManager getInstance(Context context){
        if(instance == null){
            synchronized (ImsiManager.class){
                if(instance == null){
                    instance = new ImsiManager(context);
                }
            }
        }
        return instance;
    }

    public IMSIInfo getImsiInfo(){
        IMSIInfo imsiInfo = new IMSIInfo();

        GetIMSIInfo getIMSIInfo;
        getIMSIInfo = GetIMSIInfo.getInstance(appContext);

        synchronized (lock){
            getIMSIInfo.detectSimType();

            imsiInfo.setImsi0(getIMSIInfo.getImsi0());
            imsiInfo.setImsi1(getIMSIInfo.getImsi1());
            imsiInfo.setSimState_0(getIMSIInfo.getSimState0());
            imsiInfo.setSimState_1(getIMSIInfo.getSimState1());
            imsiInfo.setDoubleSim(getIMSIInfo.isDoubleSim());

            // Double-SIM is decided from the IMSIs, overriding isDoubleSim: true only when both
            // are non-empty, false otherwise.
            if(TextUtils.isEmpty(getIMSIInfo.getImsi0()) || TextUtils.isEmpty(getIMSIInfo.getImsi1())){
                imsiInfo.setDoubleSim(false);
            }else if(!TextUtils.isEmpty(getIMSIInfo.getImsi0()) && !TextUtils.isEmpty(getIMSIInfo.getImsi1())){
                imsiInfo.setDoubleSim(true);
            }
            this.imsiInfo = imsiInfo;
            return imsiInfo;
        }
    }
}
