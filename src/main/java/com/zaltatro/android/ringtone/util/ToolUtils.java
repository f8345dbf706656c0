/*
 * Static helpers used across the app, grouped by the section markers: toasts, network checks,
 * pixel sizes, text formatting and validation, phone and carrier lookups, preferences, files and
 * serialized objects, media metadata, device videos, contacts, system state, the default dialer
 * role, and JSON files read from a shared folder. Many helpers catch their own exceptions and
 * return a neutral value such as null, 0, false or "" instead of throwing. Many public methods are
 * aliases that forward to one implementation, so a change there reaches every alias.
 */
package com.zaltatro.android.ringtone.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.repository.ContactRepository;
import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.model.AppNavTransData;
import com.zaltatro.android.ringtone.model.ContactEntity;
import com.zaltatro.android.ringtone.model.GlobalAppTransData;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The app's small helpers: toasts, network, sizes, files, phone numbers, contacts and media.
 */
public class ToolUtils {

    /**
     * Preferences file read for the call-video delay factor.
     */
    private static final String PREFS_NAME = "ringtonePref";
    /** The partner app hands its data over through these files in the app's folder. */
    private static final String TRANS_DIR = StoragePaths.cacheDir + "trans/";

    // ========== Toast ==========

    public static void showToast(Context context, CharSequence text) {
        // A short toast unless the caller asks otherwise.
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        // A null context or an empty or null text is silently ignored, so callers may pass text
        // that could be empty.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Only LENGTH_LONG picks the long toast; any other value, including custom durations,
        // gives a short one.
        if (duration == Toast.LENGTH_LONG) {
            // The application context is passed so the toast doesn't hold on to an activity.
            ToastUtil.showLongToast(context.getApplicationContext(), text.toString());
        } else {
            ToastUtil.showShortToast(context.getApplicationContext(), text.toString());
        }
    }

    public static void showToastWithDuration(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    // ========== Network ==========

    public static boolean isNetworkAvailable(Context context) {
        // Guards a null context before asking NetworkUtils; the aliases below add nothing.
        return context != null && NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    // ========== Screen ==========

    public static int dip2px(Context context, float dp) {
        // Same rounding as the other dp helpers: 15 dp at density 3 gives 45 + 0.5, cut to 45.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    /** The width a line of text may take: the screen less its side margins. */
    public static int getLimitWidth(Context context) {
        // Takes 30 dp off in all: 1080 px at density 3 leaves 1080 - 90 = 990.
        return getScreenWidth(context) - dip2px(context, 30);
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // The default display fills the new DisplayMetrics; otherwise the resources' own
            // instance replaces it.
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return dm;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap instead of being redrawn.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so the max with 1 keeps createBitmap from
        // failing and gives a 1x1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    // ========== Text ==========

    public static boolean isBlank(String s) {
        // Whitespace-only text counts as blank, unlike TextUtils.isEmpty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNumeric(String s) {
        // ASCII digits only; signs, decimal points and empty text fail.
        return !TextUtils.isEmpty(s) && Pattern.matches("[0-9]+", s);
    }

    /** The keyword shown in the highlight colour inside the text. */
    public static CharSequence highlightKeyword(String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            // Both texts are lower-cased with the default locale so the match ignores case.
            String lower = text.toLowerCase(Locale.getDefault());
            String key = keyword.toLowerCase(Locale.getDefault());
            int from = lower.indexOf(key);
            while (from >= 0) {
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5B8A")), from, from + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so overlaps aren't marked: "aaa" with
                // keyword "aa" highlights only the first two.
                from = lower.indexOf(key, from + key.length());
            }
        }
        return span;
    }

    /** "回复name：content" when the comment answers someone, else the content. */
    public static String formatContentWithName(String content, String name) {
        if (content == null) {
            content = "";
        }
        // The literal text "null" is treated as no name too.
        if (TextUtils.isEmpty(name) || "null".equals(name)) {
            return content;
        }
        return "回复" + name + "：" + content;
    }

    public static String buildContentWithName(String content, String name) {
        return formatContentWithName(content, name);
    }

    public static String formatCommentContent(String content, String name) {
        return formatContentWithName(content, name);
    }

    /** The reply with the answered name in the highlight colour. */
    public static CharSequence buildContentSpan(String content, String name) {
        String text = formatContentWithName(content, name);
        if (TextUtils.isEmpty(name) || "null".equals(name)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Offset 2 skips the two-character prefix 回复, so the span covers just the name: for "Li"
        // it spans 2 to 4.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#5B8AFF")), 2, 2 + name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** "title《ring name》", or the title alone. */
    public static String formatRingTitle(String title, String ringName) {
        if (title == null) {
            title = "";
        }
        if (TextUtils.isEmpty(ringName) || "null".equals(ringName)) {
            return title;
        }
        return title + "《" + ringName + "》";
    }

    public static String formatText(String title, String extra) {
        return formatRingTitle(title, extra);
    }

    /** The singer, or the given fallback (or "未知歌手") when there is none. */
    public static String formatSinger(String singer, String fallback) {
        // Empty text, the text "null" and the media store placeholder "<unknown>" all fall back.
        if (TextUtils.isEmpty(singer) || "null".equals(singer) || "<unknown>".equals(singer)) {
            return TextUtils.isEmpty(fallback) ? "未知歌手" : fallback;
        }
        return singer;
    }

    public static String formatSize(long size) {
        // Every unit above bytes gets two decimals: 1536 gives "1.50K" and 5242880 gives "5.00M".
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "M";
        }
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "G";
    }

    /** An absolute image address as given; a bare path is put under the image host. */
    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return "";
        }
        return url;
    }

    /** A song name that is not a real song (empty, recordings, system sounds). */
    public static boolean isInvalidName(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        // Only prefixes are checked, after lower-casing: "Recording 3" and ".hidden" are rejected,
        // "my record" is kept.
        String n = name.toLowerCase(Locale.getDefault());
        return n.startsWith("record") || n.startsWith("录音") || n.startsWith("voice") || n.startsWith(".");
    }

    public static boolean isFilteredName(String name) {
        return isInvalidName(name);
    }

    // ========== Phone numbers ==========

    public static boolean isPhoneNumber(String s) {
        // Eleven digits, a leading 1 and a second digit from 3 to 9; no country code or
        // separators.
        return s != null && Pattern.matches("^1[3-9]\\d{9}$", s);
    }

    public static boolean isMobileNumber(String s) {
        return isPhoneNumber(s);
    }

    public static boolean isValidPhone(String s) {
        return isPhoneNumber(s);
    }

    /** China Mobile number segments. */
    public static boolean isMobilePhone(String s) {
        // Each carrier pattern fixes the first three or four digits and needs the rest to be
        // digits, eleven in all.
        return s != null && Pattern.matches("^1(3[4-9]|4[7]|5[0-27-9]|7[28]|8[2-478]|9[58])\\d{8}$", s);
    }

    /** China Unicom number segments. */
    public static boolean isUnicomPhone(String s) {
        return s != null && Pattern.matches("^1(3[0-2]|4[5]|5[56]|6[67]|7[156]|8[56]|96)\\d{8}$", s);
    }

    /** China Telecom number segments. */
    public static boolean isTelecomPhone(String s) {
        return s != null && Pattern.matches("^1(33|49|53|7[37]|8[019]|9[0139])\\d{8}$", s);
    }

    public static boolean isChinaMobile(String simType) {
        // The same three-letter SIM type codes that getPhoneNumber compares against.
        return "cmm".equals(simType);
    }

    public static boolean isChinaTelecom(String simType) {
        return "ctm".equals(simType);
    }

    public static boolean isChinaUnicom(String simType) {
        return "unc".equals(simType);
    }

    public static boolean isEmail(String s) {
        return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
    }

    public static boolean isValidEmail(String s) {
        return isEmail(s);
    }

    /** An 18-digit id card number with its check digit. */
    public static boolean isValidIdCard(String s) {
        if (s == null || !Pattern.matches("^\\d{17}[0-9Xx]$", s)) {
            return false;
        }
        // The weighted sum of the first 17 digits modulo 11 indexes the check characters: a
        // remainder of 2 requires 'X', 0 requires '1'.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] c = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        // A lower-case x passes because the last character is upper-cased before the comparison.
        return Character.toUpperCase(s.charAt(17)) == c[sum % 11];
    }

    /** The signed-in user's phone number (encoded), "" for a guest. */
    public static String getUserPhone(Context context) {
        try {
            KGRingApplication app = KGRingApplication.getMyApplication();
            // A guest, missing user data or a missing phone all give ""; so does any exception,
            // after it is printed.
            if (app != null && !app.isGuest() && app.getUserData() != null && app.getUserData().phone != null) {
                return app.getUserData().phone;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The phone number of the SIM in use (encoded): the one saved for its carrier, else the user's. */
    public static String getPhoneNumber(Context context) {
        // The SIM type picks which carrier's saved number is used; anything but "ctm" or "unc",
        // null included, reads the third slot.
        String sim = ImsiUtils.getSimSetting(context);
        String phone;
        if ("ctm".equals(sim)) {
            phone = RingtonePrefs.getCtmPhoneNum(context);
        } else if ("unc".equals(sim)) {
            phone = RingtonePrefs.getUncPhoneNum(context);
        } else {
            phone = RingtonePrefs.getCmmPhoneNum(context);
        }
        // An empty saved number falls back to the signed-in user's phone.
        return TextUtils.isEmpty(phone) ? getUserPhone(context) : phone;
    }

    public static String getOperatorPhone(Context context) {
        return getPhoneNumber(context);
    }

    public static String getCrbtPhone(Context context) {
        return getPhoneNumber(context);
    }

    public static String getSavedPhone(Context context) {
        return getPhoneNumber(context);
    }

    @SuppressWarnings("MissingPermission")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws without the phone-state permission; the catch sends that case to
            // the ANDROID_ID fallback.
            String id = tm != null ? tm.getDeviceId() : null;
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (Exception e) {
            // no permission
        }
        // ANDROID_ID is also used when the device id is null or empty.
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getChannel(Context context) {
        return KGRingApplication.getMyApplication().getChannelID();
    }

    /** Remark of a recharge order: the app, its version and the device. */
    public static String getOrderRemark(Context context) {
        return "android/" + KGRingApplication.getMyApplication().getVersionName() + "/" + Build.MODEL;
    }

    // ========== Preferences ==========

    public static int getUpdateFlag(String prefsName, Context context, String key, int def) {
        // Reads an int from any named preferences file, giving def when the key is absent.
        return context.getSharedPreferences(prefsName, 0).getInt(key, def);
    }

    public static void saveUpdateFlag(String prefsName, Context context, String key, int value) {
        context.getSharedPreferences(prefsName, 0).edit().putInt(key, value).apply();
    }

    /** Delay (in 100 ms steps) before the call video shows over the incoming call screen. */
    public static int getRingDelayFactor(Context context) {
        // A factor of 1, i.e. 100 ms, when nothing is stored.
        return context.getSharedPreferences(PREFS_NAME, 0).getInt("ring_delay_factor", 1);
    }

    /**
     * Keeps the live wallpaper's video where the wallpaper service and the settings read it, and
     * tells a running wallpaper to switch to it.
     */
    public static void saveLiveWallpaperPath(Context context, String path) {
        // The path is stored before the broadcast, so a receiver that reads the preference already
        // sees the new value.
        RingtoneGlobalPreferences.getInstance().putString(PrefKeys.liveWallpaperPathKey, path);
        context.sendBroadcast(new Intent("ring_change_live_wallpaper").putExtra("ring_live_wallpaper_path", path));
    }

    // ========== Files ==========

    public static boolean hasSdCard() {
        // Only fully mounted external storage counts; read-only or absent storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdcard() {
        return hasSdCard();
    }

    public static void makeDirs(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Missing parents are created too; an existing directory is left as it is.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void prepareDirectory(Context context, String path) {
        makeDirs(context, path);
    }

    public static void prepareDir(Context context, String path) {
        makeDirs(context, path);
    }

    public static String readFile(String path) {
        File file = new File(path);
        // A missing file gives null, as does any read error; an existing empty file gives "".
        if (!file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with \n and no final newline, so CRLF endings and a trailing
                // newline are not kept.
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closed whether or not reading failed; a close error is ignored.
            closeQuietly(reader);
        }
        return sb.toString();
    }

    public static String readFileToString(String path) {
        return readFile(path);
    }

    public static boolean writeFile(String path, String content) {
        // A null path or content returns false without touching the disk.
        if (path == null || content == null) {
            return false;
        }
        OutputStreamWriter writer = null;
        try {
            File file = new File(path);
            // Missing parent folders are made first so writing into a new folder works.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // FileOutputStream truncates, so the file ends up holding only the new content.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    public static boolean saveToFile(String path, String content) {
        return writeFile(path, content);
    }

    public static boolean writeStringToFile(String path, String content) {
        return writeFile(path, content);
    }

    /** Saves the object into the app's files under the name. */
    public static void saveObject(Context context, String fileName, Serializable object) {
        ObjectOutputStream out = null;
        try {
            // A null object removes the stored file instead of writing one, so readObject then
            // returns null.
            if (object == null) {
                context.deleteFile(fileName);
                return;
            }
            // Goes into the app's private files directory, replacing any earlier file; everything
            // the object references must be Serializable or writeObject throws and the error is
            // only printed.
            out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    public static Object readObject(Context context, String fileName) {
        ObjectInputStream in = null;
        try {
            // A missing file gives null without logging; an unreadable or changed class stream
            // gives null through the catch.
            if (!context.getFileStreamPath(fileName).exists()) {
                return null;
            }
            in = new ObjectInputStream(context.openFileInput(fileName));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static long calculateSize(File file) {
        // Sums file lengths recursively; a directory adds nothing itself, and one that can't be
        // listed counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += calculateSize(child);
            }
        }
        return size;
    }

    /** The extension of a path without the dot, lower case ("" when it has none). */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last path segment is looked at, so a dot in a folder name doesn't count:
        // "a.b/c" gives "".
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A trailing dot gives ""; "song.MP3" gives "mp3".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getFileType(String path) {
        return getExtension(path);
    }

    /** The real type of an audio file read from its first bytes, else its extension. */
    public static String getRealExtension(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // Twelve bytes cover the furthest signature tested (the ftyp box at bytes 4 to 7);
            // each test checks n so a short file can't match on stale zeros.
            byte[] h = new byte[12];
            int n = in.read(h);
            if (n >= 3 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
                return "mp3";
            }
            // An MPEG frame sync without an ID3 tag: layer bits 00 mark an ADTS AAC stream, any
            // other layer is taken as mp3.
            if (n >= 2 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xE0) == 0xE0) {
                return ((h[1] & 0x06) == 0) ? "aac" : "mp3";
            }
            // Any file with an ftyp box is reported as m4a, whatever else the container holds.
            if (n >= 12 && h[4] == 'f' && h[5] == 't' && h[6] == 'y' && h[7] == 'p') {
                return "m4a";
            }
            if (n >= 4 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F') {
                return "wav";
            }
            if (n >= 4 && h[0] == 'f' && h[1] == 'L' && h[2] == 'a' && h[3] == 'C') {
                return "flac";
            }
            if (n >= 4 && h[0] == 'O' && h[1] == 'g' && h[2] == 'g' && h[3] == 'S') {
                return "ogg";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        // Reached when no signature matched or the file couldn't be read.
        return getExtension(path);
    }

    public static void scanMediaFile(Context context, String path) {
        // Asks the media scanner to index the path in the background; no MIME type or callback is
        // passed.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ========== Database ==========

    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                // Names are compared ignoring case.
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also false when no column matches or the query throws.
        return false;
    }

    public static boolean columnExists(SQLiteDatabase db, String table, String column) {
        return hasColumn(db, table, column);
    }

    // ========== Media ==========

    /** The length of an audio or video file in milliseconds (0 when it can't be read). */
    public static int getMediaDuration(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Remote sources go through the overload that takes request headers; local paths use
            // the plain one.
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes as a string of milliseconds; a missing value gives 0, and a
            // non-numeric one is caught and gives 0 too.
            return d == null ? 0 : Integer.parseInt(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Released in every case; a release error is ignored so it can't replace the
                // result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static int getAudioDuration(String path) {
        return getMediaDuration(path);
    }

    public static int getAudioDurationMs(String path) {
        return getMediaDuration(path);
    }

    public static int getDuration(String path) {
        return getMediaDuration(path);
    }

    public static int getFileDuration(String path) {
        return getMediaDuration(path);
    }

    public static int getVideoDuration(String path) {
        return getMediaDuration(path);
    }

    /** The ringtone made from a cut: its file, title, saved name, length in seconds and type. */
    public static Ringtone createRingtone(String path, CharSequence title, String saveName, Double seconds, int type) {
        Ringtone ringtone = new Ringtone();
        // The saved name serves as the ringtone's id.
        ringtone.setId(saveName);
        ringtone.setSong(title == null ? "" : title.toString());
        ringtone.setFilePath(path);
        // The type comes from the path's extension, not from the file's bytes.
        ringtone.setExtName(getExtension(path));
        // Seconds are rounded to the nearest whole: 12.5 gives 13, null gives 0.
        ringtone.setDuration(seconds == null ? 0 : (int) Math.round(seconds));
        ringtone.setType(type);
        return ringtone;
    }

    /** The videos on the device, newest first. */
    public static List<VideoShow> getLocalVideos(Context context) {
        List<VideoShow> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION},
                    null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            // The projection order fixes the indexes 0 to 3 read below; rows arrive newest first
            // by date added.
            while (cursor != null && cursor.moveToNext()) {
                VideoShow video = new VideoShow();
                video.video_id = String.valueOf(cursor.getLong(0));
                video.url = cursor.getString(1);
                video.content = cursor.getString(2);
                // MediaStore durations are milliseconds; integer division turns 90500 into 90
                // seconds.
                video.duration = cursor.getInt(3) / 1000;
                list.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Shows the video as the live wallpaper: keeps its path and opens the system chooser. */
    public static void setVideoWallpaper(Context context, String path, String name) {
        // The path is saved first, so the wallpaper service finds the video once the user
        // confirms.
        saveLiveWallpaperPath(context, path);
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // Names the app's own wallpaper service so the chooser opens on it.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context.getPackageName(),
                            "com.zaltatro.android.ringtone.wallpaper.VideoLiveWallpaperService"));
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that isn't an activity requires NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to open the chooser, such as no handler for the action, is reported by a
            // toast.
            showToast(context, "设置动态壁纸失败");
        }
    }

    // ========== Download ==========

    /**
     * True when the ringtone may be downloaded now; else tells the page (message 1001: no
     * storage, 1002: no network) and returns false.
     */
    public static boolean checkCanDownload(Context context, Handler handler, Ringtone ringtone) {
        if (ringtone == null) {
            return false;
        }
        // Storage is checked before network, so with both missing only 1001 is sent.
        if (!hasSdCard()) {
            // A null handler still gives false, only without telling the page.
            if (handler != null) {
                handler.sendEmptyMessage(1001);
            }
            return false;
        }
        if (!isNetworkAvailable(context)) {
            if (handler != null) {
                handler.sendEmptyMessage(1002);
            }
            return false;
        }
        return true;
    }

    public static boolean checkAndDownload(Context context, Handler handler, Ringtone ringtone) {
        return checkCanDownload(context, handler, ringtone);
    }

    // ========== Contacts ==========

    /**
     * The call video for the number: the contact's own, else the video set for everyone under the
     * contact's name ("陌生号码" for a number outside the phone book); null when there is neither.
     */
    public static RingtoneContact findContact(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        RingtoneContact contact = new RingtoneContact();
        // The fallback entry carries the number and the stranger name until the phone book says
        // otherwise.
        contact.phone = number;
        contact.nickname = "陌生号码";
        Cursor cursor = null;
        try {
            // PhoneLookup matches numbers loosely rather than by exact text; the number is
            // URI-encoded because it becomes a path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A video stored for this contact in the app's database wins and is returned as
                // stored, without the shared video's fields.
                RingtoneContact own = ContactRepository.getInstance().getContact(String.valueOf(cursor.getLong(0)));
                if (own != null) {
                    return own;
                }
                // Otherwise the contact's id and name replace the stranger defaults, and the
                // shared video is filled in below.
                contact.contact_id = String.valueOf(cursor.getLong(0));
                contact.nickname = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A failed lookup also falls through to here, so the number still gets the shared video
        // under the stranger name.
        VideoShow video = VideoPathRepository.getInstance().getUsedVideo();
        if (video == null) {
            // With no shared video there is no call video at all for this number.
            return null;
        }
        contact.video_id = video.video_id;
        contact.video_name = video.content;
        contact.video_path = video.videoPath;
        contact.video_cover = video.cover_url;
        contact.video_author = video.white_nickname;
        // Author ids are copied only when the video has an account.
        if (video.account != null) {
            contact.video_author_id = video.account.getUser_id();
            contact.video_author_kugou_id = video.account.kugou_id;
        }
        return contact;
    }

    public static RingtoneContact getContactByNumber(Context context, String number) {
        return findContact(context, number);
    }

    public static List<ContactEntity> getContacts(Context context) {
        return queryContacts(context, false);
    }

    public static List<ContactEntity> getContactsWithCustomRingtone(Context context) {
        return queryContacts(context, true);
    }

    private static List<ContactEntity> queryContacts(Context context, boolean customOnly) {
        List<ContactEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // With customOnly, only contacts with a custom ringtone URI are listed.
            String selection = customOnly ? ContactsContract.Contacts.CUSTOM_RINGTONE + " IS NOT NULL" : null;
            Map<Long, String> numbers = new HashMap<>();
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // The first number seen for each contact is kept, so a contact with several
                // numbers shows one.
                if (!numbers.containsKey(cursor.getLong(0))) {
                    numbers.put(cursor.getLong(0), cursor.getString(1));
                }
            }
            // Closed here because the second query reuses the variable; the finally block closes
            // only the last cursor.
            if (cursor != null) {
                cursor.close();
            }
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.CUSTOM_RINGTONE},
                    selection, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                ContactEntity entity = new ContactEntity();
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                String ring = cursor.getString(2);
                entity.setContactID((int) id);
                entity.setContactName(name);
                // A contact without any number gets null.
                entity.setContactPhoneNumber(numbers.get(id));
                // A nameless contact gets "#" as its title, others the pinyin of the name.
                entity.setContactTitle(TextUtils.isEmpty(name) ? "#" : PinyinUtils.toPinyin(name));
                entity.setContactUri(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
                entity.setRingUri(ring);
                if (!TextUtils.isEmpty(ring)) {
                    // The title is looked up only for a non-empty ringtone URI.
                    entity.setRingName(getRingtoneTitle(context, ring));
                }
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static String getRingtoneTitle(Context context, String uri) {
        try {
            android.media.Ringtone r = android.media.RingtoneManager.getRingtone(context, Uri.parse(uri));
            // A URI that resolves to no ringtone, or throws, gives "".
            return r != null ? r.getTitle(context) : "";
        } catch (Exception e) {
            return "";
        }
    }

    // ========== System ==========

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Only the first 200 running services are checked.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Matches on the fully qualified class name; the package is not compared.
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Finds the process named after the package; any importance but foreground,
                // visible included, counts as background.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No matching process, or a null list, is treated as background.
        return true;
    }

    public static boolean isWeiboInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package isn't installed.
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void wakeUpScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Only a non-interactive (screen off) device is woken, and the wake lock drops by itself
        // after 3000 ms.
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ringtone:call_show");
            lock.acquire(3000);
        }
    }

    public static void unlockScreen(Activity activity) {
        // Lets the activity show over the lock screen, dismiss a non-secure keyguard and turn the
        // screen on.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /** Lets go of the activity's window in the input method (it keeps the last focused view). */
    public static void release(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getWindow() != null) {
            // Hides the soft keyboard for this window using the decor view's token; flag 0 hides
            // it however it was opened.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void cleanUp(Activity activity) {
        release(activity);
    }

    // ========== Default dialer ==========

    public static boolean isCallPageSupported(Context context) {
        // Call pages need API 23; the context is not consulted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isDefaultDialer(Context context) {
        TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // True only when the system's default dialer package is this app.
        return tm != null && context.getPackageName().equals(tm.getDefaultDialerPackage());
    }

    public static void setDefaultDialer(Activity activity, int requestCode) {
        Intent intent;
        // From Android Q the dialer role is requested through RoleManager; earlier releases use
        // the telecom change-dialer intent naming this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager rm = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
            intent = rm.createRequestRoleIntent(RoleManager.ROLE_DIALER);
        } else {
            intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.getPackageName());
        }
        try {
            // The answer comes back through the activity's onActivityResult with requestCode; a
            // missing handler is only printed.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the system's default-apps settings, where the user gives the dialer role back. */
    public static void cancelDefaultDialer(Activity activity, int requestCode) {
        try {
            // Comes back with requestCode like the request above; a device without this settings
            // screen only prints the error.
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========== Data handed over by the partner app ==========

    public static GlobalAppTransData getGlobalAppTransData() {
        // Each reader parses one fixed file name in TRANS_DIR into its class, or returns null.
        return readTrans("global.json", GlobalAppTransData.class);
    }

    public static AppNavTransData getAppNavTransData() {
        return readTrans("nav.json", AppNavTransData.class);
    }

    public static VideoShow getVideoShow() {
        return readTrans("video.json", VideoShow.class);
    }

    private static <T> T readTrans(String name, Class<T> cls) {
        // A missing, unreadable or empty file gives null, and malformed JSON is caught below and
        // gives null too, so callers must handle null.
        String json = readFile(TRANS_DIR + name);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
