/*
 * Backs the settings list: a row's position picks a key from the insertion-ordered titles map, and
 * bindSettingItem switches on that key to decide which child views show and what each toggle does.
 * Toggles write a local preference, report a tracking event, or post to the server (row 16). Row 3
 * mirrors the real default-dialer status. Its flow runs through defaultAppDialog,
 * dialogClickListener and applyDefaultDialerSetting, and permissionAction carries the last request
 * into the next bind of row 3, which reports or toasts the outcome. Row 10 sums cache sizes on a
 * worker thread, partly through getOtherCacheSize, and posts the text back to the row. The public
 * setters store state and call notifyDataSetChanged, so the next bind shows the new values.
 */
package com.zaltatro.android.ringtone.adapter;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.ktv.provider.songwork.SongWorkInfo;
import com.lanbetec.ktv.provider.songwork.SongWorkLoader;
import com.lanbetec.ktv.utils.AppDirs;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.OutCall.OutCallDbManager;
import com.zaltatro.android.ringtone.activity.SettingActivity;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.database.repository.ContactRepository;
import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.database.repository.VideoUseRepository;
import com.zaltatro.android.ringtone.dialog.AskDialog;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.ringcommon.helper.Constants;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.NoResultPermissionRequestActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.fix.PermissionFixHelper;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.framework.component.api.RingUrls;
import com.zaltatro.sourcemix.config.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Position-based adapter. Views are built once per position and reused from viewCache, so anything
 * set on a row's views in one bind stays there until a later bind changes it.
 */
public class SettingAdapter extends BaseAdapter {

    /**
     * Row keys mapped to titles. Iteration order sets the row order, and the key, not the
     * position, selects the row's behaviour in bindSettingItem.
     */
    LinkedHashMap<Integer, String> titles;
    private LayoutInflater inflater;
    private Handler handler;
    private SettingActivity activity;
    private boolean showNewBadge;
    /**
     * -1 matches no case in row 9's inner switch, so that row shows no update label until
     * setUpdateStatus passes 2, 3, 6 or 7.
     */
    private int updateStatus = -1;
    /**
     * Drives row 1's checkbox and is also written by settingCheckListener, so the next bind shows
     * the last value the user chose.
     */
    private boolean broadcastChecked;
    /**
     * Drives row 15's checkbox. That row's listener updates this field as well, so a rebind keeps
     * the user's last choice.
     */
    private boolean recommendChecked;

    /**
     * Keyed by position. getView reads it before inflating and writes it after binding, so each
     * position keeps handing back the same view and ViewHolder.
     */
    private WeakHashMap<Integer, View> viewCache = new WeakHashMap<Integer, View>();

    /**
     * The activity is the context for inflating, dialogs, toasts, preference writes and the dialer
     * requests. titles is kept as passed, and getCount and bindSettingItem read it on every call.
     */
    public SettingAdapter(Handler handler, SettingActivity activity,
                          LinkedHashMap<Integer, String> titles) {
        this.inflater = LayoutInflater.from(activity);
        this.handler = handler;
        this.activity = activity;
        this.titles = titles;
    }

    /**
     * Only row 9 reads this value. 2 or 6 shows one label, 3 or 7 shows another label plus the new
     * image, and any other value adds nothing.
     */
    public void setUpdateStatus(int status) {
        updateStatus = status;
        notifyDataSetChanged();
    }

    /**
     * Read only by row 6, which shows the new image when this is true and hides it otherwise.
     */
    public void setShowNewBadge(boolean show) {
        showNewBadge = show;
        notifyDataSetChanged();
    }

    public void setBroadcastChecked(boolean checked) {
        broadcastChecked = checked;
        notifyDataSetChanged();
    }

    public void setRecommendChecked(boolean checked) {
        recommendChecked = checked;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row per title entry, so adding a key to the map adds a row.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the position directly as the map key, whereas bindSettingItem turns a position into
        // a key by iteration order.
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Item views are cached per position; the recycled convertView is not used
        View view = viewCache.get(position);
        // A cache miss inflates the row layout and finds each child view once. The ViewHolder is
        // stored as the view's tag so a cache hit gets the same references back.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.ringtone_setting_item, null);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_ll);
            holder.logoImage = (ImageView) view.findViewById(R.id.logo);
            holder.statusText = (TextView) view.findViewById(R.id.statusText);
            holder.newImage = (ImageView) view.findViewById(R.id.new_i);
            holder.newText = (TextView) view.findViewById(R.id.new_t);
            holder.memoText = (TextView) view.findViewById(R.id.memoText);

            holder.toggleBox = (CheckBox) view.findViewById(R.id.push_broad_off_toggle);
            holder.arrowImage = (ImageView) view.findViewById(R.id.rigth_view);
            // The view id starts as the position. refreshCacheSize may later set it to -1 for row
            // 10 when the total is small.
            view.setId(position);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reset before every bind. Only rows 6 and 9 can show the new image again, and no case
        // shows the logo.
        holder.newImage.setVisibility(View.GONE);
        holder.logoImage.setVisibility(View.GONE);

        // Binding comes after the resets, so a row's own case can override them.
        bindSettingItem(position, holder, view);
        viewCache.put(position, view);

        return view;

    }

    /**
     * Turns the position into a key by taking the key set in insertion order. For example, keys
     * {0, 3, 9} give position 1 the key 3. It then sets the title and switches on the key. Each
     * case sets only the views it uses. Other views keep whatever the cached view had, except the
     * resets done in getView.
     */
    private void bindSettingItem(final int group, final ViewHolder holder, View view) {
        Object[] objects = titles.keySet().toArray();
        int key = -1;

        // If the position is past the end of the key array, the exception is swallowed, key stays
        // -1, and the default case leaves the row's views as they were.
        try {
            key = (Integer) objects[group];
            holder.statusText.setText(titles.get(key));
        } catch (Exception e) {
        }
        switch (key) {
            // Link rows such as 0, 5, 7, 8, 11 and 12 only show the arrow and hide the status
            // text. Their click handling is not done in this adapter.
            case 0:

                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.newText.setVisibility(View.GONE);
                break;
            case 1:
                holder.arrowImage.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                // Row 1 uses the shared settingCheckListener rather than a new listener on each
                // bind. Its checked state comes from broadcastChecked.
                holder.toggleBox.setVisibility(View.VISIBLE);
                holder.toggleBox.setChecked(broadcastChecked);
                holder.toggleBox.setOnCheckedChangeListener(settingCheckListener);
                break;
            case 2:
                holder.arrowImage.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                holder.toggleBox.setVisibility(View.VISIBLE);
                // This row's checked state is taken from isContinuousPlay, and toggling it writes that
                // flag back.
                boolean check = RingtoneGlobalPreferences.getInstance().isContinuousPlay();
                holder.toggleBox.setChecked(check);
                holder.toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isOnCheckStatus) {
                        RingtoneGlobalPreferences.getInstance().setContinuousPlay(isOnCheckStatus);
                        // Besides storing the flag, each change reports a separate open or close
                        // statistics event, using the application context rather than the
                        // activity.
                        if (isOnCheckStatus) {
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V373_minetab_setting_continue_open");
                        } else {
                            StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "V373_minetab_setting_continue_close");
                        }
                    }
                });
                break;
            case 3:
                holder.arrowImage.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                // Row 3 always shows its memo text and the toggle, whatever the dialer status.
                holder.memoText.setVisibility(View.VISIBLE);
                holder.memoText.setText("建议开启来电页面替换权限，防止视频铃声失效哦");
                holder.toggleBox.setVisibility(View.VISIBLE);

                // Below API level 23 the whole content layout is hidden, so the default-dialer row
                // shows nothing and gets no listener.
                if (Build.VERSION.SDK_INT < 23) {
                    holder.contentLayout.setVisibility(View.GONE);
                } else {
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    boolean isDefaultApp = ToolUtils.isDefaultDialer(activity);
                    // Check the outcome of the last open/cancel request for the default dialer
                    if (permissionAction == PERMISSION_ACTION_OPEN) {
                        // After an open request, success reports result 1 and failure shows a
                        // toast pointing to the system's default-apps settings. On failure
                        // permissionAction is cleared so the toast is not shown again on the next
                        // bind.
                        if (isDefaultApp) {
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.DEFAULT_DIALER_SET_RESULT).setIntVar1("1"));
                        } else {
                            ToastUtil.showToast(activity, "设置失败，请从系统的【应用管理->设置->默认应用设置->拨号】位置进行设置");
                            permissionAction = PERMISSION_ACTION_NONE;
                        }
                    } else if (permissionAction == PERMISSION_ACTION_CAANCEL) {
                        if (isDefaultApp) {
                            ToastUtil.showToast(activity, "设置失败，请从系统的【应用管理->设置->默认应用设置->拨号】位置进行设置");
                            permissionAction = PERMISSION_ACTION_NONE;
                        } else {
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.DEFAULT_DIALER_SET_RESULT).setIntVar1("0"));
                        }
                    }
                    // The checked state always mirrors the real default-dialer status, never a
                    // stored preference. The last bind's listener is detached first, so this
                    // rebind (after the question is cancelled) does not take the "off" path.
                    holder.toggleBox.setOnCheckedChangeListener(null);
                    holder.toggleBox.setChecked(isDefaultApp);
                    holder.toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isOnCheckStatus) {
                            // The dialog is built on the first toggle and reused afterwards.
                            // dialogClickListener handles its buttons.
                            if (defaultAppDialog == null) {
                                defaultAppDialog = new AskDialog(activity, dialogClickListener,
                                        R.string.setting_reset_default_dial_app);
                            }
                            // Turning on only opens the confirmation. The dialer request waits for
                            // the OK button, and the isShowing check keeps a second toggle from
                            // reopening it.
                            if (!defaultAppDialog.isShowing() && isOnCheckStatus) {
                                defaultAppDialog.setCanceledOnTouchOutside(false);
                                defaultAppDialog.show();
                            }
                            // Turning off skips the dialog and sends the cancel request right
                            // away. The listener is removed first, so further toggles do nothing
                            // until the next bind attaches a new one.
                            if (!isOnCheckStatus) {
                                buttonView.setOnCheckedChangeListener(null);
                                applyDefaultDialerSetting(false);
                            }
                        }
                    });
                }
                break;
            case 4:
                holder.arrowImage.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                holder.toggleBox.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                // Defaults to true when the key has never been written, so the box starts checked.
                boolean needloadmore = RingtoneGlobalPreferences.getInstance().getBoolean(PrefKeys.ringVideoLockNoWifiLoadmoreKey, true);
                holder.toggleBox.setChecked(needloadmore);
                holder.toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isOnCheckStatus) {
                        RingtoneGlobalPreferences.getInstance().putBoolean(PrefKeys.ringVideoLockNoWifiLoadmoreKey, isOnCheckStatus);
                        // Each change stores the new value, then reports a click event with a
                        // fixed source label and a yes or no value for the new state.
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOCK_SCREEN_VIDEO_NO_WIFI_SWITCH_CLICK).setFromSource("我的-设置-流量下浏览其他锁屏视频").setStringVar1(isOnCheckStatus ? "是" : "否"));
                    }

                });
                break;
            case 5:
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.newText.setVisibility(View.GONE);
                break;
            case 6:
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.newText.setVisibility(View.GONE);
                // showNewBadge is the only input. Row 6 is the one row whose new image is driven
                // by a setter flag.
                if (showNewBadge) {
                    holder.newImage.setVisibility(View.VISIBLE);
                    holder.newImage.setImageResource(R.drawable.ringtone_new);
                } else {
                    holder.newImage.setVisibility(View.GONE);
                }
                break;
            case 7:
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.newText.setVisibility(View.GONE);
                break;
            case 8:
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.newText.setVisibility(View.GONE);
                break;
            case 9:
                // updateStatus picks the label. The text is not reset in getView, so any other
                // value leaves whatever label the cached view last had.
                switch (updateStatus) {
                    case 2:
                    case 6:
                        holder.newText.setVisibility(View.VISIBLE);
                        holder.newText.setText(R.string.upgrade_new);
                        break;
                    case 3:
                    case 7:
                        holder.newText.setVisibility(View.VISIBLE);
                        holder.newText.setText(R.string.find_update);
                        holder.newImage.setVisibility(View.VISIBLE);
                        holder.newImage.setImageResource(R.drawable.ringtone_new);
                        break;
                    default:
                        break;
                }

                break;
            case 10:
                // The label is filled in later by refreshCacheSize. Each bind of row 10 starts a
                // new worker thread that computes the size.
                refreshCacheSize(holder, view);
                break;
            case 11:
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.newText.setVisibility(View.GONE);
                break;
            case 12:

                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.newText.setVisibility(View.GONE);
                break;
            case 13:
                holder.arrowImage.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                holder.memoText.setVisibility(View.VISIBLE);
                holder.memoText.setText("关闭后将仅在wifi下预加载，去电视频显示成功率可能降低");
                holder.toggleBox.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                // The checked state comes from wifiPreloadEnabled. The listener writes the
                // only-WiFi download preference with the new state.
                holder.toggleBox.setChecked(wifiPreloadEnabled);
                holder.toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isOnCheckStatus) {
                        if (isOnCheckStatus) {
                            RingtoneGlobalPreferences.getInstance().putBoolean(PrefKeys.callVideoOnlyWifiDownloadKey, true);
                        } else {
                            RingtoneGlobalPreferences.getInstance().putBoolean(PrefKeys.callVideoOnlyWifiDownloadKey, false);
                        }
                        String switchState = isOnCheckStatus ? "开启" : "关闭";
                        // The report carries the new state and whether OutCallDbManager holds any
                        // relations. A count of 3 gives the yes label, and 0 gives the no label.
                        String fromSource = OutCallDbManager.getInstance().getRelationCount() > 0 ? "是" : "否";
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_DATA_LOAD_SWITCH_CLICK).setSongType(switchState).setFromSource(fromSource));
                    }
                });
                break;
            case 14:
                holder.arrowImage.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                holder.memoText.setVisibility(View.VISIBLE);
                holder.memoText.setText("关闭后收到来电时，将不再显示任何人的去电视频");
                holder.toggleBox.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.toggleBox.setChecked(hideOtherVideosEnabled);
                holder.toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isOnCheckStatus) {
                        if (isOnCheckStatus) {
                            RingtoneGlobalPreferences.getInstance().putBoolean(PrefKeys.callVideoSwitchKey, true);
                        } else {
                            RingtoneGlobalPreferences.getInstance().putBoolean(PrefKeys.callVideoSwitchKey, false);
                        }
                        String switchState = isOnCheckStatus ? "开启" : "关闭";
                        // Guests count as zero settings. Otherwise the count comes from the
                        // logged-in user's data. Both numbers are sent as strings in the report.
                        int setting_count = KGRingApplication.getMyApplication().isGuest() ? 0 : KGRingApplication.getMyApplication().getUserData().out_call_setting_count;
                        int relation_count = OutCallDbManager.getInstance().getRelationCount();
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.CALL_VIDEO_RECEIVE_SWITCH_CLICK).setSongType(switchState).setIntVar1(relation_count + "").setIntVar2(setting_count + ""));
                    }
                });
                break;
            case 15:
                holder.arrowImage.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                holder.toggleBox.setVisibility(View.VISIBLE);
                holder.toggleBox.setChecked(recommendChecked);
                holder.toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isOnCheckStatus) {

                        // The field is set first, so a later bind shows this choice even if
                        // setRecommendChecked is not called again.
                        recommendChecked = isOnCheckStatus;
                        // This row writes two values: the recommend flag in CommonPrefs and the
                        // person recommend preference, set to 1 or 0 together.
                        if (isOnCheckStatus) {
                            CommonPrefs.saveInt(activity, Constants.personRecommendKey, 1);
                            RingtoneGlobalPreferences.getInstance().setPersonRecommend(1);
                        } else {
                            CommonPrefs.saveInt(activity, Constants.personRecommendKey, 0);
                            RingtoneGlobalPreferences.getInstance().setPersonRecommend(0);
                        }
                    }
                });
                break;
            case 16:
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.GONE);
                holder.newText.setVisibility(View.GONE);
                holder.toggleBox.setVisibility(View.VISIBLE);
                holder.memoText.setVisibility(View.VISIBLE);
                holder.memoText.setText("开启时，我们会提醒你多久没换铃声和视频");
                // The checked state comes from the server, so every bind of row 16 sends a
                // request. The box keeps its current state until the response arrives.
                NetInit.enqueue(NetApi.get(RingUrls.userPushSetting, new ComCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            JSONObject response = json.getJSONObject("response");
                            int flg = response.getInt("setting_wake_up");
                            // A setting_wake_up of 1 checks the box, and any other number unchecks
                            // it.
                            if (flg == 1) {
                                holder.toggleBox.setChecked(true);
                            } else {
                                holder.toggleBox.setChecked(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The posting listener is attached only after the server state has been
                        // applied. It is attached on success, on parse failure and on request
                        // failure.
                        bindWakeUpCheckBox(holder.toggleBox);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        bindWakeUpCheckBox(holder.toggleBox);
                    }
                }));
                break;
            default:
                break;
        }
    }

    /**
     * Each toggle posts the new value as setting_wake_up 1 or 0. The box is not reverted if the
     * post fails. A non-blank server message is toasted, and otherwise the error code goes to
     * ErrorHandler.
     */
    private void bindWakeUpCheckBox(final CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isOnCheckStatus) {
                HashMap<String, String> params = new HashMap<>();
                if (isOnCheckStatus) {
                    params.put("setting_wake_up", "1");
                } else {
                    params.put("setting_wake_up", "0");
                }
                NetInit.enqueue(NetApi.postJson(RingUrls.userPushModifySetting, params, new ComCallback() {
                    @Override
                    public void onResponse(String result) {
                    }
                    @Override
                    public void onFailure(String msg, int code) {
                        if (!ToastUtil.isBlank(msg)) {
                            ToastUtil.showToast(activity, msg);
                        } else {
                            ErrorHandler.handleError(code);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Records the request type before starting it, so the next bind of row 3 can compare it with
     * the real default-dialer status. Both open and cancel use SettingActivity's request code.
     */
    private void applyDefaultDialerSetting(boolean isOnCheckStatus) {
        permissionAction = isOnCheckStatus ? PERMISSION_ACTION_OPEN : PERMISSION_ACTION_CAANCEL;
        if (isOnCheckStatus) {
            ToolUtils.setDefaultDialer(activity, SettingActivity.DEFAULT_APP_REQUEST_CODE);
        } else {
            ToolUtils.cancelDefaultDialer(activity, SettingActivity.DEFAULT_APP_REQUEST_CODE);
        }
    }

    /**
     * convertView is row 10's view and holder holds its child views. Both are used only inside the
     * task posted back to that view.
     */
    private void refreshCacheSize(final ViewHolder holder, final View convertView) {
        // The sizes are computed on a worker thread, and the row's views are updated in a task
        // posted back to the view, which runs on the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The total adds three parts: the app directory, recordings no longer referenced
                // by song works, and the rest of storage from getOtherCacheSize.
                long allSize = 0;

                File file = new File(StoragePaths.appDirPath);
                if (file.exists()) {
                    allSize += ToolUtils.calculateSize(file);
                }

                // Recording directory size minus the files still referenced by song works
                long recordFileSize = 0;
                File recordDir = new File(AppDirs.recordSongDir);
                if (recordDir.exists()) {
                    long recordDirSize = StoragePaths.getDirSize(recordDir);
                    List<SongWorkInfo> list = SongWorkLoader.loadAll();
                    // With no song works, recordFileSize stays 0 and recordings add nothing.
                    // Otherwise, for example, a 50 MB directory whose works' files take 30 MB adds
                    // 20 MB.
                    if (list != null && list.size() > 0) {
                        long len = 0;
                        for (int i = 0; i < list.size(); i++) {
                            SongWorkInfo info = list.get(i);
                            // Works with an empty or null path are skipped and subtract nothing.
                            if (!TextUtils.isEmpty(info.filePath)) {
                                len += StoragePaths.getFileSize(info.filePath);
                            }
                        }
                        recordFileSize = recordDirSize - len;
                    }
                }

                allSize += recordFileSize;

                // getOtherCacheSize also runs on this worker thread, so its repository and file
                // reads stay off the UI thread.
                long otherCache = getOtherCacheSize();

                allSize += otherCache;

                final long total = allSize;
                convertView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Totals under 100 show the no-cache text and set the view id to -1.
                        // Larger totals hide the set_channel view, keep the new image hidden and
                        // show the formatted size.
                        if (total < 100) {
                            holder.newImage.setVisibility(View.GONE);
                            holder.newText.setText(R.string.no_cache);
                            convertView.setId(-1);

                        } else {
                            convertView.findViewById(R.id.set_channel).setVisibility(
                                    View.GONE);
                            holder.newImage.setVisibility(View.GONE);
                            holder.newImage.setImageResource(R.drawable.ringtone_new);
                            holder.newText.setVisibility(View.VISIBLE);
                            holder.newText.setText(ToolUtils.formatSize(total));

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Starts from the size of the storage directory and subtracts files still in use: the used
     * video from both repositories, every contact's ringtone, video and cover, the live wallpaper
     * if set, and the upload directory. For example, a 100 MB directory holding a 20 MB video in
     * use returns 80 MB.
     */
    public long getOtherCacheSize() {
        List<String> fileList = new ArrayList<>();

        List<RingtoneContact> sets = ContactRepository.getInstance().getAllContacts();
        VideoShow curVideo = VideoPathRepository.getInstance().getUsedVideo();
        if (null != curVideo) {
            fileList.add(curVideo.ringPath);
            fileList.add(curVideo.videoPath);
            fileList.add(curVideo.url);
            fileList.add(curVideo.cover_url);
        }

        if (null != sets) {
            for (RingtoneContact set : sets) {
                // Contact paths are added only when not already in the list, so a ringtone shared
                // by several contacts is subtracted once.
                if (!fileList.contains(set.ringtone_path)) {
                    fileList.add(set.ringtone_path);
                }
                if (!fileList.contains(set.video_path)) {
                    fileList.add(set.video_path);
                }
                if (!fileList.contains(set.video_cover)) {
                    fileList.add(set.video_cover);
                }
            }
        }

        VideoShow showInfo = VideoUseRepository.getInstance().getUsedVideo();
        if (showInfo != null) {
            // String.valueOf turns a null field into the text "null" rather than adding a null
            // entry.
            fileList.add(String.valueOf(showInfo.ringPath));
            fileList.add(String.valueOf(showInfo.videoPath));
            fileList.add(String.valueOf(showInfo.url));
            fileList.add(String.valueOf(showInfo.cover_url));
        }

        String liveWallpaperPath = RingtoneGlobalPreferences.getInstance().getString(PrefKeys.liveWallpaperPathKey, "");
        // The empty default means no live wallpaper path has been saved, so nothing is added.
        if (!TextUtils.isEmpty(liveWallpaperPath)) {
            fileList.add(liveWallpaperPath);
        }
        fileList.add(StorageDirs.getInstance().uploadDir);

        File dir = new File(StoragePaths.storageDirPath);

        long size = StoragePaths.getDirSize(dir);

        // Files still in use are not counted as cache
        for (String path : fileList) {
            // Each path's length is subtracted from the total, so the result is the storage size
            // minus the size of files still in use.
            size -= StoragePaths.getFileLength(path);
        }

        return size;
    }

    /**
     * Last default-dialer request: none, open or cancel. applyDefaultDialerSetting sets it, and
     * row 3 resets it to none after showing its failure toast.
     */
    private static final int PERMISSION_ACTION_NONE = 0;
    private static final int PERMISSION_ACTION_OPEN = 1;
    private static final int PERMISSION_ACTION_CAANCEL = 2;
    private int permissionAction = PERMISSION_ACTION_NONE;

    private AskDialog defaultAppDialog;
    /**
     * These two fields give the checked state of rows 13 and 14. Those rows' listeners write
     * preferences, not these fields.
     */
    private boolean wifiPreloadEnabled;
    private boolean hideOtherVideosEnabled;
    /**
     * This is the listener for row 1. It stores the push switch in CommonPrefs, and keeps it as the
     * row's state for the next bind.
     */
    private CompoundButton.OnCheckedChangeListener settingCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button,
                                     boolean ischecked) {
            broadcastChecked = ischecked;
            if (ischecked) {
                CommonPrefs.saveBoolean(activity, PrefKeys.actionPushTruedKey, true);
            } else {

                CommonPrefs.saveBoolean(activity, PrefKeys.actionPushTruedKey, false);
            }
        }
    };
    /**
     * Handles the buttons of defaultAppDialog. Cancel rebinds the list before closing, so row 3's
     * box goes back to the real default-dialer status.
     */
    public View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ringtone_common_dialog_btn_cancel:
                    notifyDataSetChanged();
                    defaultAppDialog.cancel();
                    break;
                case R.id.ringtone_common_dialog_btn_ok:
                    // When isFixRequired is true, a permission screen and then a background-popup
                    // request must be passed first. The dialer request is sent only after
                    // onConfirm. On onCancel the list is rebound to undo the toggle.
                    if (PermissionFixHelper.isFixRequired(activity)) {
                        // The permission screen runs first. Its result then opens the
                        // background-popup request, whose confirm or cancel decides whether the
                        // dialer request is sent.
                        PermissionActivity.start(activity, new PermissionActivity.Callback() {
                            @Override
                            public void onResult() {
                                NoResultPermissionRequestActivity.start(activity, new NoResultPermissionRequestActivity.RequestCallback() {
                                    @Override
                                    public void onConfirm() {
                                        applyDefaultDialerSetting(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        notifyDataSetChanged();
                                    }
                                }, "后台弹出界面");
                            }
                        });
                    } else {
                        applyDefaultDialerSetting(true);
                    }
                    // The dialog is dismissed right away, even while the permission screens are
                    // still open.
                    defaultAppDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Child views of one row, found once when the row is inflated and kept as the row view's tag.
     */
    private static class ViewHolder {
        public TextView statusText;
        public ImageView logoImage;
        public TextView newText;
        public TextView memoText;
        public ImageView newImage;
        public ImageView arrowImage;
        public CheckBox toggleBox;
        public LinearLayout contentLayout;
    }
}
