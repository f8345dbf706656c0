/*
 * Drives one MediaConvert instance for the whole process, building it lazily and acting as its
 * prepared, completion and error listener. The two start methods fill a ConvertParam and hand it
 * to the converter; on prepared, onPrepared tells the IConvertListener, starts conversion and
 * spawns a thread that reports percent progress. onPrepared starts the converter only when a
 * callback exists, so setCallback must run before a conversion is started. Completion and error
 * clear the converting flag, which also ends the progress thread, and release drops the converter
 * so the next call builds a new one.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

import android.content.Context;
import android.os.RemoteException;

import com.zaltatro.android.ringtone.app.MultiProcessApplication;
import com.zaltatro.android.ringtone.kgplayback.IConvertListener;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.common.player.kugouplayer.MediaConvert;
import com.zaltatro.common.player.kugouplayer.PlayController;

/**
 * Process-wide converter wrapper; results go to one IConvertListener.
 */
public class MediaConverterManager implements MediaConvert.OnConvertErrorListener, MediaConvert.OnConvertCompletionListener,
        MediaConvert.OnConvertPreparedListener {

    private Context context;
    private MediaConvert converter;
    /**
     * Shared by the listener callbacks and the progress thread; false ends that thread's loop.
     */
    boolean converting = true;
    private IConvertListener callback;
    public static MediaConverterManager instance = null;
    /**
     * Double-checked creation under the class lock.
     */
    public static MediaConverterManager getInstance(){
        if(instance==null){
            synchronized (MediaConverterManager.class){
                if(instance==null){
                    instance = new MediaConverterManager();
                }
            }
        }
        return instance;
    }


    public MediaConverterManager(){
        context = MultiProcessApplication.getContext();
    }
    private void initConverter(){
        Logger.logDebugTagged("KGRingtoneConverterManager","initConverter()");

        if(converter==null){
            converter = new MediaConvert();
            converter.setOnConvertCompletionListener(this);
            converter.setOnConvertErrorListener(this);
            converter.setOnConvertPreparedListener(this);
        }
    }


    /**
     * Every public method goes through here, so even release and cancelConvert build a converter
     * when none exists.
     */
    private boolean ensureConverter(){
        if(converter==null){
            synchronized (MediaConverterManager.class){
                initConverter();
            }
            if(converter==null)
                return false;
        }
        return true;
    }

    public void startPcmConvert(String path, String dest) {

        if(ensureConverter()){
            PlayController.ConvertParam param = new PlayController.ConvertParam();
            param.path = path;
            param.dest = dest;
            param.formatType = 1;
            converter.startPCMConvert(param);
        }
    }

    public void startConvert(String path, String dest, int fadeInMs, int fadeOutMs, int duration) {

        if(ensureConverter()){
            PlayController.ConvertParam param = new PlayController.ConvertParam();
            param.path = path;
            param.dest = dest;
            param.formatType = 8;
            // A zero or negative length turns that fade off instead of passing the value on.
            if (fadeInMs > 0) {

                param.fadeIn = true;
                param.fadeInMs = fadeInMs;
            }else{
                param.fadeIn = false;
            }
            if (fadeOutMs > 0) {
                param.fadeOut = true;
                param.fadeOutMs = fadeOutMs;
            }else{
                param.fadeOut = false;
            }
            converter.startConvert(param,duration);
        }
    }

    public void cancelConvert() {

        if(ensureConverter()){
            converter.stop();
        }
    }

    public void release() {
        if(ensureConverter()){
            converter.stop();
            converter.release();
            converter = null;
        }
    }

    /**
     * The callback is stored only when a converter exists or can be built.
     */
    public void setCallback(final IConvertListener callback) {
        if(ensureConverter()){
            this.callback = callback;
        }
    }

    @Override
    public void onCompletion(MediaConvert mp) {

        Logger.logDebugTagged("KGRingtoneConverterManager","Converter onCompletion");
        converting = false;
        if (callback != null) {
            try {
                callback.onConvertFinish();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onError(MediaConvert mp, int what, int extra) {

        Logger.logDebugTagged("KGRingtoneConverterManager","Converter onError");
        converting = false;
        if (callback != null) {
            try {
                callback.onConvertError(what,extra);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no callback set, the converter is neither started nor reported on.
     */
    @Override
    public void onPrepared(final MediaConvert convert) {

        if(callback!=null){
            try {
                callback.onConvertStart();
                convert.start();
                // Read once after start; progress is the current position over this value.
                final long duration = convert.getDuration();
                (new Thread(new Runnable(){
                    public void run(){
                        int curProgress = 0;
                        converting = true;
                        try {
                            while(true) {
                                if (converting) {
                                    // the last progress is still reported before the loop ends
                                    if (convert.getCurrentPosition() >= duration || converter == null || curProgress >= 99) {
                                        converting = false;
                                    }
                                    // Example: position 4 500 of duration 6 000 gives 4 500 / 6
                                    // 000 × 100 = 75; values above 100 are capped.
                                    curProgress = (int) (((double) convert.getCurrentPosition()) * 1.0D / ((double) duration) * 100.0D);
                                    if (curProgress > 100) {
                                        curProgress = 100;
                                    }
                                    callback.onConvertProgress(curProgress);

                                    continue;
                                }
                                break;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            converting = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            converting =false;
                        }
                    }
                })).start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

}
