/*
 * Makes an audio file the device's default alarm, notification, call or message sound, then
 * records the outcome in several analytics channels. Each public setter locks the class and
 * delegates to a worker that registers the file in the MediaStore, sets the system default through
 * RingtoneManager and, only when that succeeds, sends its statistics. The setters and
 * getRingtoneUri share one pattern: they look up the file's audio row by path, updating it if
 * found and inserting it if not, and use that row's content Uri. On a first failure, retrySet
 * rescans the file, waits and calls the same public setter again, with the static retryCount
 * deciding whether the next failure retries or is reported as an error.
 */
package com.zaltatro.android.ringtone.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.statistic.StatisticReporter;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Every public setter is static synchronized on this class, so only one set operation runs at a
 * time in the process, and the nested call made by retrySet re-enters the lock the caller already
 * holds.
 */
public class DefaultRingtoneSetter {

    /**
     * Shared by all four ring kinds: 0 means a failure should retry, and 1 means a retry is in
     * progress and the next failure is reported instead. A failing retry resets it to 0.
     */
    private static int retryCount = 0;

    /**
     * 设置默认的闹钟铃声
     */
    public static synchronized boolean setAlarm(final Context context, final Ringtone ringtone) {
        // Returns false when setting the alarm threw, including the first failure that triggered a
        // retry.
        return doSetAlarm(context, ringtone);
    }

    /**
     * Mirrors doSetNotification, doSetCall and doSetMessage; only the MediaStore helper, the
     * counter arguments and the kind code (3 for alarm) differ.
     */
    private static boolean doSetAlarm(Context context, Ringtone ringtone) {
        boolean success = true;
        // Starts the settingRing performance timer that reportWithInt or reportCustomWithCode
        // later closes.
        ApmTracker.getInstance().start(ApmEvent.settingRing, -2L);
        try {
            // Any throw here skips every statistic below and goes straight to the catch blocks, so
            // success events are sent only after the system default has been written.
            setAlarmDefault(context, ringtone.getFilePath(), ringtone.getSong());
            // Push-originated ringtones count as pack or single-message successes, while other
            // ringtones count as banner successes only when they carry a banner title.
            if (ringtone.isFromPush()) {
                if (ringtone.isPack()) {
                    StatisticsUtil.onEvent(context, "pack_set_success_from_push");
                } else {
                    StatisticsUtil.onEvent(context, "msg_set_success_count_from_push");
                }
            } else {
                if (ringtone.getBannerFromTitle() != null) {
                    StatisticsUtil.onEventWithValue(context, "banner_set_success_count", ringtone.getBannerFromTitle());
                }
            }
            StatisticReporter.reportEvent(context, 5);
            StatisticReporter.reportRingtoneSet(context, ringtone.getId(), "", ringtone);
            // The setting event is sent with its name when both setting fields are present, with
            // an empty value when only the id is present, and not at all when the id is empty.
            if (!TextUtils.isEmpty(ringtone.uMeng_setting_id) && !TextUtils.isEmpty(ringtone.uMeng_setting_name)) {
                StatisticsUtil.onEventWithValue(context, ringtone.uMeng_setting_id, ringtone.uMeng_setting_name);
            } else {
                if (!TextUtils.isEmpty(ringtone.uMeng_setting_id)) {
                    StatisticsUtil.onEventWithValue(context, ringtone.uMeng_setting_id, "");
                }
            }
            // Splits non-made ringtones from made ones: a ringtone counts as made when getIsMake
            // is 1 or when subtype > 0 with type 0. For example, type 2, subtype 5 and isMake 0
            // gives true here and is counted as color, while type 0, subtype 2 and isMake 0 goes
            // to the diy branch.
            if ((!(ringtone.getSubtype() > 0) || !(ringtone.getType() == 0)) && !(1 == ringtone.getIsMake())) {
                if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {
                    StatisticsUtil.onEvent(context, "V420_setring_color_success");
                } else {
                    // Reached only for types other than 1 to 3. A ringtone matching neither this
                    // check nor the type-0/subtype-0 check sends no V420 event at all.
                    if ("1".equals(ringtone.getIs_kugou())) {
                        StatisticsUtil.onEvent(context, "V420_setring_song_success");
                    } else {
                        if (ringtone.getType() == 0 && ringtone.getSubtype() == 0) {
                            StatisticsUtil.onEvent(context, "V420_setring_local_success");
                        }
                    }
                }
            } else {
                // Made ringtones send the diy success event, with its value chosen by checking
                // category or isMakeType against 3, then 4, then 2.
                StatisticsUtil.onEventWithValue(context, "V420_setring_diy_success",
                        ringtone.category == 3 || ringtone.isMakeType == 3 ?
                                "" : ringtone.category == 4 || ringtone.isMakeType == 4 ?
                                "" :
                                ringtone.category == 2 || ringtone.isMakeType == 2 ?
                                        "" : "");
            }
            StatisticsUtil.onEventWithValue(context, "settingsuccess", "");

            // Sends one structured SET_RINGTONE_CROP_PAGE_EVENT built from the ringtone's
            // identifiers, song name, crop start/end positions and source fields.
            EventReporter.getInstance().report(
                    new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_RINGTONE_CROP_PAGE_EVENT).setFromType("")
                            .setIntVar1(ringtone.getId())
                            .setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId)
                            .setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(ringtone.setFo)
                            .setFileSize(ringtone.fo)
                            .setReferrer(ringtone.r)
                            .setStyle(ringtone.sty)
                            .setSongName(ringtone.getSong())
                            .setStringVar3(ringtone.mEndTimePos)
                            .setStringVar2(ringtone.mStartTimePos)
                            .setIntVar1(ringtone.getRingId())
                            .setStringVar1(ringtone.getDiy_user_id() + ":")
                            .setFileSize(ringtone.fo));
            // Closes the timer with the ring kind code, 3 for alarm, which is the same code
            // retrySet uses to pick setAlarm.
            ApmReporter.reportWithInt(ApmEvent.settingRing, 3);
        } catch (Exception e1) {
            // A SecurityException whose message names the WRITE_SETTINGS permission posts an app
            // event and does not retry, because rescanning the file cannot grant a missing
            // permission.
            if ((e1 instanceof SecurityException) && (e1.getMessage().indexOf(
                    "android.permission.WRITE_SETTINGS") > 0)) {
                EventHelper.postEvent(new EventData(34));
            } else {
                // If this call is itself the retry, the counter resets and an alarm error is
                // reported. Otherwise the counter is raised and the whole set is attempted once
                // more.
                if (retryCount >= 1) {
                    retryCount = 0;
                    StatisticsUtil.onEvent(context, "setRingError_alert");
                    ApmReporter.reportCustomWithCode(ApmEvent.settingRing, "00", 3, "0", true);
                } else {
                    retryCount++;
                    retrySet(context, ringtone, 3);
                }
            }
            success = false;
        } catch (Error err) {
            if (retryCount >= 1) {
                retryCount = 0;
                StatisticsUtil.onEvent(context, "setRingError_alert");
                ApmReporter.reportCustomWithCode(ApmEvent.settingRing, "00", 3, "0", true);
            } else {
                retryCount++;
                retrySet(context, ringtone, 3);
            }
            success = false;
        }
        return success;
    }

    /**
     * Writes the file's audio row flagged as an alarm and makes it the system alarm default.
     */
    private static void setAlarmDefault(Context context, String filePath, String name) {
        File file = new File(filePath);
        ContentValues value = new ContentValues();

        value.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        value.put(MediaStore.MediaColumns.TITLE, name);
        value.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        value.put(MediaStore.Audio.Media.IS_ALARM, true);

        // Picks the internal or external audio table that matches the file's location, so the
        // lookup, update and insert below all work on the same table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Logger.logDebugTagged("", "setAlarm Uri uri = MediaStore.Audio.Media.getContentUriForPath,uri=" + uri.toString());
        // An id of 0 or less means no row exists for this path yet, and a new one is inserted.
        long id = RingtoneDao.getMediaIdByPath(context, uri, file.getAbsolutePath());
        Logger.logDebugTagged("", "setAlarm long id = DBOperation.getSysIdAlbumIdByPath,id=" + id);
        Uri newUri = null;
        // An existing row is updated in place and its Uri is built from the table Uri plus the id.
        // This keeps a single row per path instead of adding a duplicate on each call.
        if (id > 0) {
            newUri = ContentUris.withAppendedId(uri, id);
            Logger.logDebugTagged("", "setAlarm newUri = ContentUris.withAppendedId,newUri=" + newUri);
            context.getContentResolver().update(uri, value, MediaStore.Audio.Media._ID + "=?", new String[] {String.valueOf(id)});
            Logger.logDebugTagged("", "setAlarm context.getContentResolver().update");
        } else {
            newUri = context.getContentResolver().insert(uri, value);
            Logger.logDebugTagged("", "setAlarm newUri = context.getContentResolver().insert,newUri=" + newUri);
        }
        // The app helper runs before the platform call, and both receive the same row Uri.
        AlarmRingtoneHelper.setSystemAlarmRingtone(context, newUri, file.getAbsolutePath());
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
        Logger.logDebugTagged("", "setAlarm RingtoneManager.setActualDefaultRingtoneUri ok");
    }

    /**
     * 设置默认的通知铃声
     */
    public static synchronized boolean setNotification(final Context context, final Ringtone ringtone) {
        // Returns false when setting the notification sound threw, including the first failure
        // that triggered a retry.
        return doSetNotification(context, ringtone);
    }

    /**
     * Same flow as doSetAlarm, with kind code 4 and the setRingError_notification error event.
     */
    private static boolean doSetNotification(Context context, Ringtone ringtone) {
        boolean success = true;
        ApmTracker.getInstance().start(ApmEvent.settingRing, -2L);
        try {
            setNotificationDefault(context, ringtone.getFilePath(), ringtone.getSong());

            if (ringtone.isFromPush()) {
                if (ringtone.isPack()) {
                    StatisticsUtil.onEvent(context, "pack_set_success_from_push");
                } else {
                    StatisticsUtil.onEvent(context, "msg_set_success_count_from_push");
                }
            } else {
                if (ringtone.getBannerFromTitle() != null) {
                    StatisticsUtil.onEventWithValue(context, "banner_set_success_count", ringtone.getBannerFromTitle());
                }
            }
            StatisticReporter.reportEvent(context, 7);
            StatisticReporter.reportRingtoneSet(context, ringtone.getId(), "", ringtone);
            if (!TextUtils.isEmpty(ringtone.uMeng_setting_id) && !TextUtils.isEmpty(ringtone.uMeng_setting_name)) {
                StatisticsUtil.onEventWithValue(context, ringtone.uMeng_setting_id, ringtone.uMeng_setting_name);
            } else {
                if (!TextUtils.isEmpty(ringtone.uMeng_setting_id)) {
                    StatisticsUtil.onEventWithValue(context, ringtone.uMeng_setting_id, "");
                }
            }
            if ((!(ringtone.getSubtype() > 0) || !(ringtone.getType() == 0)) && !(1 == ringtone.getIsMake())) {
                if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {
                    StatisticsUtil.onEvent(context, "V420_setring_color_success");
                } else {
                    if ("1".equals(ringtone.getIs_kugou())) {
                        StatisticsUtil.onEvent(context, "V420_setring_song_success");
                    } else {
                        if (ringtone.getType() == 0 && ringtone.getSubtype() == 0) {
                            StatisticsUtil.onEvent(context, "V420_setring_local_success");
                        }
                    }
                }
            } else {
                StatisticsUtil.onEventWithValue(context, "V420_setring_diy_success",
                        ringtone.category == 3 || ringtone.isMakeType == 3 ?
                                "" : ringtone.category == 4 || ringtone.isMakeType == 4 ?
                                "" :
                                ringtone.category == 2 || ringtone.isMakeType == 2 ?
                                        "" : "");
            }

            StatisticsUtil.onEventWithValue(context, "settingsuccess", "");

            EventReporter.getInstance().report(
                    new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_RINGTONE_CROP_PAGE_EVENT).setFromType("")
                            .setIntVar1(ringtone.getId())
                            .setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId)
                            .setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(ringtone.setFo)
                            .setFileSize(ringtone.fo)
                            .setReferrer(ringtone.r)
                            .setStyle(ringtone.sty)
                            .setSongName(ringtone.getSong())
                            .setStringVar3(ringtone.mEndTimePos)
                            .setStringVar2(ringtone.mStartTimePos)
                            .setIntVar1(ringtone.getRingId())
                            .setStringVar1(ringtone.getDiy_user_id() + ":")
                            .setFileSize(ringtone.fo));
            // Code 4 matches retrySet's dispatch to setNotification.
            ApmReporter.reportWithInt(ApmEvent.settingRing, 4);
        } catch (Exception e1) {
            // A permission failure posts the app event without retrying; other failures retry once
            // through retrySet with code 4.
            if ((e1 instanceof SecurityException) && (e1.getMessage().indexOf(
                    "android.permission.WRITE_SETTINGS") > 0)) {
                EventHelper.postEvent(new EventData(34));
            } else {
                if (retryCount >= 1) {
                    retryCount = 0;
                    StatisticsUtil.onEvent(context, "setRingError_notification");
                    ApmReporter.reportCustomWithCode(ApmEvent.settingRing, "00", 4, "0", true);
                } else {
                    retryCount++;
                    retrySet(context, ringtone, 4);
                }
            }
            success = false;
        } catch (Error err) {
            if (retryCount >= 1) {
                retryCount = 0;
                StatisticsUtil.onEvent(context, "setRingError_notification");
                ApmReporter.reportCustomWithCode(ApmEvent.settingRing, "00", 4, "0", true);
            } else {
                retryCount++;
                retrySet(context, ringtone, 4);
            }
            success = false;
        }
        return success;
    }

    /**
     * Unlike the alarm path, the row is flagged as ringtone, notification and alarm all at once
     * and is cleared as music.
     */
    private static void setNotificationDefault(Context context, String filePath, String name) {
        File file = new File(filePath);
        ContentValues value = new ContentValues();

        value.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        value.put(MediaStore.MediaColumns.TITLE, name);
        value.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        value.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        value.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        value.put(MediaStore.Audio.Media.IS_ALARM, true);
        value.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        Logger.logDebugTagged("", "setAlarm Uri uri = MediaStore.Audio.Media.getContentUriForPath,uri=" + uri.toString());
        long id = RingtoneDao.getMediaIdByPath(context, uri, file.getAbsolutePath());
        Logger.logDebugTagged("", "setAlarm long id = DBOperation.getSysIdAlbumIdByPath,id=" + id);
        Uri newUri = null;
        if (id > 0) {
            newUri = ContentUris.withAppendedId(uri, id);
            Logger.logDebugTagged("", "setAlarm newUri = ContentUris.withAppendedId,newUri=" + newUri);
            context.getContentResolver().update(uri, value, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
            Logger.logDebugTagged("", "setAlarm context.getContentResolver().update");
        } else {
            newUri = context.getContentResolver().insert(uri, value);
            Logger.logDebugTagged("", "setAlarm newUri = context.getContentResolver().insert,newUri=" + newUri);
        }
        // Only the brands listed in this condition also go through BrandRingtoneRegistrar. The
        // platform default below is set for every device.
        if (android.os.Build.BRAND.equalsIgnoreCase("") || android.os.Build.BRAND.equalsIgnoreCase("honor")||android.os.Build.BRAND.equalsIgnoreCase("meitu")||android.os.Build.BRAND.equalsIgnoreCase("samsung")) {
            BrandRingtoneRegistrar.register(context, newUri, file.getAbsolutePath());
        }
        // Sets the system notification default to the row found or inserted above.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
        Logger.logDebugTagged("", "setAlarm RingtoneManager.setActualDefaultRingtoneUri ok");
    }

    /**
     * 设置默认的电话铃声
     */
    public static synchronized boolean setCall(final Context context, final Ringtone ringtone) {
        // Returns false when setting the call ringtone threw, including the first failure that
        // triggered a retry.
        return doSetCall(context, ringtone);
    }

    /**
     * Same flow as doSetAlarm, with kind code 1 and the setRingError_call error event.
     */
    private static boolean doSetCall(Context context, Ringtone ringtone) {
        boolean success = true;
        ApmTracker.getInstance().start(ApmEvent.settingRing, -2L);
        try {
            setCallDefault(context, ringtone.getFilePath(), ringtone.getSong());

            if (ringtone.isFromPush()) {
                if (ringtone.isPack()) {
                    StatisticsUtil.onEvent(context, "pack_set_success_from_push");
                } else {
                    StatisticsUtil.onEvent(context, "msg_set_success_count_from_push");
                }
            } else {
                if (ringtone.getBannerFromTitle() != null) {
                    StatisticsUtil.onEventWithValue(context, "banner_set_success_count", ringtone.getBannerFromTitle());
                }
            }

            StatisticReporter.reportEvent(context, 4);
            StatisticReporter.reportRingtoneSet(context, ringtone.getId(), "", ringtone);
            if (!TextUtils.isEmpty(ringtone.uMeng_setting_id) && !TextUtils.isEmpty(ringtone.uMeng_setting_name)) {
                StatisticsUtil.onEventWithValue(context, ringtone.uMeng_setting_id, ringtone.uMeng_setting_name);
            } else {
                if (!TextUtils.isEmpty(ringtone.uMeng_setting_id)) {
                    StatisticsUtil.onEventWithValue(context, ringtone.uMeng_setting_id, "");
                }
            }
            if ((!(ringtone.getSubtype() > 0) || !(ringtone.getType() == 0)) && !(1 == ringtone.getIsMake())) {
                if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {
                    StatisticsUtil.onEvent(context, "V420_setring_color_success");
                } else {
                    if ("1".equals(ringtone.getIs_kugou())) {
                        StatisticsUtil.onEvent(context, "V420_setring_song_success");
                    } else {
                        if (ringtone.getType() == 0 && ringtone.getSubtype() == 0) {
                            StatisticsUtil.onEvent(context, "V420_setring_local_success");
                        }
                    }
                }
            } else {
                StatisticsUtil.onEventWithValue(context, "V420_setring_diy_success",
                ringtone.category == 3 || ringtone.isMakeType == 3 ?
                        "" : ringtone.category == 4 || ringtone.isMakeType == 4 ?
                        "" :
                        ringtone.category == 2 || ringtone.isMakeType == 2 ?
                                "" : "");
            }
            StatisticsUtil.onEventWithValue(context, "settingsuccess", "");

            EventReporter.getInstance().report(
                    new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_RINGTONE_CROP_PAGE_EVENT).setFromType("")
                            .setIntVar1(ringtone.getId())
                            .setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId)
                            .setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(ringtone.setFo)
                            .setFileSize(ringtone.fo)
                            .setReferrer(ringtone.r)
                            .setStyle(ringtone.sty)
                            .setSongName(ringtone.getSong())
                            .setStringVar3(ringtone.mEndTimePos)
                            .setStringVar2(ringtone.mStartTimePos)
                            .setIntVar1(ringtone.getRingId())
                            .setStringVar1(ringtone.getDiy_user_id() + ":")
                            .setFileSize(ringtone.fo));
            // Code 1 matches retrySet's dispatch to setCall.
            ApmReporter.reportWithInt(ApmEvent.settingRing, 1);
        } catch (Exception e1) {
            if ((e1 instanceof SecurityException) && (e1.getMessage().indexOf(
                    "android.permission.WRITE_SETTINGS") > 0)) {
                EventHelper.postEvent(new EventData(34));
            } else {
                if (retryCount >= 1) {
                    retryCount = 0;
                    StatisticsUtil.onEvent(context, "setRingError_call");
                    ApmReporter.reportCustomWithCode(ApmEvent.settingRing, "00", 1, "0", true);
                } else {
                    retryCount++;
                    retrySet(context, ringtone, 1);
                }
            }
            success = false;
        } catch (Error err) {
            if (retryCount >= 1) {
                retryCount = 0;
                StatisticsUtil.onEvent(context, "setRingError_call");
                ApmReporter.reportCustomWithCode(ApmEvent.settingRing, "00", 1, "0", true);
            } else {
                retryCount++;
                retrySet(context, ringtone, 1);
            }
            success = false;
        }
        return success;
    }

    /**
     * The declared exception, together with any runtime failure from the resolver, reaches the
     * catch blocks in doSetCall.
     */
    private static void setCallDefault(Context context, String filePath, String name) throws Exception {
        File file = new File(filePath);
        ContentValues value = new ContentValues();

        value.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        value.put(MediaStore.MediaColumns.TITLE, name);
        value.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        value.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        // The call path flags the row as both ringtone and music, while the notification and
        // message paths clear the music flag.
        value.put(MediaStore.Audio.Media.IS_MUSIC, true);


        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Logger.logDebugTagged("", "setCall Uri uri = MediaStore.Audio.Media.getContentUriForPath,uri=" + uri.toString());
        long id = RingtoneDao.getMediaIdByPath(context, uri, file.getAbsolutePath());
        Logger.logDebugTagged("", "setCall long id = DBOperation.getSysIdAlbumIdByPath,id=" + id);
        Uri newUri = null;
        if (id > 0) {
            newUri = ContentUris.withAppendedId(uri, id);
            Logger.logDebugTagged("", "setCall newUri = ContentUris.withAppendedId,newUri=" + newUri);
            context.getContentResolver().update(uri, value, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
            Logger.logDebugTagged("", "setCall context.getContentResolver().update");
        } else {
            newUri = context.getContentResolver().insert(uri, value);
            Logger.logDebugTagged("", "setCall newUri = context.getContentResolver().insert,newUri=" + newUri);
        }
        // The per-SIM setting through RingtoneSimUtil is applied before the platform-wide call
        // ringtone default.
        RingtoneSimUtil.setDualSimRingtone(context, newUri, file.getAbsolutePath());
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        Logger.logDebugTagged("", "setCall RingtoneManager.setActualDefaultRingtoneUri ok");

    }

    /**
     * Returns a content Uri for the ringtone's file without changing any system default. It reuses
     * an existing audio row or inserts one flagged only as a ringtone, and then applies those
     * flags to every row with that path.
     */
    public static Uri getRingtoneUri(Context context, Ringtone ringtone) {
        ContentValues value = new ContentValues();
        value.put(MediaStore.MediaColumns.DATA, ringtone.getFilePath());
        value.put(MediaStore.MediaColumns.TITLE, ringtone.getSong());
        value.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        value.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        value.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        value.put(MediaStore.Audio.Media.IS_ALARM, false);
        value.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtone.getFilePath());
        Cursor cursor = null;
        long id = 0L;
        Uri newUri = null;
        try {
            // Matches rows by the DATA path column, not by id. A failed query leaves the cursor
            // null.
            cursor = context.getContentResolver().query(uri, null, MediaStore.Audio.Media.DATA + "=?",
                    new String[]{ringtone.getFilePath()}, null);
        } catch (Exception e1) {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // Without a cursor nothing is inserted and null is returned
            if (cursor != null) {
                // Walks every matching row and keeps the id of the last one. For example, rows
                // with ids 12 and 40 give a Uri ending in 40.
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    while (cursor.getPosition() != cursor.getCount()) {
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        cursor.moveToNext();

                    }
                    newUri = ContentUris.withAppendedId(
                            uri,
                            id);
                } else {
                    // An empty result inserts a new row, and insert's return value, which may be
                    // null, becomes the result.
                    newUri = context.getContentResolver().insert(uri, value);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Runs even when no Uri was obtained, and any failure here is ignored so the method
            // still returns.
            context.getContentResolver().update(uri, value, MediaStore.Audio.Media.DATA + "=?",
                    new String[]{ringtone.getFilePath()});
        } catch (Exception e) {

        }

        // Null when the query failed or when an exception occurred before a Uri was built.
        return newUri;
    }

    /**
     * 设置默认的短信铃声
     */
    public static synchronized boolean setMessage(final Context context, final Ringtone ringtone) {
        // Returns false when setting the message sound threw, including the first failure that
        // triggered a retry.
        return doSetMessage(context, ringtone);
    }

    /**
     * Same flow as the other workers, with kind code 2, but the settingsuccess event and push
     * counters are sent before the type classification and the reportEvent counter.
     */
    private static boolean doSetMessage(Context context, Ringtone ringtone) {
        boolean success = true;
        ApmTracker.getInstance().start(ApmEvent.settingRing, -2L);
        try {
            setMessageDefault(context, ringtone.getFilePath(), ringtone.getSong());

            if (!TextUtils.isEmpty(ringtone.uMeng_setting_id) && !TextUtils.isEmpty(ringtone.uMeng_setting_name)) {
                StatisticsUtil.onEventWithValue(context, ringtone.uMeng_setting_id, ringtone.uMeng_setting_name);
            } else {
                if (!TextUtils.isEmpty(ringtone.uMeng_setting_id)) {
                    StatisticsUtil.onEventWithValue(context, ringtone.uMeng_setting_id, "");
                }
            }

            // Sent only after setMessageDefault returned without throwing.
            StatisticsUtil.onEventWithValue(context, "settingsuccess", "");

            if (ringtone.isFromPush()) {
                if (ringtone.isPack()) {
                    StatisticsUtil.onEvent(context, "pack_set_success_from_push");
                } else {
                    StatisticsUtil.onEvent(context, "msg_set_success_count_from_push");
                }
            } else {
                if (ringtone.getBannerFromTitle() != null) {
                    StatisticsUtil.onEventWithValue(context, "banner_set_success_count", ringtone.getBannerFromTitle());
                }
            }

            //V4.2.0埋点   设置成功
            if ((!(ringtone.getSubtype() > 0) || !(ringtone.getType() == 0)) && !(1 == ringtone.getIsMake())) {
                //非自制铃声设置
                if (ringtone.getType() == 1 || ringtone.getType() == 2 || ringtone.getType() == 3) {
                    StatisticsUtil.onEvent(context, "V420_setring_color_success");
                } else {
                    if ("1".equals(ringtone.getIs_kugou())) {
                        StatisticsUtil.onEvent(context, "V420_setring_song_success");
                    } else {
                        if (ringtone.getType() == 0 && ringtone.getSubtype() == 0) {
                            StatisticsUtil.onEvent(context, "V420_setring_local_success");
                        }
                    }
                }
            } else {
                //自制铃声设置
                StatisticsUtil.onEventWithValue(context, "V420_setring_diy_success", ringtone.category == 3 || ringtone.isMakeType == 3 ? "" : ringtone.category == 4 || ringtone.isMakeType == 4 ? "" : ringtone.category == 2 || ringtone.isMakeType == 2 ? "" : "");
            }
            //短信设置计数
            StatisticReporter.reportEvent(context, 6);
            // Reports the ringtone id together with the whole ringtone object.
            StatisticReporter.reportRingtoneSet(context, ringtone.getId(), "", ringtone);
            EventReporter.getInstance().report(
                    new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_RINGTONE_CROP_PAGE_EVENT).setFromType("")
                            .setIntVar1(ringtone.getId())
                            .setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId)
                            .setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(ringtone.setFo)
                            .setFileSize(ringtone.fo)
                            .setReferrer(ringtone.r)
                            .setStyle(ringtone.sty)
                            .setSongName(ringtone.getSong())
                            .setStringVar3(ringtone.mEndTimePos)
                            .setStringVar2(ringtone.mStartTimePos)
                            .setIntVar1(ringtone.getRingId())
                            .setStringVar1(ringtone.getDiy_user_id() + ":")
                            .setFileSize(ringtone.fo));
            // Code 2 matches retrySet's dispatch to setMessage.
            ApmReporter.reportWithInt(ApmEvent.settingRing, 2);
        } catch (Exception e1) {
            if ((e1 instanceof SecurityException) && (e1.getMessage().indexOf("android.permission.WRITE_SETTINGS") > 0)) {
                EventHelper.postEvent(new EventData(34));
            } else {
                if (retryCount >= 1) {
                    retryCount = 0;
                    StatisticsUtil.onEvent(context, "setRingError_message");
                    ApmReporter.reportCustomWithCode(ApmEvent.settingRing, "00", 2, "0", true);
                } else {
                    retryCount++;
                    retrySet(context, ringtone, 2);
                }
            }
            success = false;
        } catch (Error err) {
            if (retryCount >= 1) {
                retryCount = 0;
                StatisticsUtil.onEvent(context, "setRingError_message");
                ApmReporter.reportCustomWithCode(ApmEvent.settingRing, "00", 2, "0", true);
            } else {
                retryCount++;
                retrySet(context, ringtone, 2);
            }
            success = false;
        }
        return success;
    }

    /**
     * Writes the row with size and artist filled in, flags it for ringtone, notification and
     * alarm, and passes it to SystemRingtoneHelper. This path does no debug logging.
     */
    private static void setMessageDefault(Context context, String filePath, String name) {
        File file = new File(filePath);
        ContentValues value = new ContentValues();

        // For a missing file this also creates an empty one, so the row below points at an
        // existing path with size 0.
        long size = getFileSize(file);

        value.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        value.put(MediaStore.MediaColumns.TITLE, name);
        value.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        value.put(MediaStore.MediaColumns.SIZE, size);
        // The song name is stored as both title and artist.
        value.put(MediaStore.Audio.Media.ARTIST, name);

        value.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        value.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        value.put(MediaStore.Audio.Media.IS_ALARM, true);
        value.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        long id = RingtoneDao.getMediaIdByPath(context, uri, file.getAbsolutePath());
        Uri newUri = null;
        if (id > 0) {
            newUri = ContentUris.withAppendedId(uri, id);
            context.getContentResolver().update(uri, value, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
        } else {
            newUri = context.getContentResolver().insert(uri, value);
        }
        // The message sound is set through the app helper. No RingtoneManager type for SMS is used
        // here.
        SystemRingtoneHelper.setSystemSmsRingtone(context, newUri, file.getAbsolutePath());

        // On the brands listed in this condition, the same row also becomes the system
        // notification default.
        if (android.os.Build.BRAND.equalsIgnoreCase("") || android.os.Build.BRAND.equalsIgnoreCase("honor") || android.os.Build.BRAND.equalsIgnoreCase("samsung")) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
        }
    }

    /**
     * Returns the file's byte count, or 0 when reading fails or the file did not exist.
     */
    private static long getFileSize(File file) {

        long fileSize = 0;
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                // For a freshly opened regular file, available reports the bytes left from offset
                // zero, so a 3,145,728-byte file yields 3,145,728.
                fileSize = fis.available();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // Creates an empty file at the path, and the size stays 0.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.logErrorTagged("获取文件大小", "");
        }

        return fileSize;
    }

    /**
     * ringType uses the same codes as the workers: 1 is call, 2 is message, 3 is alarm and 4 is
     * notification. Any other value rescans and waits but sets nothing.
     */
    private static void retrySet(Context context, Ringtone ringtone,
                                 int ringType) {
        try {
            // From KITKAT on, only the ringtone file is scanned into the MediaStore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(KGRingApplication.getContext(),
                        new String[] {ringtone.getFilePath()}, null, null);

            } else {
                // Before KITKAT, a media-mounted broadcast for the external storage root asks for
                // a rescan of that storage.
                KGRingApplication.getMyApplication().getApplication()
                        .sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://"
                                        + Environment
                                        .getExternalStorageDirectory()
                                        .getAbsolutePath())));
            }

            // Blocks the calling thread for two seconds so the scan can finish, while the class
            // lock taken by the calling setter stays held.
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calls the public synchronized setter, so the retry runs the full flow, statistics
        // included, and sees the raised retryCount.
        if (ringType == 1) {
            setCall(context, ringtone);
        } else if (ringType == 2) {
            setMessage(context, ringtone);
        } else if (ringType == 3) {
            setAlarm(context, ringtone);
        } else if (ringType == 4) {
            setNotification(context, ringtone);
        }
    }
}
