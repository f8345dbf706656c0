/*
 * Forwards events, page timing and errors to Umeng's MobclickAgent and echoes each call to Logger
 * under the "umengEvent" tag, which prints only while Logger is enabled. onPageStart and onPageEnd
 * take the same page name to bracket one page, and onResume and onPause follow an activity's
 * lifecycle.
 */
package com.zaltatro.android.ringtone.ringcommon.helper;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticsUtil {

	public static void onEvent(Context context, String umengEventEnum ){
		// This call is not wrapped in try, so an exception from the SDK reaches the caller.
		MobclickAgent.onEvent(context, umengEventEnum);
		Logger.logDebugTagged("umengEvent", "eventId = " + umengEventEnum);
	}
	public static void onEventWithMap(Context context, String umengEventEnum , Map<String,String> options ) {
	    try{
            // The cast fails for any Map that is not a HashMap. The exception is caught, so the
            // event is not sent but is still logged below.
            MobclickAgent.onEvent(context, umengEventEnum, (HashMap<String, String>) options);
        }  catch(Exception e) {
	        e.printStackTrace();
        }
        Logger.logDebugTagged("umengEvent", "eventId = " + umengEventEnum);
	}
	
	public static void onEventWithValue(Context context, String umengEventEnum , String value) {
	    try{
            MobclickAgent.onEvent(context, umengEventEnum, value);
        }  catch(Exception e) {
	        e.printStackTrace();
        }
        Logger.logDebugTagged("umengEvent", "eventId = " + umengEventEnum + " ,value = " + value);
	}

	public static void onEventWithHashMap(Context context, String umengEventEnum, HashMap<String, String> map) {
		try{
			MobclickAgent.onEvent(context, umengEventEnum, map);
		}  catch(Exception e) {
			e.printStackTrace();
		}
		// The map is logged even when sending failed.
		Logger.logDebugTagged("umengEvent", "eventId = " + umengEventEnum + " ,map = " + map.toString());
	}

    public static void onEventWithKeyValue(Context context, String umengEventEnum, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key,value);
        // The cast always succeeds because the map was built as a HashMap. The call is outside a
        // try, so SDK exceptions propagate.
        MobclickAgent.onEvent(context, umengEventEnum, (HashMap<String, String>)map);
        Logger.logDebugTagged("umengEvent", "eventId = " + umengEventEnum + " ,map = " + map.toString());
    }
	
	 public static void onPageStart(Context context, String pageName) {  
	        MobclickAgent.onPageStart(pageName);    
	        Logger.logDebugTagged("umengEvent", "onPageStart"+" ,name = " + pageName); 
	    }  
	  
	 public static void onPageEnd(Context context, String pageName) {  
	        MobclickAgent.onPageEnd(pageName);   
	        Logger.logDebugTagged("umengEvent", "onPageEnd"+" ,name = " + pageName); 
	    }
	 
	 /** 
     * onResume 方法 
     * */ 
    public static void onResume(Activity context) {        
        // Unlike onPause, this call is not guarded, so an SDK exception reaches the activity.
        MobclickAgent.onResume(context);    
        Logger.logDebugTagged("umengEvent", "onResume"+",name="+context.getLocalClassName());        
    }    
 
    /** 
     *  onPause 方法 
     * */ 
    public static void onPause(Activity context) { 
    	// An exception here also skips the log line.
    	try{
    		MobclickAgent.onPause(context);   
    		
    		Logger.logDebugTagged("umengEvent", "onPause"+",name="+context.getLocalClassName()); 
    	}catch(Exception e){
    		e.printStackTrace();
    	} 
    }    

	public static void reportError(Context context, String error ) {
		// Errors are sent without a local log line.
		MobclickAgent.reportError(context,error);
    }
}
