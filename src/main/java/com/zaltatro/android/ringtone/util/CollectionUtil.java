/*
 * Keeps a local record of which ringtones the user has collected and toggles a ringtone's
 * collected state through a server call. The IDs are stored as one Gson JSON string under key
 * "ids" in the "kg_collection_ids" preferences file. Every add, remove or contains call reloads
 * and parses that whole string, and add and remove then write it back. toggleCollect picks collect
 * or cancel from the ringtone's current flag. Once the server succeeds, it flips the flag,
 * refreshes the playback service entry, adjusts the user's collect count, updates the local IDs
 * and only then calls the callback.
 */
package com.zaltatro.android.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.RingApi;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.CollectionIds;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.SimpleRingtone;

import java.lang.reflect.Type;
import java.util.Collection;

public class CollectionUtil {


    /**
     * Called only from a successful server response, with the same ringtone object whose collected
     * flag has already been flipped.
     */
    public interface CollectCallback {
        void onToggled(SimpleRingtone ringtone);
    }

    /**
     * 判断集合是否为空
     *
     * @return 空返回 true
     */
    public static boolean isEmpty(Collection collection) {
        // A null collection counts as empty, so callers need no separate null check.
        return collection == null || collection.size() == 0;
    }


    /**
     * Returns the commit result, or false when nothing is written.
     */
    public static boolean saveCollectionIds(Context context, CollectionIds likeIds) {
        // A null argument writes nothing and returns false. Otherwise commit writes synchronously
        // and its result is returned.
        if (likeIds != null) {
            SharedPreferences sp = context.getSharedPreferences("kg_collection_ids", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The whole object is serialized and replaces the previous "ids" value; nothing is
            // merged.
            String json = new Gson().toJson(likeIds);
            editor.putString("ids", json);
            return editor.commit();
        }
        return false;
    }

    /**
     * 读取在本地保存的喜欢集合,返回非空list
     */
    public static CollectionIds loadCollectionIds(Context context) {
        CollectionIds likeIds;
        // With no context, an empty CollectionIds is returned without reading storage, so callers
        // can always use collection_list.
        if (context == null) {
            likeIds = new CollectionIds();
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("kg_collection_ids", Context.MODE_PRIVATE);
            String json = sharedPreferences.getString("ids", "");
            // A missing key gives the "" default. clearCollectionIds also writes "", so both cases
            // load as an empty record.
            if (TextUtils.isEmpty(json)) {
                likeIds = new CollectionIds();
            } else {
                likeIds = new Gson().fromJson(json, CollectionIds.class);
            }
        }
        return likeIds;
    }

    /**
     * Load, append and save happen as three steps with no existence check beforehand.
     */
    public static void addCollectionId(Context context, final String ringId) {
        CollectionIds likeIds = loadCollectionIds(context);
        likeIds.collection_list.add(ringId);
        saveCollectionIds(context, likeIds);
    }


    public static void removeCollectionId(Context context, final String ringId) {
        CollectionIds likeIds = loadCollectionIds(context);
        String willRemoveId = null;
        // Only the first equal ID is located. It is removed after the loop ends, so the collection
        // is never changed while being iterated.
        for (String id : likeIds.collection_list) {
            if (id.equals(ringId)) {
                willRemoveId = id;
                break;
            }
        }
        if (willRemoveId != null) {
            likeIds.collection_list.remove(willRemoveId);
        }
        // The record is saved back whether or not a match was removed.
        saveCollectionIds(context, likeIds);
    }


    /**
     * Each call reads and parses storage again and then scans linearly, comparing with equals.
     */
    public static boolean containsCollectionId(Context context, final String ringId) {
        for (String id : loadCollectionIds(context).collection_list) {
            if (id.equals(ringId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null ringtone returns at once without calling the callback. Otherwise its current
     * isCollect value decides between the collect request and the cancel request.
     */
    public static void toggleCollect(final Context context, final SimpleRingtone ringEntity, final CollectCallback callback) {
        if (ringEntity == null) {
            return;
        }
        boolean currentIsCollect = ringEntity.isCollect();
        if (!currentIsCollect) {
            // Guests are sent to a check page instead; no request is made and the callback is not
            // called.
            if (KGRingApplication.getMyApplication().isGuest()) {
                PageNavigator.openCheckPage(context, 0, false, false);
            } else {
                //收藏
                RingApi.getInstance().collectRing(ringEntity.getId(), new HttpRequestHelper.ResponseListener<String>() {
                            @Override
                            public void onSuccess(String result, HttpError error) {
                                // The anonymous TypeToken subclass keeps the generic response type
                                // at runtime, so the JSON parses into
                                // RingBackMusicRespone<Object>.
                                Type type = new TypeToken<RingBackMusicRespone<Object>>() {
                                }.getType();
                                RingBackMusicRespone ringBackMusicRespone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(result, type);
                                // A toast appears only when the response parses and carries a
                                // non-empty message. The state changes below run even if parsing
                                // fails.
                                if (ringBackMusicRespone != null && !TextUtils.isEmpty(ringBackMusicRespone.getResMsg())) {
                                    ToolUtils.showToast(context, ringBackMusicRespone.getResMsg());
                                }

                                ringEntity.setIsCollect(true);

                                // The ringtone is removed and re-added after setIsCollect, so the
                                // entry added back carries the new flag.
                                PlaybackServiceUtil.removeSimpleRingtone(ringEntity);
                                PlaybackServiceUtil.addSimpleRingtone(ringEntity);

                                //当前用户的收藏铃声总数+1
                                if (KGRingApplication.getMyApplication().getUserData() != null) {
                                    KGRingApplication.getMyApplication().getUserData().collect_count++;
                                }
                                addCollectionId(context, ringEntity.getId());

                                //判断当前铃声是否收藏
                                if (ringEntity.isCollect()) {
                                    ActivityHelper.resetState();
                                }

                                if (callback != null) {
                                    callback.onToggled(ringEntity);
                                }
                            }

                            @Override
                            public void onError(int errCode, String msg, HttpError error) {
                                // On failure the error code goes to ErrorHandler; the flag, count
                                // and local IDs stay unchanged, and the callback is not called.
                                ErrorHandler.handleError(errCode);
                            }
                        }, new HttpError()
                );

            }
        } else {
            //取消收藏:调用接口取消收藏
            UserRequests userRequests = (UserRequests) new RequestFactory(context).createRequest(1);
            // Cancelling goes through the UserRequests object from RequestFactory rather than
            // RingApi, but its success handling mirrors the collect path.
            userRequests.cancelCollect(ringEntity.getId(), new HttpRequestHelper.ResponseListener<String>() {
                        @Override
                        public void onSuccess(String result, HttpError error) {

                            Type type = new TypeToken<RingBackMusicRespone<Object>>() {
                            }.getType();
                            RingBackMusicRespone ringBackMusicRespone = (RingBackMusicRespone) HttpRequestHelper.fromJsonType(result, type);
                            if (ringBackMusicRespone != null && !TextUtils.isEmpty(ringBackMusicRespone.getResMsg())) {
                                ToolUtils.showToast(context, ringBackMusicRespone.getResMsg());

                            }

                            // This mirrors the collect path, but it removes the local ID and
                            // decrements the count. No resetState is called here.
                            ringEntity.setIsCollect(false);

                            PlaybackServiceUtil.removeSimpleRingtone(ringEntity);
                            PlaybackServiceUtil.addSimpleRingtone(ringEntity);

                            removeCollectionId(context, ringEntity.getId());

                            //当前用户的收藏铃声总数-1
                            if (KGRingApplication.getMyApplication().getUserData() != null) {
                                KGRingApplication.getMyApplication().getUserData().collect_count--;
                            }

                            if (callback != null) {
                                callback.onToggled(ringEntity);
                            }


                        }

                        @Override
                        public void onError(int errCode, String msg, HttpError error) {
                            ErrorHandler.handleError(errCode);
                        }
                    }, new HttpError()
            );
        }
    }

    /**
     * The key is overwritten with "" rather than removed, and loadCollectionIds reads that as
     * empty. Any exception is printed and swallowed.
     */
    public static void clearCollectionIds() {
        try {
            SharedPreferences sp = KGRingApplication.getMyApplication().getApplication().getSharedPreferences("kg_collection_ids", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ids", "");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
