/*
 * Shows the user's local ringtones in a list and lets them select and delete them. A worker-thread
 * message gathers rows from the ringtone database, the downloaded records and a device scan. It
 * drops records whose file is gone, sorts the rows newest first and hands them to the UI thread,
 * which fills the list the adapter was built with. Edit mode is switched by the title text button
 * and uses each Ringtone's isDeleted value as its selection mark; updateSelectedCount rebuilds
 * selectedRingtones from those marks. Deletion runs on the worker thread on message 10649, then
 * the UI thread drops the rows and reloads. A broadcast receiver and an event-bus subscription
 * pass download progress, network changes and upload flags to the adapter, and releaseResources
 * undoes both when the view is destroyed.
 */
package com.zaltatro.android.ringtone.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.adapter.RingtoneDBAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.colorring.RingtoneSettings;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.dialog.DeleteRingtoneDialog;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneResponse;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.FileProviderConfig;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.RingtonePrefs;
import com.zaltatro.android.ringtone.util.RingtoneScanner;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.XXListView;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.framework.component.api.AppPreference;
import com.zaltatro.framework.component.base.BaseCommonTitleFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KGRingtoneDBFragment extends BaseCommonTitleFragment implements XXListView.OnPageLoadListener {

    private ListView listView;

    private RingtoneDBAdapter adapter;

    private LoadingDialog loadingDialog;

    private RelativeLayout selectAllLayout;

    private RelativeLayout dataLayout;

    private LinearLayout deleteAllLayout;

    private Button confirmButton;

    private CheckBox selectAllCheckBox;

    private TextView checkedCountText;

    private boolean receiverRegistered;

    Button deleteToggleButton;

    TextView noDataText;
    View rootView;
    private int pageIndex = 1;
    private int pageSize = 20;

    /**
     * Rows shown by the list; this same list object is passed to the adapter constructor, filled
     * from message 2 in onMessage and trimmed after a deletion. Each row's isDeleted value is the
     * edit-mode selection mark: 1 means selected, 0 means not.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList<>();
    /**
     * Rows currently marked for deletion, rebuilt from scratch by updateSelectedCount and by
     * deleteConfirmListener. The worker's deleteSelectedRingtones reads it, and message 10648 then
     * removes the same rows from ringtones.
     */
    private ArrayList<Ringtone> selectedRingtones = new ArrayList<>();

    /**
     * Last row the user acted on by tap, long press or the popup's delete entry; each of those
     * handlers overwrites it before use.
     */
    private Ringtone clickedRingtone = null;

    private final int localType = 1;
    private final int remoteType = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ringtone_activity_db, container, false);
        setPlayState(2);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData2();
        // Subscribes onEventMainThread to the event bus; releaseResources unregisters it when the
        // view is destroyed.
        EventHelper.register(this);
        rootView.findViewById(R.id.ringtone_title).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ringtone_layer_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While edit mode is on, the select-all bar is visible, so back only leaves edit
                // mode. Otherwise it pops this fragment when the back stack has entries, and
                // finishes the activity when it has none.
                if (selectAllLayout.getVisibility() == View.VISIBLE) {
                    setEditMode(false);
                } else {
                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() != 0) {
                        FragmentSwitcher.popBackStack(getFragmentManager());
                    } else if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        setTitle("本地铃声");
        // The pushed title is popped again in onDestroy, so the two calls stay paired for the
        // fragment's lifetime.
        PathStack.getInstance().push("本地铃声");
        deleteToggleButton = (Button) rootView.findViewById(R.id.ringtone_layer_text_button);
        setHelpButtonVisible(false);
        deleteToggleButton.setVisibility(View.VISIBLE);
        deleteToggleButton.setText("删除");
        deleteToggleButton.setTextColor(Color.parseColor("#ff333333"));
        deleteToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the edit state: "删除" means edit mode is off and a
                // click turns it on, and "取消" means it is on and a click turns it off.
                if (deleteToggleButton.getText().equals("删除")) {
                    setEditMode(true);
                    deleteToggleButton.setText("取消");
                } else {
                    setEditMode(false);
                    deleteToggleButton.setText("删除");
                    checkedCountText.setText("已选 0 首");
                }
            }
        });
        listView = (ListView) rootView.findViewById(R.id.topic_rintone_listview);
        noDataText = (TextView) rootView.findViewById(R.id.ringtont_nodata_img);
        // The adapter gets the UI handler and the ringtones list, so later changes to that list
        // show up after notifyDataSetChanged.
        adapter = new RingtoneDBAdapter(activity, handler, ringtones);

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        // Must run after listView and adapter are assigned, because it attaches listeners to
        // listView and its setEditMode call uses the adapter.
        setupViews(rootView);

        checkNetwork(activity);
        showListView();
        adapter.getMorePopup().showCutLayout();
        adapter.getMorePopup().hideDetailAndColor();
        adapter.setTaskListener(this);
        adapter.getMorePopup().setDeleteListener(new ItemClickCallback() {
            @Override
            public void onItemClick(View view, Object value) {
                switch (view.getId()) {
                    // Single-row delete from the popup: the row is marked, the counter is updated,
                    // and the dialog gets the row itself, "type_down" and the row's index in
                    // ringtones, or -1 when indexOf finds no equal row.
                    case R.id.ring_ro_delete_ll:
                        clickedRingtone = (Ringtone) value;
                        clickedRingtone.setIsDeleted(1);
                        updateSelectedCount();
                        int position = ringtones.indexOf(clickedRingtone);
                        new DeleteRingtoneDialog(activity, clickedRingtone, "type_down", workerHandler, position).show();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    public void initData2() {

    }

    /**
     * Leaves edit mode first if it is on. Otherwise it reads the "is_start" preference, which
     * defaults to true: when true it just finishes the activity. When false it sets the flag back
     * to true, starts KGMainActivity and then finishes.
     */
    private void handleBackPress() {
        if (selectAllLayout.getVisibility() == View.VISIBLE) {
            setEditMode(false);
        } else {
            boolean is_start = AppPreference.getInstance().getBoolean("is_start", true);
            resetTitleBackground();
            if (is_start) {
                activity.finish();
            } else {
                AppPreference.getInstance().putBoolean("is_start", true);
                startActivity(new Intent(activity, KGMainActivity.class));
                activity.finish();
            }
        }
    }

    private void setupViews(View rootView) {

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        dataLayout = (RelativeLayout) rootView.findViewById(R.id.data_view);
        selectAllLayout = (RelativeLayout) rootView.findViewById(R.id.select_all_view);
        deleteAllLayout = (LinearLayout) rootView.findViewById(R.id.delete_all_view);
        confirmButton = (Button) rootView.findViewById(R.id.ringtone_common_dialog_btn_ok);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.select_all_checkbox);
        checkedCountText = (TextView) rootView.findViewById(R.id.check_ring);
        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);

        // Exceptions and Errors from registration are only printed; in that case
        // receiverRegistered stays false, so releaseResources does not try to unregister.
        try {
            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction("com.zaltatro.android.movecall.single.check_network_state");
            downloadFilter.addAction("com.zaltatro.android.movecall.single.ringtone.load_down");
            downloadFilter.addAction("com.zaltatro.android.movecall.single.music.listchanged");
            // The flag prevents registering the receiver a second time if setupViews runs again.
            // releaseResources checks the same flag before unregistering and clears it, so a
            // rebuilt view registers again.
            if (!receiverRegistered) {
                activity.registerReceiver(downloadReceiver, downloadFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        // Starting with edit mode off also clears every selection mark and sets the counter text
        // to zero.
        setEditMode(false);
        confirmButton.setOnClickListener(deleteConfirmListener);
        deleteAllLayout.setOnClickListener(deleteConfirmListener);

        loadingDialog = new LoadingDialog(activity);

    }

    private View.OnClickListener playbackStopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PlaybackServiceUtil.pausePlayback();
            handleBackPress();
        }
    };

    /**
     * Checking the box marks every row and unchecking clears every mark. The counter is then
     * recounted from the marks, so with 12 rows a check gives "已选 12 首".
     */
    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                for (int i = 0; i < ringtones.size(); i++) {
                    ringtones.get(i).setIsDeleted(1);
                }
            } else {
                for (int i = 0; i < ringtones.size(); i++) {
                    ringtones.get(i).setIsDeleted(0);
                }

            }
            adapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    };

    /**
     * Bulk delete: recollects the marked rows into selectedRingtones and opens the dialog only
     * when at least one row is marked.
     */
    private View.OnClickListener deleteConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ringtone_common_dialog_btn_ok:
                case R.id.delete_all_view:
                    selectedRingtones.clear();
                    int count = 0;
                    for (int i = 0; i < ringtones.size(); i++) {
                        Ringtone item = ringtones.get(i);
                        if (item.getIsDeleted() == 1) {
                            count++;
                            selectedRingtones.add(item);
                        }
                    }

                    if (count > 0) {
                        // Unlike the single-row path, the dialog gets no ringtone, the count as
                        // text and -100 as position; for example, 3 marked rows pass "3".
                        new DeleteRingtoneDialog(activity, null, count + "", workerHandler, -100).show();
                    }
                    break;
                case R.id.ringtone_common_dialog_btn_cancel:
                    setEditMode(false);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Taps only act in edit mode, shown by the visible select-all bar. A tap flips the tapped
     * row's mark between 0 and 1, then refreshes the rows and the counter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (selectAllLayout.getVisibility() == View.VISIBLE) {
                clickedRingtone = (Ringtone) adapterView.getAdapter().getItem(position);
                if (clickedRingtone != null) {
                    if (clickedRingtone.getIsDeleted() == 0) {
                        clickedRingtone.setIsDeleted(1);
                    } else {
                        clickedRingtone.setIsDeleted(0);
                    }
                }
                adapter.notifyDataSetChanged();
                updateSelectedCount();
            }
        }
    };

    /**
     * A long press works only while the adapter is in edit mode. It marks the row under the press
     * and opens a delete dialog for the ringtone in that row's view holder. There it returns true,
     * so the click that would follow does not toggle the mark off again; otherwise it returns false.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            RingtoneDBAdapter.ViewHolder holder = (RingtoneDBAdapter.ViewHolder) view.getTag();
            if (adapter.isEditMode()) {
                if (selectAllLayout.getVisibility() == View.VISIBLE) {
                    if (position < ringtones.size()) {
                        clickedRingtone = ringtones.get(position);
                    }
                    if (clickedRingtone != null) {
                        clickedRingtone.setIsDeleted(1);
                    }
                    updateSelectedCount();
                }
                new DeleteRingtoneDialog(activity, holder.ringtone, "type_down", workerHandler, position).show();
                return true;
            }
            return false;
        }
    };

    /**
     * Turning edit mode on only shows the select-all and delete bars and keeps the current marks.
     * Turning it off unchecks select-all, hides both bars and resets every mark to 0. In both
     * cases the adapter is told the mode and the counter is recounted.
     */
    public void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            selectAllLayout.setVisibility(View.VISIBLE);
            deleteAllLayout.setVisibility(View.VISIBLE);
        } else {
            // Unchecking select-all may fire selectAllListener, which clears the marks too; the
            // loop below clears them either way.
            selectAllCheckBox.setChecked(isEditMode);
            selectAllLayout.setVisibility(View.GONE);
            deleteAllLayout.setVisibility(View.GONE);
            for (int i = 0; i < ringtones.size(); i++) {
                ringtones.get(i).setIsDeleted(0);
            }
        }
        adapter.setEditMode(isEditMode);
        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * The counter is always recalculated from the flags rather than tracked step by step, so it
     * stays right however the flags change. The flagged rows are collected into
     * selectedRingtones, which the delete reads.
     */
    private void updateSelectedCount() {
        int count = 0;
        selectedRingtones.clear();
        for (int i = 0; i < ringtones.size(); i++) {
            Ringtone item = ringtones.get(i);
            if (item.getIsDeleted() == 1) {
                count++;
                selectedRingtones.add(item);
            }
        }
        if (selectAllLayout.getVisibility() == View.VISIBLE && count <= 0) {
        }

        if (count > 0 && ringtones.size() > 0 && count == ringtones.size()) {
        }

        // For example, 2 marked rows out of 5 show "已选 2 首"; the text is set even when edit mode
        // is off.
        checkedCountText.setText("已选 " + count + " 首");
    }

    /**
     * Handles three actions registered in setupViews. A network-state change reloads the list only
     * when it is empty. A download update is forwarded to the adapter's row. A list change just
     * redraws the rows.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();

            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.check_network_state")) {

                if (checkNetwork(ctx)) {
                    if (adapter.getCount() <= 0) {
                        showListView();
                        // Removing any pending reload before sending keeps repeated network
                        // broadcasts from queuing several list rebuilds.
                        workerHandler.removeMessages(1);
                        workerHandler.sendEmptyMessage(1);
                    }
                }
            }

            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.ringtone.load_down")) {
                // The download state arrives as a serialized Ringtone under the "down_state"
                // extra; a missing value is ignored.
                Ringtone ringtoneState = (Ringtone) intent.getExtras()
                        .getSerializable("com.zaltatro.android.ringtone.down_state");
                if (ringtoneState != null) {

                    Logger.logDebugTagged("receiver", "ringtone id  " + ringtoneState.getId() + "   progress  "
                            + ringtoneState.getProgress() + "   status  " + ringtoneState.getStatus());

                    // Each setting state is passed on as the row state. States 6 and 1 also copy
                    // the state into the ringtone's status, and states 1 and 2 force the progress
                    // to 100 in place of the reported value.
                    if (ringtoneState.getmSettingState() == 4) {
                        updateRingtoneState(ringtoneState, 4, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 6) {
                        ringtoneState.setStatus(6);
                        updateRingtoneState(ringtoneState, 6, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 1) {
                        ringtoneState.setStatus(1);
                        updateRingtoneState(ringtoneState, 1, 100);

                        Logger.logDebugTagged("downlog", "下载成功 " + ringtoneState.getId() + "   progress  "
                                + ringtoneState.getProgress() + "   status  " + ringtoneState.getStatus());
                    } else if (ringtoneState.getmSettingState() == 7) {
                        updateRingtoneState(ringtoneState, 7, ringtoneState.getProgress());
                    } else if (ringtoneState.getmSettingState() == 2) {
                        Logger.logDebugTagged("downlog",
                                "1111111   ringtoneState is  null is " + (ringtoneState == null ? true : false));
                        updateRingtoneState(ringtoneState, 2, 100);
                    } else {
                        updateRingtoneState(ringtoneState, ringtoneState.getmSettingState(),
                                ringtoneState.getProgress());
                    }
                }

            }

            if (action != null && intent.getAction().equals("com.zaltatro.android.movecall.single.music.listchanged")) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Forwards the change to the adapter's first-page callback together with the list view. It
     * does nothing when the adapter or that callback is missing, or when listView is null.
     */
    public void updateRingtoneState(Ringtone ringtone, int state, int progress) {
        if (adapter == null)
            return;
        if (adapter.asFirstPageCallback() != null && listView != null) {
            adapter.asFirstPageCallback().onRingtoneItemClick(listView, ringtone, state, progress);
        }

    }



    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setEditMode(true);
        }
    };

    /**
     * The reload on resume happens only when the adapter has a setting dialog and that dialog is
     * not showing. The loading dialog is shown first unless the activity is finishing or it is
     * already up, and message 2 later dismisses it.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (adapter != null && adapter.settingDialog != null && !adapter.settingDialog.isShowing()) {

                if (!activity.isFinishing() && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                workerHandler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPlaybackStopped() {
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    @Override
    protected void onPlaybackUpdated() {
        if (adapter != null) {
            adapter.refreshFromPlayer();
        }
    }

    /**
     * UI-thread side of the handler protocol: 2 delivers a loaded list, 10648 ends a deletion,
     * 10649 shows the loading dialog and 170376 redraws the rows.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 2:
                // The loading dialog is dismissed before the payload is checked, so it also closes
                // when message 2 carries no RingtoneResponse.
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (msg != null && msg.obj instanceof RingtoneResponse) {
                    RingtoneResponse response = (RingtoneResponse) msg.obj;
                    // The adapter is cleared before the new rows are added, so a reload replaces
                    // the list rather than appending to it.
                    adapter.clearRingtones();
                    List<Ringtone> ringtoneList = response.getRingtoneList();
                    if (ringtoneList != null && ringtoneList.size() > 0) {
                        showListView();

                        for (Ringtone ringtone : response.getRingtoneList()) {
                            ringtones.add(ringtone);
                        }
                        // Scrolls back to the first row, which after sorting is the one with the
                        // largest local_data.
                        listView.setSelection(0);
                        adapter.notifyDataSetChanged();
                        noDataText.setVisibility(View.GONE);
                    } else {
                        adapter.notifyDataSetChanged();
                        noDataText.setVisibility(View.VISIBLE);
                    }

                }
                break;

            // Sent by deleteSelectedRingtones once the worker has finished, successfully or not,
            // with a result string in obj.
            case 10648:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Rows are taken out of the list here, on the UI thread, only after the worker has
                // handled every file.
                for (int i = 0; i < selectedRingtones.size(); i++) {
                    Ringtone item = selectedRingtones.get(i);
                    if (ringtones.contains(item)) {
                        ringtones.remove(item);
                    }
                }
                setEditMode(false);

                try {
                    if (deleteToggleButton.getText().equals("取消")) {
                        deleteToggleButton.setText("删除");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The text is either the delete_success string or delete_fail followed by the
                // exception message, as set by deleteSelectedRingtones.
                String result = (String) msg.obj;
                if (result != null && result.length() > 0) {
                    showToast(result);
                }
                // Reloading from storage rebuilds the list from what is actually left on disk and
                // in the database.
                sendEmptyWorkerMessage(1);

                if (adapter.getCount() <= 0) {
                }
                break;
            case 10649:
                if (!loadingDialog.isShowing())
                    loadingDialog.show();
                break;
            case 170376:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Worker-thread side of the handler protocol: message 1 rebuilds the full list and posts it
     * back as message 2, and message 10649 runs the deletion.
     */
    @Override
    protected void onWorkerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    RingtoneResponse response = new RingtoneResponse();
                    ArrayList<Ringtone> items = new ArrayList<Ringtone>();
                    // 本地铃声的实现
                    List<Ringtone> localList = RingtoneDao.listAllRingtones(activity);
                    if (localList != null) {
                        for (Ringtone localRingtone : localList) {
                            // Database rows whose URL contains StoragePaths.ringtoneDir are
                            // checked against the disk. A missing file gets its record removed and
                            // is not listed. Any other row is listed without a file check.
                            if (localRingtone.getUrl().indexOf(StoragePaths.ringtoneDir) >= 0) {
                                try {
                                    File file = new File(localRingtone.getFilePath());
                                    if (file.exists()) {
                                        items.add(localRingtone);
                                    } else {
                                        RingtoneDao.deleteSongFile(activity, localRingtone.getFilePath());
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                if (localRingtone.getDuration() == 0) {
                                    // For example, a reported length of 185400 becomes 185; the
                                    // integer division drops the remainder.
                                    int duation = ToolUtils.getFileDuration(localRingtone.getFilePath());
                                    //由于获取到的时间需要除以1000才是真实的时间
                                    localRingtone.setDuration(duation/1000);
                                }
                                items.add(localRingtone);
                            }
                        }
                    }

                    // Downloaded records follow the same rule: listed when the file exists,
                    // otherwise their download record is removed. Null entries are skipped, and an
                    // exception on one entry only skips that entry.
                    List<Ringtone> inListenList = RingtoneDao.listDownloadedRingtones(activity);
                    if (inListenList != null && inListenList.size() > 0) {

                        for (Ringtone localRingtone : inListenList) {
                            if (localRingtone != null) {
                                try {
                                    File file = new File(localRingtone.getFilePath());
                                    if (file.exists()) {
                                        items.add(localRingtone);
                                    } else {
                                        RingtoneDao.deleteDownloadFile(activity, localRingtone.getFilePath());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    // Scanned device ringtones are appended as they are, with no existence check
                    // and no duplicate check against the rows above.
                    List<Ringtone> localRingtones = RingtoneScanner.scanLocalRingtones(activity);
                    if (localRingtones != null && localRingtones.size() > 0) {
                        items.addAll(localRingtones);
                    }

                    // Sorts by local_data in descending order: for values 300 and 100 the
                    // comparator returns -1, so the row with 300 comes first, and equal values
                    // return 0.
                    Collections.sort(items, new Comparator() {
                        public int compare(Object ring1, Object ring2) {
                            return compareRingtones((Ringtone) ring1, (Ringtone) ring2);
                        }

                        int compareRingtones(Ringtone ring1, Ringtone ring2) {
                            long time1 = ring1.local_data;
                            long time2 = ring2.local_data;
                            if (time1 > time2)
                                return -1;
                            else if (time1 == time2)
                                return 0;
                            else
                                return 1;
                        }
                    });

                    response.setRingtoneList(items);

                    Message message = new Message();
                    message.what = 2;
                    message.obj = response;
                    // Any earlier undelivered message 2 is dropped, so only the newest list
                    // reaches the UI.
                    handler.removeMessages(2);
                    handler.sendMessage(message);
                    // Event 87 carries the number of rows found in its what field, for other
                    // subscribers.
                    EventData eventData = new EventData(87);
                    eventData.what = items.size();
                    EventHelper.postEvent(eventData);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 10649:
                deleteSelectedRingtones();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the worker thread. It asks the UI thread to show the loading dialog, deletes each
     * selected row's files, records and saved choices, then reports back with message 10648. Rows
     * are not removed from the shown list here.
     */
    private void deleteSelectedRingtones() {
        handler.sendEmptyMessage(10649);
        Message msg = handler.obtainMessage();
        try {
            msg.what = 10648;
            // The selection is read from selectedRingtones, which the UI thread rebuilds from the
            // flagged rows each time a flag changes. The list the adapter shows is read and
            // changed on the UI thread only, which may reload it meanwhile.
            for (int i = 0; i < selectedRingtones.size(); i++) {
                Ringtone item = selectedRingtones.get(i);
                // Only rows still marked 1 and having a file path are processed. Each one waits
                // 0.5 seconds after its download is cancelled, so 4 rows take at least 2 seconds.
                if (item.getIsDeleted() == 1) {
                    if (item != null && item.getFilePath() != null) {
                        adapter.buildShareInfo(item);
                        // 先取消下载 再删除文件
                        if (item != null) {
                            DownloadServiceClient.cancelDownload(item.getId());
                            Thread.sleep(500);// 睡眠0.5秒，等待下载停止
                        }
                        RingtoneDao.deleteSongFile(activity, item.getFilePath());
                        RingtoneDao.deleteDownloadFile(activity, item.getFilePath());
                        RingtoneDao.deleteSongRecord(activity, item);
                        scanMediaFile(item.getFilePath());
                        // The alarm message is reset for every processed row, whether or not that
                        // row was the alarm ringtone.
                        RingtoneSettings.setAlarmMessage(activity, "");

                        Ringtone alarmRingtone = RingtonePrefs.getAlarmRingtone(activity);
                        Ringtone messageRingtone = RingtonePrefs.getMessageRingtone(activity);
                        Ringtone callRingtone = RingtonePrefs.getCallRingtone(activity);

                        // The saved alarm, message and call ringtones are each cleared only when
                        // their id is non-empty and equals the deleted row's id.
                        if (alarmRingtone != null && alarmRingtone.getId().length() > 0
                                && alarmRingtone.getId().equals(item.getId()))
                            RingtonePrefs.saveAlarmRingtone(activity, null);
                        if (messageRingtone != null && messageRingtone.getId().length() > 0
                                && messageRingtone.getId().equals(item.getId()))
                            RingtonePrefs.saveMessageRingtone(activity, null);

                        if (callRingtone != null && callRingtone.getId().length() > 0 && callRingtone.getId()
                                .equals(item.getId()))
                            RingtonePrefs.saveCallRingtone(activity, null);

                        // The same id check is applied to the last-used alarm, message and call
                        // ringtones.
                        Ringtone lastAlarmRingtone = RingtonePrefs.getLastAlarmRingtone(activity);
                        Ringtone lastMessageRingtone = RingtonePrefs.getLastMessageRingtone(activity);
                        Ringtone lastCallRingtone = RingtonePrefs.getLastCallRingtone(activity);

                        if (lastAlarmRingtone != null && lastAlarmRingtone.getId().length() > 0
                                && lastAlarmRingtone.getId().equals(item.getId()))
                            RingtonePrefs.saveLastAlarmRingtone(activity, null);
                        if (lastMessageRingtone != null && lastMessageRingtone.getId().length() > 0
                                && lastMessageRingtone.getId().equals(item.getId()))
                            RingtonePrefs.saveLastMessageRingtone(activity, null);
                        if (lastCallRingtone != null && lastCallRingtone.getId().length() > 0
                                && lastCallRingtone.getId().equals(item.getId()))
                            RingtonePrefs.saveLastCallRingtone(activity, null);
                    }
                }
            }

            // These two broadcasts are sent once after the loop, not once per row.
            activity.sendBroadcast(new Intent("com.zaltatro.android.movecall.ring.single.manage_notify"));

            activity.sendBroadcast(new Intent("com.zaltatro.android.movecall.single.manage_notifys"));
            msg.obj = KGRingApplication.getMyApplication().getApplication().getResources()
                    .getString(R.string.delete_success);
        } catch (Exception e) {
            e.printStackTrace();
            msg.obj = getResources().getString(R.string.delete_fail) + e.getLocalizedMessage();
        }
        // Sent in both the success and failure cases, so the UI always dismisses the loading
        // dialog, leaves edit mode and reloads.
        handler.sendMessage(msg);
    }

    /**
     * Asks the media store to rescan a deleted file's path. On API 19 and above this goes through
     * MediaScannerConnection with no MIME type and no callback. Below API 19 it broadcasts
     * ACTION_MEDIA_MOUNTED for the file's URI, and exceptions are only printed.
     */
    private void scanMediaFile(String filename) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上，使用MediaScannerConnection.scanFile
                MediaScannerConnection.scanFile(KGRingApplication.getContext(), new String[]{filename}, null, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
                Intent scanIntent = new Intent();
                scanIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                scanIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, FileProviderConfig.AUTHORITY, new File(filename)));
                activity.sendBroadcast(scanIntent);//通知媒体库刷新
            } else {//4.4以下使用广播扫描
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(filename))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Only records the requested page index; pageSize is not stored. Every page request reloads
     * the whole list with worker message 1.
     */
    @Override
    public void onPageLoad(int pageSize, int pageIndex) {
        Logger.logDebugTagged("pagelog", "pageSize:" + pageSize + "PageIndex:" + pageIndex);
        this.pageIndex = pageIndex;
        workerHandler.sendEmptyMessage(1);
    }

    /**
     * Always false, so the list never asks for a further page.
     */
    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the receiver, the event subscription and the dialogs together with the view
        // they serve.
        releaseResources();
    }

    /**
     * Event 20 refreshes the adapter's user info. Event 33 copies an upload flag from the event's
     * Ringtone onto the matching row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        switch (eventData.value) {
            case 20:
                adapter.refreshUserInfo();
                break;
            case 33:
                Ringtone state = (Ringtone) eventData.payload;
                // When indexOf returns a positive index, that row is updated. Otherwise the rows
                // are searched by file path, and only the first row with an equal path is updated.
                int index = ringtones.indexOf(state);
                if (index > 0) {
                    Ringtone item = ringtones.get(index);
                    item.setIsUpload(state.getIsUpload());
                    adapter.notifyDataSetChanged();
                } else {
                    if (ringtones != null) {
                        int size = ringtones.size();
                        for (int i = 0; i < size; i++) {
                            Ringtone ringtone = ringtones.get(i);
                            if (ringtone.getFilePath().equals(state.getFilePath())) {
                                ringtone.setIsUpload(state.getIsUpload());
                                adapter.notifyDataSetChanged();
                                break;
                            }

                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Undoes what onActivityCreated and setupViews set up. The receiver is unregistered only if
     * the flag says it was registered, and the flag is then cleared. Exceptions and Errors in this
     * block are ignored so that the rest of teardown still runs.
     */
    private void releaseResources() {
        try {
            EventHelper.unregister(this);
            if (downloadReceiver != null && receiverRegistered) {
                activity.unregisterReceiver(downloadReceiver);
                receiverRegistered = false;
            }

            if (adapter != null) {
                adapter.dismissSettingDialog(activity);
            }
        } catch (Exception | Error e) {
        }

        // Kept outside the try block, so the loading dialog is still dismissed when an earlier
        // step fails.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pops the title that onActivityCreated pushed onto the path stack.
        PathStack.getInstance().pop();
    }
}
