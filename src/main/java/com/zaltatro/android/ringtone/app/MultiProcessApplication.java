/*
 * Tinker application delegate that works out which of the app's processes it runs in and sets up
 * state for that process. onCreate stores the instance and context and resolves the process type
 * from the running process name. It then picks the AppWrapper for the player, local or vshow
 * process and records that process's pid in RingtoneGlobalPreferences. The static type and wrapper
 * back the is*Process checks and getApplicationWrapper, so those answer correctly only after
 * onCreate. initTinker separately configures Bugly hot-fix patching and reports patch events.
 */
package com.zaltatro.android.ringtone.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.util.List;
import java.util.Locale;

/**
 * 功能描述:各个跨进程的application的基类
 */
public class MultiProcessApplication extends DefaultApplicationLike {

    /**
     * This stays -1 until initProcessType matches a known name, and every is*Process check returns
     * false while it is -1.
     */
    private static int sProcessType = -1;

    public static final int LOCAL_PROCESS = 0;

    public static final int BD_MAP_PROCESS = 1;

    public static final int PLAYER_PROCESS = 2;

    /**
     * XG_PROCESS has no matching process name in initProcessType, so that method never sets it.
     */
    public static final int XG_PROCESS = 3;

    public static final int DAEMON_PROCESS = 4;

    public static final int VSHOW_PROCESS = 5;

    /**
     * Secondary process names are the package name plus a colon suffix; for example, the player
     * process is com.zaltatro.android.movecall:player.
     */
    private final String LOCAL_PROCESS_NAME = "com.zaltatro.android.movecall";
    private final String BD_MAP_PROCESS_NAME = LOCAL_PROCESS_NAME + ":bdmap";
    private final String PLAYER_PROCESS_NAME = LOCAL_PROCESS_NAME + ":player";
    private final String DAEMON_PROCESS_NAME = LOCAL_PROCESS_NAME + ":daemon";
    private final String VSHOW_PROCESS_NAME = LOCAL_PROCESS_NAME + ":vshow";

    private static MultiProcessApplication mInstance;
    private static AppWrapper mAppWrapper;
    protected static Context mContext;
    private String process;

    public MultiProcessApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and context are set before the process type is resolved, so getInstance and
        // getContext work in every process, including those that get no wrapper.
        mInstance = this;
        mContext = getApplication();
        initProcessType();
        // Each branch relies on initProcessType having just run. For the bdmap or daemon process,
        // or an unknown name, no wrapper is set and getApplicationWrapper returns null.
        if (MultiProcessApplication.isPlayerProcess()) {
            Log.d("test", "backprocess application onCreate");
            mAppWrapper = new PlayerAppWrapper(getApplication());
            // Unlike the other branches, the player pid comes from scanning the running processes
            // for the player name, not from myPid.
            int processId = getPlayProcessId();
            // The player process pid is stored through setPlayerProcessId; the local and service branches
            // likewise store their pid through setLocalProcessId and setServiceProcessId.
            RingtoneGlobalPreferences.getInstance().setPlayerProcessId(processId);

        } else if (isLocalProcess()) {
            Log.d("test", "foreprocess application onCreate");
            mAppWrapper = new LocalAppWrapper(getApplication());
            int localProcessId = android.os.Process.myPid();
            RingtoneGlobalPreferences.getInstance().setLocalProcessId(localProcessId);
        } else if (isServiceProcess()) {
            mAppWrapper = new ServiceAppWrapper(getApplication());
            int serviceProcessId = android.os.Process.myPid();
            RingtoneGlobalPreferences.getInstance().setServiceProcessId(serviceProcessId);
        }
    }

    public void setProcessName(String processName) {
        this.process = processName;
    }

    public static Context getContext() {
        return mContext;
    }

    public static MultiProcessApplication getInstance() {
        return mInstance;
    }

    public static AppWrapper getApplicationWrapper() {
        return mAppWrapper;
    }

    protected void exit() {

    }

    public static boolean isLocalProcess() {
        return sProcessType == LOCAL_PROCESS;
    }

    public static boolean isBdMapProcess() {
        return sProcessType == BD_MAP_PROCESS;
    }

    public static boolean isPlayerProcess() {
        return sProcessType == PLAYER_PROCESS;
    }

    public static boolean isDaemonProcess() {
        return sProcessType == DAEMON_PROCESS;
    }

    public static boolean isServiceProcess() {
        return sProcessType == VSHOW_PROCESS;
    }

    public boolean isProcessTypeInited() {
        return sProcessType != -1;
    }

    private void initProcessType() {
        String pName = getCurrentProcessName();
        if (LOCAL_PROCESS_NAME.equals(pName)) {
            sProcessType = LOCAL_PROCESS;
        } else if (BD_MAP_PROCESS_NAME.equals(pName)) {
            sProcessType = BD_MAP_PROCESS;
        } else if (PLAYER_PROCESS_NAME.equals(pName)) {
            sProcessType = PLAYER_PROCESS;
        } else if (DAEMON_PROCESS_NAME.equals(pName)) {
            sProcessType = DAEMON_PROCESS;
        } else if (VSHOW_PROCESS_NAME.equals(pName)) {
            sProcessType = VSHOW_PROCESS;
        }
    }

    /**
     * Matches this pid against the running process list. If the list is null or empty, or lacks
     * the pid, it returns "", which matches no known name and leaves the type at -1.
     */
    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        if (processes != null && processes.size() > 0) {
            for (RunningAppProcessInfo appProcess : processes) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return "";
    }

    /**
     * Returns the pid of the first process with the player name, or 0 when none matches.
     */
    public int getPlayProcessId() {
        int pid = 0;
        ActivityManager mActivityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : processes) {
            if (PLAYER_PROCESS_NAME.equals(appProcess.processName)) {
                pid = appProcess.pid;
                break;
            }
        }
        return pid;
    }


    /**
     * 配置热修复SDK
     */
    public void initTinker() {
        // Patches are downloaded and applied automatically, without prompting the user to restart.
        Beta.enableHotfix = true;
        Beta.canAutoDownloadPatch = true;//设置是否自动下载补丁
        Beta.canAutoPatch = true;//设置是否自动合成补丁
        Beta.canNotifyUserRestart = false;//设置是否提示用户重启
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFileUrl) {
                if (Logger.isEnabled()) {
                    Toast.makeText(getApplication(), "补丁下载地址" + patchFileUrl, Toast.LENGTH_SHORT).show();
                    Log.d("tinker", "onPatchReceived  :" + patchFileUrl);
                }
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
                if (Logger.isEnabled()) {
                    Toast.makeText(getApplication(),
                            String.format(Locale.getDefault(), "%s %d%%",
                                    Beta.strNotificationDownloading,
                                    (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)), Toast.LENGTH_SHORT).show();
                    Log.d("tinker", "onDownloadReceived  :" + (totalLength == 0 ? 0 : savedLength * 100 / totalLength));
                }
            }

            @Override
            public void onDownloadSuccess(String msg) {
                if (Logger.isEnabled()) {
                    Toast.makeText(getApplication(), "补丁下载成功:" + msg, Toast.LENGTH_SHORT).show();
                    Log.d("tinker", "onDownloadSuccess  :" + msg);
                }
            }

            @Override
            public void onDownloadFailure(String msg) {
                if (Logger.isEnabled()) {
                    Toast.makeText(getApplication(), "补丁下载失败:" + msg, Toast.LENGTH_SHORT).show();
                    Log.d("tinker", "onDownloadFailure  :" + msg);
                }
                // Download failure, apply failure and rollback are reported to statistics whether
                // or not Logger is enabled; only the toasts and logs depend on it.
                StatisticsUtil.reportError(getApplication(), "补丁下载失败:" + msg);
            }

            @Override
            public void onApplySuccess(String msg) {
                if (Logger.isEnabled()) {
                    Toast.makeText(getApplication(), "补丁应用成功:" + msg, Toast.LENGTH_SHORT).show();
                    Log.d("tinker", "onApplySuccess  :" + msg);
                }
            }

            @Override
            public void onApplyFailure(String msg) {
                if (Logger.isEnabled()) {
                    Toast.makeText(getApplication(), "补丁应用失败:" + msg, Toast.LENGTH_SHORT).show();
                    Log.d("tinker", "onApplyFailure  :" + msg);
                }
                StatisticsUtil.reportError(getApplication(), "补丁应用失败:" + msg);
            }

            @Override
            public void onPatchRollback() {
                if (Logger.isEnabled()) {
                    Toast.makeText(getApplication(), "补丁回滚", Toast.LENGTH_SHORT).show();
                    Log.d("tinker", "onPatchRollback  补丁回滚");
                }
                StatisticsUtil.reportError(getApplication(), "补丁回滚 ");
            }
        };

        // The development-device flag and the debug argument to init both follow
        // Logger.isEnabled().
        Bugly.setIsDevelopmentDevice(getApplication(), Logger.isEnabled());
        if (Logger.isEnabled()) {
            Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", true);
        } else {
            Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false);
        }
    }


}
