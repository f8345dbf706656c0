/*
 * Entry point for checking and asking for permissions. hasPermissions checks a list through
 * RuntimePermissionChecker. with(context) wraps the context in a ContextSource and returns
 * Options, whose builders cover runtime permissions, the write-settings switch and installing a
 * package. Runtime passes the source on to ActivityRequestFactory or SettingRequest. WriteSettings
 * and Install keep their callbacks until start, which answers at once when nothing needs asking;
 * otherwise it opens the system settings page or the installer.
 */
package com.zaltatro.common.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionCheckActivity;
import com.zaltatro.common.permission.checker.RuntimePermissionChecker;
import com.zaltatro.common.permission.fileuri.FileUris;
import com.zaltatro.common.permission.request.ActivityRequestFactory;
import com.zaltatro.common.permission.request.Request;
import com.zaltatro.common.permission.request.setting.SettingRequest;
import com.zaltatro.common.permission.source.ContextSource;
import com.zaltatro.common.permission.source.PermissionSource;

import java.io.File;

/**
 * 权限检查与申请入口
 */
public class PermissionChecker {
    /**
     * The fully qualified name is needed because this class has the same simple name as the
     * checker interface.
     */
    private static final com.zaltatro.common.permission.checker.PermissionChecker CHECKER = new RuntimePermissionChecker();

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty list returns true, and the loop stops at the first permission that is not
        // granted.
        for (String permission : permissions) {
            if (!CHECKER.hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static Options with(Context context) {
        return new Options(new ContextSource(context));
    }

    public static class Options {
        private final PermissionSource source;

        Options(PermissionSource source) {
            this.source = source;
        }

        public Runtime runtime() {
            return new Runtime(source);
        }

        public WriteSettings writeSettings() {
            return new WriteSettings(source);
        }

        public Install install() {
            return new Install(source);
        }
    }

    /**
     * 运行时权限
     */
    public static class Runtime {
        private final PermissionSource source;

        Runtime(PermissionSource source) {
            this.source = source;
        }

        public Request permission(String... permissions) {
            return new ActivityRequestFactory().create(source).permissions(permissions);
        }

        public SettingRequest setting() {
            return new SettingRequest(source);
        }
    }

    /**
     * 修改系统设置权限
     */
    public static class WriteSettings {
        private final PermissionSource source;
        /**
         * Either callback may stay null; notifyResult then makes no call.
         */
        private Callback<Void> granted;
        private Callback<Void> denied;

        WriteSettings(PermissionSource source) {
            this.source = source;
        }

        public WriteSettings onGranted(Callback<Void> callback) {
            this.granted = callback;
            return this;
        }

        public WriteSettings onDenied(Callback<Void> callback) {
            this.denied = callback;
            return this;
        }

        public void start() {
            final Context context = source.getContext();
            // When the app may already write settings, onGranted runs synchronously and no page is
            // opened.
            if (canWrite(context)) {
                notifyResult(true);
                return;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            // The grant is read again when the user comes back, since the settings page is where
            // the user turns it on or off.
            NoResultPermissionCheckActivity.launch(context, intent, new PermissionActivity.Callback() {
                @Override
                public void onResult() {
                    notifyResult(canWrite(context));
                }
            });
        }

        private static boolean canWrite(Context context) {
            // The SDK check comes first, so Settings.System.canWrite, which exists only from
            // Android 6, is never called on older versions, where the answer is simply true.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
        }

        private void notifyResult(boolean ok) {
            Callback<Void> callback = ok ? granted : denied;
            if (callback != null) {
                // Callback<Void> carries no data, so both callbacks get null.
                callback.onAction(null);
            }
        }
    }

    /**
     * 安装应用权限
     */
    public static class Install {
        private final PermissionSource source;
        private File file;
        private Callback<File> failed;

        Install(PermissionSource source) {
            this.source = source;
        }

        public Install file(File file) {
            this.file = file;
            return this;
        }

        public Install onFailed(Callback<File> callback) {
            this.failed = callback;
            return this;
        }

        public void start() {
            // A null or missing file, or a source that may not install packages, goes to onFailed
            // with that same file (null included), and no installer is started.
            if (file == null || !file.exists() || !source.canInstallPackages()) {
                if (failed != null) {
                    failed.onAction(file);
                }
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is turned into a URI through FileUris and marked with the package-archive
            // MIME type so an installer can open it.
            intent.setDataAndType(FileUris.getFileUri(source.getContext(), file), "application/vnd.android.package-archive");
            // Started here with both flags: a source without an activity would set NEW_TASK in place of the
            // read grant, and the installer could not read the package through the unexported provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            source.getContext().startActivity(intent);
        }
    }
}
