/*
 * Resolves playable URLs for VideoShow, Ringtone and SimpleRingtone items, answering from an
 * in-memory cache while a stored URL is still fresh and otherwise asking the server and caching
 * the reply. requestUrl routes by runtime type to one of two inner caches, each keyed by item id
 * and cleared whole once it holds more than 1000 entries. A URL is fresh while less than
 * url_valid_duration seconds have passed since createTime; the expiry check first copies any
 * cached fields onto the caller's object, so that object is changed. Results reach a UrlCallback,
 * at once on a cache hit or later from the network callback.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.NewCloudStore;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.net.NetRequest;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.SignUtils;
import com.zaltatro.framework.component.api.RingUrls;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CloudUrlManager {
    private static final String TAG = CloudUrlManager.class.getName();
    /**
     * Created on the first getInstance call.
     */
    private static CloudUrlManager instance;
    public static CloudUrlManager getInstance(){
        if(instance==null)
            instance = new CloudUrlManager();
        return instance;
    }

    private VideoUrlCache videoCache = new VideoUrlCache();
    private RingtoneUrlCache ringtoneCache = new RingtoneUrlCache();

    /**
     * Any other type, including null, is ignored and the listener is never called.
     */
    public void requestUrl(Object music,UrlCallback listener){

        if(music instanceof VideoShow){
            videoCache.requestVideoUrl((VideoShow) music,listener);
        }else if(music instanceof Ringtone){
            ringtoneCache.requestUrl((Ringtone) music,listener);
        } else if (music instanceof SimpleRingtone){
            ringtoneCache.requestSimpleUrl((SimpleRingtone)music,listener);
        }
    }

    /**
     * Still answered from the cache when the stored URL is fresh; forcing only changes which
     * endpoint is used for items whose is_np is 1.
     */
    public void requestRingtoneUrl(Ringtone music,UrlCallback listener){

        ringtoneCache.requestUrlForced(music,listener);
    }

    /**
     * onUrlFailed gets either the network message and code with an empty resCode, or an empty
     * message, 0 and the server result code.
     */
    public interface UrlCallback{
        void onUrlReady(String url);

        void onUrlFailed(String msg,int errcode,String resCode);
    }

    public class RingtoneUrlCache {

        /**
         * Keyed by ring id; holds the SimpleRingtone objects themselves as passed to
         * cacheRingtone.
         */
        private HashMap<String,SimpleRingtone> cache = new HashMap<>();
        /**
         * Set by each public request method just before requestCloudUrl runs, so it reflects the
         * most recent request.
         */
        private boolean forceRefresh;

        /**
         * More than 1000 entries clears the whole map first; an id already present keeps its first
         * stored object.
         */
        private void cacheRingtone(SimpleRingtone ring){
            try {
                if(cache.size()>1000)
                    cache.clear();
                if(!cache.containsKey(ring.getId())){
                    cache.put(ring.getId(),ring);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Scans the map for the ring's id and, if found, overwrites its createTime,
         * url_valid_duration and url with the cached values before the check. Example: createTime
         * 10 000 ms ago and url_valid_duration 30 give 10 000 against 30 000, so a non-empty URL
         * is fresh; after 31 000 ms it is expired.
         */
        private boolean isUrlExpired(SimpleRingtone ring){
            try {
                Iterator iter = cache.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    if(entry.getKey().equals(ring.getId())){
                        SimpleRingtone oldData = (SimpleRingtone) entry.getValue();
                        ring.createTime = oldData.createTime;
                        ring.url_valid_duration = oldData.url_valid_duration;
                        ring.setUrl(oldData.getUrl());
                        break;
                    }
                }
                long now = System.currentTimeMillis() - ring.createTime;
                long valid = ring.url_valid_duration *1000L;
                if(TextUtils.isEmpty(ring.getUrl()) || now>valid)
                    return true;
                else{
                    // Only fresh URLs starting with http are cached again, and since present ids
                    // are kept this adds the ring only when its id was absent.
                    if(!TextUtils.isEmpty(ring.getUrl()) && ring.getUrl().startsWith("http")) {
                        cacheRingtone(ring);
                    }
                    return false;
                }
            } catch (Exception e) {

            }
            // Any exception in the scan or check counts as expired and leads to a network request.
            return true;
        }

        /**
         * Converts the Ringtone and then takes the same path as requestSimpleUrl.
         */
        public void requestUrl(Ringtone music,UrlCallback listener){
            forceRefresh = false;
            final SimpleRingtone simpleRingtone = music.converToSimpleRingtone();
            requestSimpleUrl(simpleRingtone, listener);
        }

        public void requestUrlForced(Ringtone music,UrlCallback listener){
            forceRefresh =true;
            final SimpleRingtone simpleRingtone = music.converToSimpleRingtone();
            requestCloudUrl(simpleRingtone, listener);
        }

        public void requestSimpleUrl(SimpleRingtone music, UrlCallback listener){
            forceRefresh = false;
            requestCloudUrl(music, listener);
        }

        /**
         * On a fresh cached URL the listener is called synchronously; otherwise a request is built
         * and enqueued, and the listener is called later from the callback.
         */
        public void requestCloudUrl(final SimpleRingtone music, final UrlCallback listener){

            if(isUrlExpired(music)){
                //is_kugou参数 0/1
                if(TextUtils.isEmpty(music.is_kugou)||"null".equalsIgnoreCase(music.is_kugou)){
                    // A blank value or the text null is replaced, so the query always carries 0 or
                    // the given value.
                    music.is_kugou = "0";
                }


                final NetRequest request;



                // Only a non-empty body with result code 000000 updates and caches the ring; code
                // 120002 shows the server message as a toast and returns without calling the
                // listener; any other code, empty body or parse error ends in onUrlFailed with the
                // code read so far, or empty if none.
                final ComCallback callback = new ComCallback() {

                    @Override
                    public void onFailure(String msg, int errcode) {
                        Log.e(TAG,"----:"+msg+" code:"+errcode);
                        if(listener!=null){
                            listener.onUrlFailed(msg,errcode,"");
                        }
                    }

                    @Override
                    public void onResponse(String rawJson) {
                        String code = "";
                        try {
                            if(!TextUtils.isEmpty(rawJson)){
                                RingBackMusicRespone<NewCloudStore> response = (RingBackMusicRespone<NewCloudStore>) HttpRequestHelper.fromJsonType(rawJson, new com.google.gson.reflect.TypeToken<RingBackMusicRespone<NewCloudStore>>() {}.getType());
                                if(response!=null){
                                    code = response.getResCode();
                                    if("000000".equals(response.getResCode())){
                                        NewCloudStore result = response.getResponse();
                                        Logger.logErrorTagged(TAG,"------- cloud url:"+result.tracker_url);
                                        music.setUrl(result.tracker_url);
                                        // Validity is measured from the moment of this reply.
                                        music.createTime = System.currentTimeMillis();
                                        music.url_valid_duration = result.url_valid_duration;
                                        cacheRingtone(music);
                                        if(listener!=null){
                                            listener.onUrlReady(result.tracker_url);
                                        }
                                        return;
                                    }else if("120002".equals(response.getResCode())){
                                        ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), response.getResMsg());
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(listener!=null){
                            listener.onUrlFailed("",0,code);
                        }

                    }
                };
                // Items with is_np 1 use the signed ext-info query, choosing the refresh URL when
                // forceRefresh is set; all others pass the id and flag as plain parameters to the
                // play-URL endpoint.
                if (music.is_np == 1) {

                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("ringId", music.getId());
                    RingApi.signRequest(params);
                    // Both ext-info endpoints get the same query string, built from params after
                    // signRequest.
                    String url = RingUrls.ringExtInfo + RingApi.buildQuery(params);
                    if (forceRefresh) {
                        request = NetApi.get(RingUrls.ringExtInfoRefresh + RingApi.buildQuery(params), callback);
                    } else {
                        request = NetApi.get(url, callback);
                    }

                } else {
                    String params = "ring_id="+music.getId()+"&is_kugou="+music.is_kugou;
                    request = NetApi.getWithParams(RingUrls.ringPlayUrl, params, callback);
                }

                // If NetApi returns null nothing is enqueued and the listener is never called.
                if(request!=null)
                NetInit.enqueue(request);

            }else{
                if(listener!=null){
                    listener.onUrlReady(music.getUrl());
                }
            }
        }

    }

    /**
     * Mirrors RingtoneUrlCache for VideoShow items, keyed by video_id, with a signed query and no
     * forced mode.
     */
    public class VideoUrlCache {

        private HashMap<String,VideoShow> cache = new HashMap<>();

        private void cacheVideo(VideoShow video){
            try {
                if(cache.size()>1000)
                    cache.clear();
                if(!cache.containsKey(video.video_id)){
                    cache.put(video.video_id,video);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike the ringtone cache, a fresh URL is cached as video.copy(), while a network result
         * caches the caller's object itself.
         */
        private boolean isUrlExpired(VideoShow video){
            try {
                Iterator iter = cache.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    if(entry.getKey().equals(video.video_id)){
                        VideoShow oldData = (VideoShow) entry.getValue();
                        video.createTime = oldData.createTime;
                        video.url_valid_duration = oldData.url_valid_duration;
                        video.url = oldData.url;
                        break;
                    }
                }
                long now = System.currentTimeMillis() - video.createTime;
                long valid = video.url_valid_duration*1000L;
                if(TextUtils.isEmpty(video.url) || now>valid)
                    return true;
                else{
                    if(!TextUtils.isEmpty(video.url) && video.url.startsWith("http")) {
                        cacheVideo(video.copy());
                    }
                    return false;
                }
            } catch (Exception e) {

            }
            return true;
        }

        public void requestVideoUrl(final VideoShow video, final UrlCallback listener){
            if(isUrlExpired(video)){
                // The token is computed over the three entries already in the map; dateline is
                // whole seconds, so 5 500 ms becomes 5.
                Map<String,String> params = new HashMap<>();
                params.put("video_hash",video.video_hash);
                params.put("video_id",video.video_id);
                params.put("dateline",String.valueOf(System.currentTimeMillis()/1000));
                params.put("token",SignUtils.signParams(params));

                NetInit.enqueue(NetApi.get(RingUrls.ringShowVideoPlayUrl + RingApi.buildQuery(params), new ComCallback() {

                    @Override
                    public void onFailure(String msg, int errcode) {
                        Log.e(TAG,"----:"+msg+" code:"+errcode);
                        if(listener!=null){
                            listener.onUrlFailed(msg,errcode,"");
                        }
                    }

                    @Override
                    public void onResponse(String rawJson) {
                        String code = "";
                        try {
                            if(!TextUtils.isEmpty(rawJson)){
                                RingBackMusicRespone<NewCloudStore> response = (RingBackMusicRespone<NewCloudStore>) HttpRequestHelper.fromJsonType(rawJson, new com.google.gson.reflect.TypeToken<RingBackMusicRespone<NewCloudStore>>() {}.getType());
                                if(response!=null){
                                    code = response.getResCode();
                                    if("000000".equals(response.getResCode())){
                                        NewCloudStore result = response.getResponse();
                                        Logger.logErrorTagged(TAG,"------- cloud url:"+result.url);
                                        video.url = result.url;
                                        video.createTime = System.currentTimeMillis();
                                        video.url_valid_duration = result.url_valid_duration;
                                        cacheVideo(video);
                                        if(listener!=null)
                                            listener.onUrlReady(result.url);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(listener!=null)
                            listener.onUrlFailed("",0,code);
                    }
                }));
            }else{
                if(listener!=null)
                    listener.onUrlReady(video.url);
            }

        }
    }
}
