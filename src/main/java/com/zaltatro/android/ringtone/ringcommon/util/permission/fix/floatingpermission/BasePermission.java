/*
 * Base for the per-device overlay permission helpers; each instance loads an optional
 * PermissionConfig in its constructor. Subclasses implement showOverlayRequest, usually trying
 * tryConfiguredIntent first and then their own intents, and every launch goes through launch.
 * launch starts the activity, records it in lastIntent and can show a guide built from
 * getPrimaryTip and getSecondaryTip. The config can also override the tip texts, and getAlertJson
 * supplies the guide JSON with a resource fallback.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.fix.floatingpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.ringtone.ringcommon.R;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher.GuidTipLauncher;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.config.PermissionConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public abstract class BasePermission {

    /**
     * Returns true at the first activity matching with the default category that is exported and
     * requires no permission, and false when none qualifies.
     */
    public static boolean hasExportedActivity(Context context, Intent intent) {
        boolean hasActivity = false;
        List<ResolveInfo> results = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : results) {
            if (resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported
                    && TextUtils.isEmpty(resolveInfo.activityInfo.permission)) {
                hasActivity = true;
                break;
            }
        }
        return hasActivity;
    }


    public boolean getOverlayEnabled(){
        return overlayEnabled;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setOverlayEnabled(Boolean overlayEnabled){
        this.overlayEnabled = overlayEnabled;
    }

    public boolean canShowOverlay(Context context){
        int version = Build.VERSION.SDK_INT;
        boolean flag;
        try {
            //反射调用 canDrawOverlays，失败时回退到 AppOps 检查
            Method method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
            // canDrawOverlays exists only from API 23, so on older platforms the lookup throws and
            // the catch decides the result: API 19 to 22 use the app-op check, and below 19 the
            // result is true.
            flag = (boolean) (Boolean) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            flag = version >= Build.VERSION_CODES.KITKAT ? checkAppOp(context, 24) : true;
        }
        return flag;
    }

    public boolean isSupported(String deviceModel){
        return false;
    }

    public String getDeviceModel(){
        // Stays "unknow" if the reflective read of Build.MODEL fails.
        String model = "unknow";
        try {
            Class<?> build = Build.class;
            Field modelField = build.getField("MODEL");
            model = (String) modelField.get(new Build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public abstract void showOverlayRequest(Context context, int requestCode, boolean showGuide);

    public void launch(Context context, Intent intent, int requestCode, boolean showGuide) {
        // A result is requested only from an Activity and only for a non-negative code; -1 means a
        // plain start.
        if (context instanceof Activity) {
            if (requestCode > -1) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                ((Activity) context).startActivity(intent);
            }
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Recorded only after the start returns, so a start that throws leaves the previous intent
        // in place.
        lastIntent = intent;
        if (showGuide) {
            GuidTipLauncher.startPermissionGuide(context,getPrimaryTip(context),getSecondaryTip(context));
        }
    }

    /**
     * The base answer is false; HuaweiCompat consults this before trying its own intents.
     */
    public boolean hasFallback(Context context, int requestCode) {
        return false;
    }

    /**
     * 打开系统悬浮窗权限设置页，成功启动返回 true
     */

    @TargetApi(Build.VERSION_CODES.M)
    public boolean requestViaSettings(Context context, int requestCode,boolean showGuide) {
        // Returns true once launch returns, and false if it throws, for example
        // ActivityNotFoundException when no activity handles the action.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        boolean flag = false;
        try {
            launch(context, intent, requestCode,showGuide);
            flag = true;
        }catch (Exception ignored){
        }
        return flag;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkAppOp(Context context, int i) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Calls checkOp by reflection with the op code, the calling uid and this package.
                // Only MODE_ALLOWED gives true; any other mode, a reflection error or an API level
                // below 19 gives false.
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int result = (Integer) method.invoke(opsManager, i, Binder.getCallingUid(), context.getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                Log.e("BaseCompat", Log.getStackTraceString(e));
            }
        } else {
            Log.e("BaseCompat", "Below API 19 cannot invoke!");
        }
        return false;
    }

    public boolean tryConfiguredIntent(Context context, int requestCode, boolean showGuide) {
        boolean success = false;
        try {
            // Action, package and class must all be non-empty, so a config that holds only tip
            // texts skips this step and returns false.
            if (config != null && !TextUtils.isEmpty(config.targetPackage) && !TextUtils.isEmpty(config.targetClass) && !TextUtils.isEmpty(config.action)) {
                Intent intent = new Intent(config.action);
                intent.setClassName(config.targetPackage, config.targetClass);
                intent.putExtra("packageName", context.getPackageName());
                // The resolve check runs before launching, so an absent or unexported target
                // returns false and lets the caller try its own intents.
                if(hasExportedActivity(context, intent)){
                    launch(context, intent, requestCode, showGuide);
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Null when no config string is stored or it fails to parse, which is why every reader checks
     * for null first.
     */
    protected PermissionConfig config;
    protected int romType;
    protected Intent lastIntent;
    protected boolean overlayEnabled;
    public BasePermission() {
        // Runs before any subclass constructor, so config and romType are set before subclass
        // methods run.
        romType = RomTypeUtils.getRomType();
        try {
            String configStr = FloatingPermissionConfig.getString("bean.permission_floating", null);
            config = PermissionConfig.parse(configStr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Intent getLastIntent() {
        return lastIntent;
    }

    public String getPrimaryTip(Context context){
        String result;
        // A non-empty config text overrides the string resource; an empty one falls back to it.
        if (config != null && !TextUtils.isEmpty(config.pathToast)) {
            result = config.pathToast;
        } else {
            result = context.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt1);
        }
        return result;
    }

    public String getSecondaryTip(Context context){
        String result;
        if (config != null && !TextUtils.isEmpty(config.actToast)) {
            result = config.actToast;
        } else {
            result = context.getResources().getString(R.string.dialog_tips_for_miui_secondary_txt2);
        }
        return result;
    }

    public String getAlertJson(Context context){
        String tips = FloatingPermissionConfig.getString("alert_window_json", null);
        if(TextUtils.isEmpty(tips)) {
            tips = context.getString(R.string.alert_window_json);
        }
        return tips;
    }
}
