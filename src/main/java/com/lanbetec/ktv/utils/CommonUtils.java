/*
 * Static helpers for device identity, install channel, dp-to-pixel conversion, soft keyboard
 * control, generic type lookup, phone contacts and string checks. Most reach the system through
 * AppInfo.application, so that must be set before they run; methods taking a Context or Activity
 * use the argument instead. loadPhoneContacts reads the contacts provider into RingUserInfo
 * objects. hasContactsChanged reads the provider again and compares it with a saved list by
 * other_id and other_name.
 */
package com.lanbetec.ktv.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.lanbetec.ktv.basics.AppInfo;
import com.lanbetec.ktv.basics.KTVApplication;
import com.lanbetec.ktv.invite.entity.RingUserInfo;
import com.zaltatro.android.ringtone.ringcommon.CommonApplication;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtils {

    /**
     * Scans the installed APK's entries for the first name starting with META-INF/MiliChannel and
     * builds the id from the text after its first underscore. The zip is closed in finally, even
     * when opening or scanning fails.
     */
    public static String getChannelId() {
        // 读取zip文件，获取渠道号
        String curMiliChannel = null;
        String sourceDir = AppInfo.application.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                if (entryName.startsWith("META-INF/MiliChannel")) {
                    curMiliChannel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            Logger.logErrorTagged("ChannelId", "open zip file failed e=" + e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Logger.logErrorTagged("ChannelId", "close zip file failed e=" + e);
                }
            }
        }
        String[] parts = null;
        if (curMiliChannel != null) {
            parts = curMiliChannel.split("_");
        }
        String channelId;
        // split drops trailing empty parts, so a name with no underscore, or ending right after
        // one, yields a single part and falls to the default. Example: META-INF/MiliChannel_abc_1
        // splits into three parts, and the substring after the first underscore gives KLabc_1.
        if (parts != null && parts.length >= 2) {
            channelId = "KL" + curMiliChannel.substring(parts[0].length() + 1);
        } else {
            channelId = "KL" + 8;
        }
        Logger.logDebugTagged("ChannelId", "ChannelId " + channelId);
        return channelId;
    }

    public static String getVersionName() {
        // Reads the installed package's version only while Logger is enabled; otherwise it returns
        // the CommonApplication.VERSION_NAME constant.
        return Logger.isEnabled() ? com.zhy.http.okhttp.utils.AppUtils.getVersionName(KTVApplication.getAppContext()) : CommonApplication.VERSION_NAME;
    }

    public static String getDeviceId() {
        /**
         * 获得手机唯一标识IMEI
         */
        String IMEI = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppInfo.application
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // String.valueOf turns a null id into the text "null"; any exception leaves the empty
            // string.
            IMEI = String.valueOf(tm.getDeviceId());
        } catch (Exception e) {
        }
        return IMEI;
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) AppInfo.application.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // As with the device id, a null address becomes the text "null" rather than null.
        return String.valueOf(info.getMacAddress());
    }

    public static String getDeviceKey() {
        // Plain concatenation, MAC address first, with no separator, so either part may show up as
        // "null" or empty.
        return getMacAddress() + getDeviceId();
    }

    /**
     * The float and int overloads compute the same value and truncate toward zero. At density 1.5,
     * 10 dp gives 15, while 1.7 dp gives 2.55 and returns 2.
     */
    public static int dpToPx(float dp) {
        Resources resources = AppInfo.application.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
    }

    public static String getLanguage() {
        return AppInfo.application.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppInfo.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isAvailable());
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int dpToPx(int dp) {
        Resources resources = AppInfo.application.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
    }

    public static void hideSoftInput(Activity activity, View anchorView) {
        // peekDecorView does not create the decor view, so nothing happens for an activity whose
        // window content is not set up yet.
        if (activity.getWindow().peekDecorView() != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     * @param activity
     * @param toInputView
     */
    public static void showSoftInput(Activity activity, EditText toInputView) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(toInputView, 0);
    }

    /**
     * Walks up the generic superclass chain to the first parameterized superclass and returns its
     * first type argument, or null if none is found before Object. Example: with B extends A and A
     * extends Base<String>, B's superclass A is a plain Class, so the loop moves to Base<String>
     * and returns String. The argument must itself be a Class; otherwise the cast throws
     * ClassCastException.
     */
    public static Class<?> getGenericClass(Class gclass) {
        Class<?> cclass = null;

        Type superClass = gclass.getGenericSuperclass();
        while (superClass != null && superClass != Object.class) {
            if (ParameterizedType.class.isAssignableFrom(superClass.getClass())) {
                final Type[] genericArray = ((ParameterizedType) superClass).getActualTypeArguments();
                if (genericArray != null && genericArray.length > 0) {
                    cclass = (Class<?>) genericArray[0];
                    break;
                }
            }
            if (!(superClass instanceof Class)) {
                break;
            }
            superClass = ((Class) superClass).getGenericSuperclass();
        }

        return cclass;
    }

    private static int countValidPhones(List<RingUserInfo> users) {
        int num = 0;
        if (users != null) {
            for (RingUserInfo userInfo : users) {
                // Only entries with a non-empty other_id count, and a null list counts as 0.
                if (!TextUtils.isEmpty(userInfo.other_id)) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Returns true when the list is null or any read fails. It also returns true when the
     * provider's distinct-number count differs from the list's non-empty other_id count, or when
     * any such entry's number is absent or its name differs. Only a full match returns false.
     */
    public static boolean hasContactsChanged(Context context, List<RingUserInfo> phoneContacts) {
        if (phoneContacts == null) {
            return true;
        }
        try {
            Uri uri = CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{
                    Contacts._ID,
                    CommonDataKinds.Phone.DISPLAY_NAME,
                    CommonDataKinds.Phone.NUMBER,
                    "sort_key"
            };

            JSONObject phoneJson = new JSONObject();
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String phoneNumber;
                String phoneName;
                for (int j = 0; j < cursor.getCount(); j++) {
                    cursor.moveToPosition(j);
                    // 取得联系人名字
                    phoneName = cursor.getString(1);
                    // 取得电话号码
                    phoneNumber = cursor.getString(2);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // Spaces are removed, so a stored number such as 1 23 45 matches a saved
                        // 12345.
                        phoneNumber = phoneNumber.replace(" ", "");
                    }
                    // Keyed by number, so duplicate numbers collapse into one entry holding the
                    // name from the row that comes last in sort_key order.
                    phoneJson.put(phoneNumber, phoneName);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            int num = countValidPhones(phoneContacts);
            // A size mismatch already proves a difference, so the per-entry scan below only runs
            // when the counts are equal.
            if (phoneJson.size() != num) {
                return true;
            }
            for (RingUserInfo item : phoneContacts) {
                if (!TextUtils.isEmpty(item.other_id)) {
                    if (phoneJson.containsKey(item.other_id)) {
                        // TextUtils.equals treats two nulls as equal, so a saved entry without a
                        // name matches a contact without a name.
                        if (!TextUtils.equals(phoneJson.getString(item.other_id), item.other_name)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Each contact row becomes a RingUserInfo with nickname and a space-free phoneNumber, kept in
     * the provider's sort_key order.
     */
    public static List<RingUserInfo> loadPhoneContacts(Context context) {
        List<RingUserInfo> phoneContacts = new ArrayList<>();
        try {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{
                    Contacts._ID,
                    CommonDataKinds.Phone.DISPLAY_NAME,
                    CommonDataKinds.Phone.NUMBER,
                    "sort_key"
            };
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int j = 0; j < cursor.getCount(); j++) {
                    cursor.moveToPosition(j);
                    // 取得联系人名字
                    String phoneName = cursor.getString(1);
                    // 取得电话号码
                    String phoneNumber = cursor.getString(2);
                    RingUserInfo userInfo = new RingUserInfo();
                    userInfo.nickname = phoneName;
                    // A null number throws here; the catch below then ends the scan and the rows
                    // read so far are returned.
                    userInfo.phoneNumber = phoneNumber.replaceAll(" ", "");
                    phoneContacts.add(userInfo);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
        }
        return phoneContacts;
    }

    /**
     * 是否是手机号
     *
     * @param mobile
     * @return
     */
    public static boolean isMobileNumber(String mobile) {
        boolean matches = false;
        if (!TextUtils.isEmpty(mobile)) {
            // Longer input keeps only its last 11 characters, so +8613912345678 is tested as
            // 13912345678.
            if (mobile.length() > 11) {
                mobile = mobile.substring(mobile.length() - 11, mobile.length());
            }
            // Requires exactly 11 digits: a 1, then a second and third digit from the listed
            // combinations, then 8 more digits. For example, 13912345678 passes, while 12012345678
            // fails because 2 is not an allowed second digit.
            String check = "^1([38][0-9]|4[579]|5[0-3,5-9]|6[6]|7[0135678]|9[89])\\d{8}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(mobile);
            matches = matcher.find();
        }
        return matches;
    }


    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            // A null context returns -1 instead of throwing; unlike the AppInfo-based overloads,
            // this one neither rounds nor truncates.
            return -1;
        }
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest int: 1.7 dp at
        // density 1.5 is 2.55, giving 3. A null context yields -1 + 0.5 = -0.5, which truncates to
        // 0.
        return (int) (dpToPx(context, dp) + 0.5f);
    }


    /**
     * 检测是否包含 xml 不支持的字符
     *
     * @param text
     * @return
     */
    public static boolean containsInvalidChar(String text) {
        // Stops at the first invalid char. An empty string returns false, and a null one throws
        // NullPointerException.
        boolean invalid = false;
        for (int i = 0; i < text.length(); i++) {
            if (isInvalidXmlChar(text.charAt(i))) {
                invalid = true;
                break;
            }
        }
        return invalid;
    }

    /**
     * 是否为 xml 不支持的字符
     *
     * @param c
     * @return
     */
    public static boolean isInvalidXmlChar(char c) {
        // True for control characters below 0x20 other than tab, LF and CR, for surrogate code
        // units 0xD800 to 0xDFFF, and for 0xFFFE and 0xFFFF. Everything else, NUL included, gives
        // false.
        return
                c != 0x0 &&
                        c != 0x9 &&
                        c != 0xA &&
                        c != 0xD &&
                        (c < 0x20 || c > 0xD7FF) &&
                        (c < 0xE000 || c > 0xFFFD) &&
                        (c < 0x10000 || c > 0x10FFFF);

    }
}
