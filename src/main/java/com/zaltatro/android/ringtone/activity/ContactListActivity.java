/*
 * Lists the phone's contacts so the user can pick some and then, depending on the integer fromType
 * read from the intent, apply a ringtone to them (0), reset their custom ringtones (1), or hand
 * them back through an event for a video show (2). onCreate reads the extras and calls initViews,
 * which builds the views and asks for contact-read permission. loadContacts then sends worker
 * message 1. onWorkerMessage builds the contact list from the system and ContactRepository and
 * returns it as message 2 to onMessage, which fills the adapter through showContacts. The field
 * contacts, the array checkedStates and the adapter rows share one index per contact, and
 * checkedStates stays null until the first load finishes. The setting button starts the write path
 * that fits the mode: setRingtoneToContacts with isRingtoneAvailable and RingtoneSetHandler, or
 * restoreDefaultRingtone.
 */
package com.zaltatro.android.ringtone.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.utils.CommonUtils;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.adapter.ContactAdapter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.BaseWorkerShowFragmentActivity;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.database.repository.ContactRepository;
import com.zaltatro.android.ringtone.database.repository.VideoPathRepository;
import com.zaltatro.android.ringtone.database.repository.VideoUseRepository;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.kgplayback.PlaybackServiceUtil;
import com.zaltatro.android.ringtone.model.ContactEntity;
import com.zaltatro.android.ringtone.model.ProgressStatus;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneContact;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.VideoShow;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtoneSetter;
import com.zaltatro.android.ringtone.util.DefaultRingtoneSetter;
import com.zaltatro.android.ringtone.util.StorageUtils;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.ListPageView;
import com.zaltatro.android.ringtone.widget.SideBar;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 联系人列表点击设置
 * 已经联系人铃声设置
 */
public class ContactListActivity extends BaseWorkerShowFragmentActivity {

    /**
     * Paged list that hosts the contact rows; it receives pageIndex and pageSize once, in
     * setupContactList.
     */
    private ListPageView listView;
    private ContactAdapter contactAdapter; //列表适配器
    private SideBar sideBar; //右侧排列组件
    private WindowManager windowManager;
    private TextView positionTextView; //右侧排列字母显示（A-Z）
    /**
     * Pushed into listView once when the list is set up; nothing in this class changes them
     * afterwards.
     */
    private int pageIndex = 1, pageSize = 20;

    private View errorView;
    /**
     * 没有网络视图
     **/
    private View noInternetView;
    /**
     * 分页视图
     **/
    private ViewFlipper viewFlipper;
    //联系人数据
    private List<ContactEntity> contacts;
    /**
     * Row map keys, in the same order as the view ids passed to the ContactAdapter constructor;
     * other code uses index 2 for the checked flag, 3 for the ring text and 4 for the
     * play/stop/arrow icon resource.
     */
    private String[] contactKeys = new String[]{"alpha", "name", "isChecked", "ringName", "tipsIcon"};
    private TextView settingView; //设置
    /**
     * One flag per entry of contacts, at the same index. It is created in onMessage, resized in
     * restoreDefaultRingtone, and stays null until contacts have loaded.
     */
    private boolean[] checkedStates = null;
    private RingtoneSetHandler ringtoneSetHandler;
    /**
     * Read from the "ring" extra in setupContactList; setRingtoneToContacts and RingtoneSetHandler
     * both read this field rather than the ringtone passed through messages.
     */
    private Ringtone ringtone = null;
    private int fromType; //0-来电时入口；1-我的中入口
    /**
     * Replaced by the manager layout in onCreate when fromType is modeOne.
     */
    private int itemLayoutId = R.layout.contact_list_item;
    /**
     * Set when the second callback passed to the read-contacts permission request fires; onResume
     * then checks the permission again on every later resume, because nothing resets it.
     */
    private boolean pendingPermissionGrant;

    /**
     * Compared against fromType; modeOne and modeTwo choose the branches throughout, while
     * fromType 0 is matched as a literal in settingClickListener.
     */
    private final int modeOne = 1, modeTwo = 2, modeThree = 3, modeFour = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_activity_contactlist);
        // When the extra is missing, fromType keeps its default of 0, the ringtone-setting path.
        if (getIntent().hasExtra("from_type")) {
            this.fromType = getIntent().getIntExtra("from_type", 0);
        }
        // Contact ids that showContacts marks as checked when the rows are built, so a caller can
        // reopen the page with an earlier selection.
        if (getIntent().hasExtra("select_contact")) {
            this.selectedContactIds = getIntent().getIntArrayExtra("select_contact");
        }

        // In modeOne, rows start out playable and only the manage button turns on selection; every
        // other mode starts in selection mode, so taps toggle checkboxes at once.
        if (this.fromType == modeOne) {
            this.itemLayoutId = R.layout.contact_list_item_manager;
            manageMode = false;
        } else {
            manageMode = true;
        }

        // The views must exist before the report below, and setupContactList inside initViews
        // already reads the "ring" extra.
        initViews();

        // The exposure report is sent only when a video show arrives with fromType modeTwo; the
        // same videoShow is reused for the success report in settingClickListener.
        if (getIntent().hasExtra("video_show") && fromType == modeTwo) {
            videoShow = (VideoShow) getIntent().getParcelableExtra("video_show");
            try {
                String userId = "";
                String kugouId = "";
                // Without an account both parts stay empty, giving ":"; an account with user id
                // "12" and an empty second id gives "12:", because AccountCodec only runs on a
                // non-empty value.
                if (videoShow.account != null) {
                    userId = videoShow.account.getUser_id();
                    kugouId = videoShow.account.kugou_id;
                    if (!StringUtils.isEmptyOrNull(kugouId)) {
                        kugouId = AccountCodec.encode(kugouId);
                    }
                }
                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_CONTACT_PAGE_EXPOSURE).setIntVar1(videoShow.video_id).setStringVar1(userId + ":" + kugouId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Registered last so onEventMainThread can run; onDestroy unregisters.
        EventHelper.register(this);
    }

    /**
     * Only assigned in setupContactList for modeOne; toggleManageMode reads it, so that method
     * must only run in that mode.
     */
    private Button manageButton;
    /**
     * True means a row tap toggles its checkbox; false means a tap previews the ringtone or opens
     * the video detail.
     */
    private boolean manageMode;
    private ImageView contactTipView;
    /**
     * Created lazily by playRingtone, reused across rows, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Filled from the intent only in modeTwo; it stays null otherwise, which skips the success
     * report.
     */
    private VideoShow videoShow;

    private void initViews() {
        // Adds this activity to the application's activity list; onDestroy removes it with
        // finishActivity.
        KGRingApplication.getMyApplication().addActivity(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        errorView = findViewById(R.id.error_rl);
        findViewById(R.id.video_go).setOnClickListener(toolbarClickListener);
        // 设置或者恢复
        settingView = (TextView) findViewById(R.id.contact_setting);
        contactTipView = (ImageView) findViewById(R.id.contact_tip);
        settingView.setOnClickListener(settingClickListener);

        // Inflated with no parent because setupContactList attaches it to the window manager as a
        // floating overlay, not to this layout.
        positionTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        positionTextView.setVisibility(View.INVISIBLE);
        noInternetView = findViewById(R.id.no_internet_id);
        // The no-network view and flipper child 0 are set up front; tapping that view sends the
        // flipper back to child 0 through toolbarClickListener.
        noInternetView.setVisibility(View.VISIBLE);
        viewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper);
        viewFlipper.setDisplayedChild(0);
        listView = (ListPageView) findViewById(R.id.mListView);
        sideBar = (SideBar) findViewById(R.id.mSideBar);

        findViewById(R.id.ringtone_layer_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listView.setOnItemClickListener(itemClickListener);
        noInternetView.setOnClickListener(toolbarClickListener);
        // The adapter takes the empty messageHandler, the layout for the mode, the key-to-view-id
        // pairs, and a flag that is true only in modeOne.
        contactAdapter = new ContactAdapter(getBaseContext(), messageHandler, itemLayoutId, contactKeys, new int[]{R.id.alpha, R.id.name, R.id.check_contact,
                R.id.ring_name, R.id.ring_tips_icon}, fromType == modeOne);

        listView.setAdapter(contactAdapter);
        // The progress bar shows until onMessage either removes the footer or replaces it with the
        // empty text.
        listView.setProggressBarVisible(true);

        setupContactList();
    }

    private void setupContactList() {
        // Only modeOne gets the manage toggle, and its setting button reads "恢复默认" and stays
        // hidden until manage mode is on.
        if (this.fromType == modeOne) {
            manageButton = (Button) findViewById(R.id.ringtone_layer_text_button);
            manageButton.setVisibility(View.VISIBLE);
            manageButton.setTextColor(Color.parseColor("#333333"));
            manageButton.setText("管理");
            manageButton.setOnClickListener(toolbarClickListener);

            settingView.setText("恢复默认");
            settingView.setVisibility(View.GONE);
        }
        // The tip icon opens the permission notice dialog; updateContactIconVisibility decides
        // when the icon can be seen.
        contactTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallLogPermissionDialog();
            }
        });

        // Built on the thread running onCreate, so messages from the download callback are handled
        // on that thread's looper.
        ringtoneSetHandler = new RingtoneSetHandler();
        listView.setPageIndex(pageIndex);
        listView.setPageSize(pageSize);
        // The letter column gets the screen height minus 48dp; for example, 1920px at density 3.0
        // leaves 1920 - 144 = 1776px.
        sideBar.layoutLetters(sideBar.getScreenHeight(this) - dpToPx(getBaseContext(), 48));
        sideBar.setListView(listView);
        // 居中显字
        sideBar.setVisibility(View.GONE);
        // The letter popup sits in its own window, not focusable and not touchable, so it never
        // takes touches from the list beneath it; onDestroy must remove it again.
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(positionTextView, mLayoutParams);
        sideBar.setTextView(positionTextView);
        ringtone = (Ringtone) getIntent().getSerializableExtra("ring");
        //启动的时候先申请权限
        if (RuntimePermissionHelper.hasReadContactsPermission(this)) {
            loadContacts();
        } else {
            RuntimePermissionHelper.requestSinglePermission(ContactListActivity.this, Manifest.permission.READ_CONTACTS,
                    "温馨提醒:\n\n联系人铃声设置需要读取联系人权限\n\n开启权限后动来电才能正常运作",
                    "不赋予相关权限，动来电无法正常设置联系人铃声", new Runnable() {
                        @Override
                        public void run() {
                            loadContacts();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pendingPermissionGrant = true;
                        }
                    });
        }
    }

    private void loadContacts() {
        // Worker message 1 is handled in onWorkerMessage as stateOne; its result returns as
        // message 2 to onMessage.
        sendEmptyWorkerMessage(1);
        // The tip icon depends on the permission, so it is refreshed on every load.
        updateContactIconVisibility();
    }

    /**
     * Rebuilds the adapter rows, one key map per contact, in list order, which keeps row i,
     * contacts index i and checkedStates index i aligned.
     */
    private void showContacts(List<ContactEntity> contacts) {
        if (contacts != null && contacts.size() > 0) {
            contactAdapter.setContacts(contacts);
            {

                for (int i = 0; i < contacts.size(); i++) {
                    // A first contact whose title is "-1" hides the letter bar again after
                    // onMessage showed it.
                    if (i == 0 && contacts.get(i).getContactTitle() != null && contacts.get(i).getContactTitle().equals("-1")) {
                        sideBar.setVisibility(View.GONE);
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Reads the field, not the parameter; onMessage passes the field itself, so
                    // both name the same list.
                    ContactEntity entity = this.contacts.get(i);
                    map.put(contactKeys[0], entity.getContactTitle());
                    map.put(contactKeys[1], entity.getContactName());

                    // With a video, equal ring and video names give "视频：name"; different names
                    // give both parts, each shortened by truncateRingName; without a video only
                    // "铃声：" plus the ring name is shown.
                    if (!TextUtils.isEmpty(entity.getVideoName())) {
                        String ringName = entity.getRingName();
                        String videoName = entity.getVideoName();
                        if (entity.getVideoName().equals(ringName)) {
                            map.put(contactKeys[3], "视频：" + videoName);
                        } else {
                            map.put(contactKeys[3], "铃声：" + truncateRingName(ringName) + " + 视频：" + truncateRingName(videoName));
                        }
                    } else {
                        map.put(contactKeys[3], "铃声：" + entity.getRingName());
                    }

                    map.put(contactKeys[4], R.drawable.contacts_icon_play);
                    // In modeOne, a contact that has a video path shows the arrow, meaning a tap
                    // opens the video detail instead of playing audio.
                    if (this.fromType == modeOne) {
                        if (isVideoPathEmpty(entity)) {
                            map.put(contactKeys[4], R.drawable.contacts_icon_play);
                        } else {
                            map.put(contactKeys[4], R.drawable.contacts_icon_arrow);
                        }
                    }
                    // Before the first load finishes, checkedStates is null and every row is
                    // unchecked; afterwards, ids from the select_contact extra set the matching
                    // flags.
                    if (checkedStates != null) {
                        if (selectedContactIds != null) {
                            for (int selectedId : selectedContactIds) {
                                if (selectedId == entity.getContactID()) {
                                    checkedStates[i] = true;
                                    break;
                                }
                            }
                            // Runs once per row while preselected ids exist, so the final call
                            // leaves the label with the total checked count.
                            updateSettingButton();
                        }
                        map.put(contactKeys[2], checkedStates[i]);
                    } else {
                        map.put(contactKeys[2], false);
                    }
                    contactAdapter.addItem(map);
                }
            }
        }
    }

    /**
     * Shortens names longer than 16 bytes. For example, "abcdefghijklmnopqrst" (20 bytes) becomes
     * "abcdefghijklmnop...". If the UTF-8 step throws, the fallback keeps the first 8 characters
     * plus "...".
     */
    private String truncateRingName(String ringName) {
        if (!TextUtils.isEmpty(ringName) && ringName.getBytes().length > 16) {
            try {
                ringName = truncateUtf8(ringName, 16) + "...";
            } catch (Exception e) {
                if (ringName.length() > 8) {
                    ringName = ringName.substring(0, 8) + "...";
                }
                e.printStackTrace();
            }
        }
        return ringName;
    }

    /**
     * Cuts the UTF-8 bytes at maxBytes, decodes that prefix to learn how many characters it spans,
     * and returns that many leading characters of the original string. Null, or a string within
     * the limit, comes back unchanged.
     */
    private static String truncateUtf8(String s, int maxBytes) throws Exception {
        if (s != null) {
            byte[] b = s.getBytes("UTF-8");
            if (b.length > maxBytes) {
                String result = new String(b, 0, maxBytes, "UTF-8");
                return s.substring(0, result.length());
            }
        }
        return s;
    }

    private int[] selectedContactIds;

    /**
     * Rounds to the nearest pixel; 48dp at density 2.0 gives (int)(96 + 0.5) = 96.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Flips manage mode in modeOne. Entering shows the setting button and stops playback; leaving
     * clears every check both in checkedStates and in the adapter rows.
     */
    private void toggleManageMode() {
        // Entering is refused when there are no contacts, but leaving is always allowed, so
        // restoreDefaultRingtone can close the mode even after removing the last contact.
        if ((contacts == null || contacts.size() == 0) && !manageButton.isSelected()) {
            ToolUtils.showToast(getApplicationContext(), "没有联系人");
        } else {
            manageButton.setSelected(!manageButton.isSelected());
            manageMode = manageButton.isSelected();
            if (manageMode) {
                manageButton.setText("取消");
                settingView.setVisibility(View.VISIBLE);
                // While checkboxes are shown a tap selects instead of playing, so a running
                // preview is stopped.
                stopPlayback();
            } else {
                manageButton.setText("管理");
                settingView.setVisibility(View.GONE);
                for (int i = 0; i < checkedStates.length; i++) {
                    checkedStates[i] = false;
                }
                contactAdapter.setBooleanForAll(contactKeys[2], false);
                contactAdapter.notifyDataSetChanged();
                updateSettingButton();
            }

            if (contactAdapter != null) {
                // Child 2 is the checkbox and child 4 the play or arrow icon; exactly one of the
                // two is visible in each mode.
                contactAdapter.setChildVisible(2, manageMode);
                contactAdapter.setChildVisible(4, !manageMode);
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isVideoPathEmpty(ContactEntity entity) {
        return TextUtils.isEmpty(entity.getVideoPath());
    }

    /**
     * Previews a contact's ringtone on the shared player and swaps row icons, so at most one row
     * shows the stop icon.
     */
    private void playRingtone(ContactEntity entity, final int position) {
        String uri = entity.getRingUri();
        try {
            Uri ringtoneUri;
            // A contact without a ring URI uses the system default ringtone; if that is null as
            // well, nothing plays.
            if (TextUtils.isEmpty(uri)) {
                ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            } else {
                ringtoneUri = Uri.parse(uri);
            }
            if (ringtoneUri != null) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // The shared player is reset before it gets a new source, since the same instance
                // serves every row.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getApplicationContext(), ringtoneUri);
                // Completion and error both restore the play icon on the row captured here, not on
                // whatever playingPosition holds later.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        contactAdapter.putInt(position, contactKeys[4], R.drawable.contacts_icon_play);
                        contactAdapter.notifyDataSetChanged();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        contactAdapter.putInt(position, contactKeys[4], R.drawable.contacts_icon_play);
                        contactAdapter.notifyDataSetChanged();
                        return false;
                    }
                });
                // prepare runs synchronously, so a broken source throws here and is caught below
                // before any icon changes.
                mediaPlayer.prepare();
                // The row that was playing before gets its play icon back before the new row shows
                // the stop icon.
                if (playingPosition != -1) {
                    contactAdapter.putInt(playingPosition, contactKeys[4], R.drawable.contacts_icon_play);
                }
                contactAdapter.putInt(position, contactKeys[4], R.drawable.contacts_icon_stop);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Updated even when the source failed or the URI was null, so a tap on the same row then
        // starts playback again.
        playingPosition = position;
    }

    private void stopPlayback() {
        // Only a player that is actually playing is stopped, and its row icon reset.
        if (isPlaying()) {
            mediaPlayer.stop();
            contactAdapter.putInt(playingPosition, contactKeys[4], R.drawable.contacts_icon_play);
        }
    }

    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private int playingPosition = -1;

    /**
     * 更新设置文本按钮
     */
    private void updateSettingButton() {
        // Counts the true flags, then shows the mode's label with the count; three checked
        // contacts outside modeOne read "设置(3)", and none read plain "设置".
        int count = 0;
        for (Boolean isChecked : checkedStates) {
            if (isChecked) {
                count++;
            }
        }
        String text;
        if (fromType == modeOne) {
            text = "恢复默认";
        } else {
            text = "设置";
        }
        if (count > 0) {
            settingView.setText(text + "(" + count + ")");
        } else {
            settingView.setText(text);
        }
    }

    /**
     * 处理联系人铃声设置的Handler
     */
    private class RingtoneSetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final Ringtone ring = (Ringtone) msg.obj;
                    // The file path and URI come from the ringtone field set from the intent;
                    // nothing happens when the file is missing.
                    File ringtoneFile = new File(ringtone.getFilePath());
                    if (ringtoneFile.exists()) {
                        final Uri uri = DefaultRingtoneSetter.getRingtoneUri(ContactListActivity.this, ringtone);
                        // Without a content URI for the file, a failure toast is shown and no
                        // contact is changed.
                        if (uri == null) {
                            Toast.makeText(ContactListActivity.this, "联系人来电铃声设置失败，请稍后尝试", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String uriString = uri.toString();
                        List<String> okNames = new ArrayList<String>();
                        boolean updateSuccess = false;
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                ContactEntity entity = contacts.get(i);
                                // Contacts flagged with isRingIsPath receive the absolute file
                                // path; all others receive the content URI string.
                                if (entity.isRingIsPath()) {
                                    contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneFile.getAbsolutePath());
                                } else {
                                    contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uriString);
                                }
                                // The shared contentValues is filled again for each contact; every
                                // put replaces the values left by the previous contact.
                                contentValues.put(ContactsContract.Contacts._ID, entity.getContactID());
                                // Set before the update runs, so the reporting block below runs
                                // whenever at least one contact was checked; okNames only holds
                                // contacts whose update returned normally.
                                updateSuccess = true;
                                try {
                                    // A failing update is swallowed, and that contact's name is
                                    // simply left out of the toast.
                                    getContentResolver().update(entity.getContactUri(), contentValues, null, null);
                                    okNames.add(entity.getContactName());
                                    updateSuccess = true;
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (updateSuccess) {
                            // Names are joined with "、", then cut at the last separator; okNames
                            // [A, B] gives "A、B、" and then "成功设置A、B来电铃声".
                            StringBuffer names = new StringBuffer();
                            for (int i = 0; i < okNames.size(); i++) {
                                StatisticsUtil.onEvent(ContactListActivity.this, "set_contact_count");
                                names.append(okNames.get(i) + "、");
                            }
                            if (names.length() > 0) {
                                ToastUtil.showLongToast(KGRingApplication.getMyApplication().getApplication(), "成功设置" + names.substring(0, names.lastIndexOf("、")) + "来电铃声");
                            }
                            StatisticsUtil.onEvent(ContactListActivity.this, "V350_setpersonal_click");
                            com.zaltatro.android.ringtone.statistic.StatisticReporter.reportEvent(ContactListActivity.this, 4);
                            // The ringtone-set report is only sent when getIsMake() is not 1 and
                            // getIs_kugou() is not "1".
                            if (1 != ringtone.getIsMake() && !"1".equals(ringtone.getIs_kugou())) {
                                com.zaltatro.android.ringtone.statistic.StatisticReporter.reportRingtoneSet(KGRingApplication.getMyApplication().getApplication(), ringtone.getId(), "1", ringtone);
                            }
                            // With both setting fields present the name is used as the event
                            // value; with only the id, the value is "来电".
                            if (!TextUtils.isEmpty(ringtone.uMeng_setting_id) && !TextUtils.isEmpty(ringtone.uMeng_setting_name))
                                StatisticsUtil.onEventWithValue(ContactListActivity.this, ringtone.uMeng_setting_id,
                                        ringtone.uMeng_setting_name);
                            else if (!TextUtils.isEmpty(ringtone.uMeng_setting_id))
                                StatisticsUtil.onEventWithValue(ContactListActivity.this, ringtone.uMeng_setting_id, "来电");

                            StatisticsUtil.onEventWithValue(ContactListActivity.this, "settingsuccess", "来电");
                            if (ringtone != null) {
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_RINGTONE_CROP_PAGE_EVENT)
                                        .setFromType("指定联系人")
                                        .setIntVar1(ringtone.getId())
                                        .setSongHash(ringtone.kg_hash)
                                        .setStringVar2(ringtone.mixId)
                                        .setEventSource(Ringtone.getRingSource(ringtone))
                                        .setFromSource(ringtone.setFo)
                                        .setReferrer(ringtone.r)
                                        .setStyle("音频")
                                        .setSongName(ringtone.getSong())
                                        .setIntVar1(ringtone.getRingId())
                                        .setStringVar1(ringtone.getDiy_user_id() + ":")
                                        .setFileSize(ringtone.fo));

                            }

                            // The set counter is raised on the same object that event 67 carries
                            // to subscribers.
                            ringtone.settingtimes += 1;
                            final EventData eventData = new EventData(67);
                            eventData.payload = ringtone;
                            EventHelper.postEvent(eventData);

                        }
                    }
                    break;
                // Sent by the download callback's onFailure.
                case 3:
                    ToolUtils.showToast(ContactListActivity.this, "下载失败，请检查网络！");
                    break;
            }
        }

    }

    /**
     * 设置铃声到通讯录
     */
    private ContentValues contentValues = null;
    /**
     * The manage button toggles manage mode; the no-network view returns the flipper to its first
     * child.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ringtone_layer_text_button:
                    toggleManageMode();
                    break;
                case R.id.no_internet_id:
                    viewFlipper.setDisplayedChild(0);
                    break;
            }
        }
    };

    /**
     * Handles no messages; it is only passed to the adapter, and onDestroy clears its queue.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };
    /**
     * Row taps toggle selection in manage mode; otherwise they preview audio or open the contact's
     * video detail.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (manageMode) {
                // The bounds check ignores taps on rows beyond the flag array, such as a list
                // footer.
                if (checkedStates != null && position < checkedStates.length) {

                    if (checkedStates[position]) {
                        checkedStates[position] = false;
                    } else {
                        checkedStates[position] = true;
                    }

                    if (contactAdapter != null) {
                        // The adapter row is updated along with the flag so the checkbox matches
                        // checkedStates.
                        contactAdapter.putBoolean(position, contactKeys[2], checkedStates[position]);
                    }
                    updateSettingButton();
                }
            } else {
                try {
                    // Any exception while reading the entity or opening a page is printed and the
                    // tap does nothing more.
                    ContactEntity entity = contacts.get(position);
                    if (isVideoPathEmpty(entity)) {
                        //我的联系人列表点击试听
                        if (playingPosition == position && isPlaying()) {
                            stopPlayback();
                        } else {
                            // In modeOne the playback service is paused first, so two sounds don't
                            // play at once.
                            if (fromType == modeOne) {
                                PlaybackServiceUtil.pausePlayback();
                            }
                            playRingtone(entity, position);
                        }
                    } else {
                        //跳转视频详情页
                        VideoShow videoShow = new VideoShow();
                        // The detail page gets a VideoShow built from the contact's stored video
                        // fields, with the local video path used as both url and videoPath.
                        videoShow.video_id = entity.getVideoID();
                        videoShow.url = entity.getVideoPath();
                        videoShow.videoPath = entity.getVideoPath();
                        videoShow.white_nickname = entity.getVideoAuthor();
                        videoShow.content = entity.getVideoName();
                        videoShow.ringPath = entity.getRingUri();
                        User.UserInfo userInfo = new User.UserInfo();
                        userInfo.kugou_id = entity.video_author_kugou_id;
                        userInfo.setUser_id(entity.video_author_id);
                        videoShow.account = userInfo;
                        // Without a contact ring URI, the system default ringtone URI is passed,
                        // when one exists.
                        if (TextUtils.isEmpty(videoShow.ringPath)) {
                            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                            if (defaultRingtoneUri != null && defaultRingtoneUri.toString() != null) {
                                videoShow.ringPath = defaultRingtoneUri.toString();
                            }
                        }
                        videoShow.local = 1;
                        PageNavigator.openVideoDetailWithShow(ContactListActivity.this, videoShow, "我的-指定联系人");
                        // The preview is stopped because another page is opening.
                        stopPlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    };

    /**
     * Message codes: stateOne is the worker request sent by loadContacts, and stateTwo carries the
     * loaded list back to onMessage.
     */
    private final int stateOne = 1, stateTwo = 2;
    private View.OnClickListener settingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The setting button's action depends on fromType: apply the ringtone, reset to the
            // default, or return the selection.
            switch (fromType) {
                case 0:
                    ContactEntity ce = null;
                    // The first checked contact is only looked up to confirm that something is
                    // selected; setRingtoneToContacts walks all flags itself.
                    if (checkedStates != null && checkedStates.length > 0) {
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                ce = contacts.get(i);
                                break;
                            }
                        }
                    }
                    if (ce == null) {
                        ToastUtil.showToast(getApplicationContext(), "请选择联系人");
                        return;
                    }
                    // Storage permission comes first, then write-contacts permission, and only
                    // then setRingtoneToContacts; refusing storage closes the page.
                    RuntimePermissionHelper.requestStoragePermission(ContactListActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            if (RuntimePermissionHelper.hasWriteContactsPermission(getApplicationContext())) {
                                setRingtoneToContacts();
                            } else {
                                RuntimePermissionHelper.requestSinglePermission(ContactListActivity.this, RuntimePermissionHelper.WRITE_CONTACTS_PERMISSIONS[0],
                                        "温馨提醒:\n\n联系人铃声设置需要修改联系人权限\n\n开启权限后动来电才能正常运作",
                                        "不赋予相关权限，动来电无法正常恢复联系人铃声",
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                setRingtoneToContacts();
                                            }
                                        }, null);
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
                    break;
                // modeOne resets the checked contacts once write-contacts permission is held,
                // asking for it first if needed.
                case modeOne:
                    if (RuntimePermissionHelper.hasWriteContactsPermission(getApplicationContext())) {
                        restoreDefaultRingtone();
                    } else {
                        RuntimePermissionHelper.requestSinglePermission(ContactListActivity.this, RuntimePermissionHelper.WRITE_CONTACTS_PERMISSIONS[0],
                                "温馨提醒:\n\n联系人铃声设置需要修改联系人权限\n\n开启权限后动来电才能正常运作",
                                "不赋予相关权限，动来电无法正常恢复联系人铃声", new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreDefaultRingtone();
                                    }
                                }, null);
                    }
                    break;
                // modeTwo writes nothing itself; it gathers the checked contacts in row order and
                // hands them on.
                case modeTwo:
                    List<ContactEntity> list = new ArrayList<ContactEntity>();
                    if (checkedStates != null) {
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                list.add(contacts.get(i));
                            }
                        }

                    }
                    if (list.size() == 0) {
                        ToastUtil.showToast(getApplicationContext(), "请选择联系人");
                        return;
                    }

                    // Event 71 carries the selection to subscribers; finish is then requested, but
                    // the success report after it still runs in this call.
                    EventData data = new EventData(71);
                    data.payload = list;
                    EventHelper.postEvent(data);

                    finish();
                    // 联系人铃声设置成功
                    if (videoShow != null) {
                        try {
                            String userId = "";
                            String kugouId = "";
                            if (videoShow.account != null) {
                                userId = videoShow.account.getUser_id();
                                kugouId = videoShow.account.kugou_id;
                                if (!StringUtils.isEmptyOrNull(kugouId)) {
                                    kugouId = AccountCodec.encode(kugouId);
                                }
                            }
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_CONTACT_PAGE_SUCCESS).setIntVar1(videoShow.video_id).setStringVar1(userId + ":" + kugouId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }


        }
    };

    /**
     * Event 73 makes modeOne reload, but only when read permission is still held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        switch (data.value) {
            case 73:
                if (fromType == modeOne) {
                    if (RuntimePermissionHelper.hasReadContactsPermission(this)) {
                        loadContacts();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what setup attached: the activity-list entry, queued handler messages, the
        // overlay window, the media player, the dialog and the event bus registration.
        super.onDestroy();
        KGRingApplication.getMyApplication().finishActivity(this);

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (positionTextView != null) {
            // The overlay was added straight to the window manager, so it must be removed here;
            // clearing the field stops a second removal.
            windowManager.removeViewImmediate(positionTextView);
            positionTextView = null;
        }
        if (mediaPlayer != null) {
            // stop is called before release and the field is cleared, so nothing uses the released
            // player afterwards.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (callLogPermissionDialog != null && callLogPermissionDialog.isShowing()) {
            callLogPermissionDialog.dismiss();
        }
        EventHelper.unregister(this);
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the preview and resets the playing row's icon.
        super.onPause();
        stopPlayback();
        StatisticsUtil.onPageEnd(this, "ContactListActivity");
        StatisticsUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onPageStart(this, "ContactListActivity");
        StatisticsUtil.onResume(this);

        // After the user returns from the permission prompt's second action, contacts load if read
        // access is granted; otherwise a notice whose button closes the page is shown.
        if (pendingPermissionGrant) {
            if (RuntimePermissionHelper.hasReadContactsPermission(this)) {
                loadContacts();
            } else {
                RuntimePermissionHelper.showMessageDialogWithAction(ContactListActivity.this,
                        "温馨提醒:\n\n联系人铃声设置需要读取联系人权限\n\n开启权限后动来电才能正常运作",
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
            }
        }
    }

    @Override
    protected void onMessage(Message message) {
        // Applies the worker's result on the UI side; only stateTwo is handled.
        super.onMessage(message);
        switch (message.what) {
            case stateTwo:
                Logger.logInfo("开始更新UI");
                // Replaces the shared list; every index-based lookup in this class reads this
                // list.
                contacts = (List<ContactEntity>) message.obj;
                if (contacts != null && !contacts.isEmpty()) {
                    //加载联系人成功
                    checkedStates = new boolean[contacts.size()];
                    for (int i = 0; i < checkedStates.length; i++) {
                        checkedStates[i] = false;
                    }
                    errorView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                    listView.removeFooter();
                    // The divider and footer change only when there are rows to show.
                    listView.setDivider(new ColorDrawable(0xAAE1E1E1));
                    listView.setDividerHeight(this.getResources().getDimensionPixelSize(R.dimen.scrollbarSize));
                    showContacts(contacts);
                } else {
                    // An empty or null list shows the error view in modeOne and an empty-list text
                    // in the other modes.
                    if (fromType == modeOne) {
                        errorView.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.GONE);
                    } else {
                        listView.setProggressBarVisible("暂未发现联系人");
                        sideBar.setVisibility(View.GONE);
                    }
                }
                break;
        }

    }

    @Override
    protected void onWorkerMessage(Message message) {
        // Builds the contact list for loadContacts and returns it with sendMessage as stateTwo.
        super.onWorkerMessage(message);
        switch (message.what) {
            case stateOne:
                // The adapter is cleared through uiHandler, so the adapter is changed from that
                // handler's thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        contactAdapter.clearItems();
                        contactAdapter.setContacts((List) null);
                    }
                });
                List<ContactEntity> contactList;
                // Stored contact-to-video records are read before the mode branch, because both
                // branches merge them into the system contacts.
                List<RingtoneContact> ringtoneContactList = ContactRepository.getInstance().getAllContacts();
                if (fromType == modeOne) {
                    // modeOne starts from the contacts that have a custom ringtone; a stored
                    // record with no matching contact is still listed, as a "默认铃声" entry without a
                    // ring path.
                    contactList = ToolUtils.getContactsWithCustomRingtone(getApplicationContext());
                    if (contactList != null && ringtoneContactList != null) {
                        for (RingtoneContact rc : ringtoneContactList) {
                            if (!matchContactVideo(contactList, rc)) {
                                ContactEntity contactEntity_local = rc.toContactEntity();
                                contactEntity_local.setRingName("默认铃声");
                                contactEntity_local.setRingPath(null);
                                contactList.add(contactEntity_local);
                            }
                        }
                    }
                } else {
                    // Other modes list every contact and copy video fields from each record whose
                    // contact_id matches; the inner loop does not stop at a match, so the last
                    // matching record wins.
                    contactList = ToolUtils.getContacts(getApplicationContext());
                    if (contactList != null && ringtoneContactList != null) {
                        for (ContactEntity ce : contactList) {
                            for (RingtoneContact rc : ringtoneContactList) {
                                if (String.valueOf(ce.getContactID()).equals(rc.contact_id)) {
                                    ce.setVideoID(rc.video_id);
                                    ce.setVideoName(rc.video_name);
                                    ce.setVideoPath(rc.video_path);
                                    ce.setVideoAuthor(rc.video_author);
                                }
                            }
                        }
                    }
                }
                // A null contactList is passed on as well; onMessage treats it as empty.
                Message msg = new Message();
                msg.what = stateTwo;
                msg.obj = contactList;
                sendMessage(msg);
                break;
        }
    }

    // 匹配联系人视频
    private boolean matchContactVideo(List<ContactEntity> contactList, RingtoneContact rc) {
        // Returns true at the first contact whose id string equals rc.contact_id, after copying
        // the record's video and author fields onto that contact.
        for (ContactEntity contactEntity : contactList) {
            if (rc != null) {
                if (rc.contact_id != null && rc.contact_id.equals(String.valueOf(contactEntity.getContactID()))) {

                    contactEntity.setVideoID(rc.video_id);
                    contactEntity.setVideoName(rc.video_name);
                    contactEntity.setVideoPath(rc.video_path);
                    contactEntity.setVideoAuthor(rc.video_author);
                    contactEntity.video_author_id = rc.video_author_id;
                    contactEntity.video_author_kugou_id = rc.video_author_kugou_id;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置来电铃声到联系人
     */
    private void setRingtoneToContacts() {
        // The shared contentValues is created here, before isRingtoneAvailable or
        // RingtoneSetHandler write into it.
        contentValues = new ContentValues();
        if (checkedStates != null) {
            // set++ == 1 is true only for the first checked row, so the checks and the download
            // start once however many rows are checked; with three checked rows, set reads 1, 2,
            // 3.
            int set = 1;

            for (int i = 0; i < checkedStates.length; i++) {
                if (checkedStates[i]) {
                    if (set++ == 1) {
                        // A false result means isRingtoneAvailable already wrote the contacts, or
                        // the item's download status is 1 or 3, so no new apply request is made.
                        if (isRingtoneAvailable(ringtone)) {
                            // The storage, free space and network checks run in that order, and
                            // only the first failure is shown.
                            if (!StorageUtils.isExternalStorageReady()) {
                                ToolUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_sdcard));
                            } else if (!StorageUtils.hasEnoughStorage()) {
                                ToolUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_size));
                            } else if (!ToolUtils.isNetworkAvailable(getApplicationContext())) {
                                ToolUtils.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.no_intent));
                            } else {
                                // The callback only forwards results to ringtoneSetHandler:
                                // success sends message 1 with the ringtone, failure sends message
                                // 3; the other progress hooks do nothing.
                                RingtoneSetter.applyRingtone(ContactListActivity.this, ringtone, "", 0,
                                        new DownloadCallback() {

                                            @Override
                                            public void onDownloading(Ringtone data, int totalsize, int progress) {

                                            }

                                            @Override
                                            public boolean onSuccess(Ringtone ring, int totalsize) {
                                                Message msg = ringtoneSetHandler.obtainMessage(1, ring);
                                                ringtoneSetHandler.sendMessage(msg);
                                                return true;
                                            }

                                            @Override
                                            public void onFailure(Ringtone data, int totalsize, Exception e) {
                                                ringtoneSetHandler.sendEmptyMessage(3);
                                            }

                                            @Override
                                            public void onStart(Ringtone ring) {

                                            }

                                            @Override
                                            public void onProgress(Ringtone data, int totalsize) {

                                            }

                                            @Override
                                            public void onPause(Ringtone data, int totalsize, int progress) {

                                            }
                                        }, false, false, false, false);
                            }
                        }
                    }
                }
            }
        }
        // Called on every path, including when nothing was checked or a check failed; any download
        // result arrives after the finish request.
        finish();
    }

    /**
     * 恢复成默认铃声
     */
    private void restoreDefaultRingtone() {
        // Clears the custom ringtone of every checked contact, removes them from the stored
        // records and the list, leaves manage mode, and may switch the video feature off.
        List<ContactEntity> tmp = new ArrayList<ContactEntity>();
        List<Object> adapterData = new ArrayList<Object>();
        for (int i = 0; i < checkedStates.length; i++) {
            if (checkedStates[i]) {
                ContactEntity ce = this.contacts.get(i);
                tmp.add(ce);

                try {
                    ContentValues values = new ContentValues();
                    // A null CUSTOM_RINGTONE value resets the contact to the default ringtone when
                    // the update runs.
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, (String) null);
                    values.put(ContactsContract.Contacts._ID, ce.getContactID());
                    ce.setRingUri(null);
                    ce.setRingName("默认铃声");
                    ce.setVideoPath("");
                    // The in-memory entity is reset even when it has no contact URI and the system
                    // update is skipped.
                    if (ce.getContactUri() != null) {
                        getContentResolver().update(ce.getContactUri(), values, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An id of 0 skips the repository delete.
                if (ce.getContactID() != 0) {
                    ContactRepository.getInstance().deleteContact(String.valueOf(ce.getContactID()));
                }

                // Adapter rows are collected by the same index and removed only after the loop, so
                // indexes stay valid while iterating.
                adapterData.add(contactAdapter.getItem(i));
            }
        }

        contacts.removeAll(tmp);
        contactAdapter.removeItems(adapterData);
        // A new all-false array matches the shrunken list, so the reset contacts no longer count
        // as checked.
        checkedStates = new boolean[contacts.size()];
        updateSettingButton();
        // The manage button is still selected here, so this call always leaves manage mode, even
        // when no contacts remain.
        toggleManageMode();

        if (contacts.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.GONE);
        }

        // When no used video exists in either repository and no contact record remains,
        // "video_open" is saved as false and event 80 is posted.
        if (VideoUseRepository.getInstance().getUsedVideo() == null
                && VideoPathRepository.getInstance().getUsedVideo() == null
                && ContactRepository.getInstance().countContacts() == 0) {
            //视频铃声全部关闭，来电视频设置为关闭
            CommonPrefs.saveBoolean(getApplicationContext(), "video_open", false);
            //通知关闭来电视频
            EventHelper.postEvent(new EventData(80));
        }

        ToastUtil.showToast(getApplicationContext(), "恢复成功");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are handled here: they change the media stream by one step and show the
        // system volume UI, and the event is consumed.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int nVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                nVolume++;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                nVolume--;

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nVolume, AudioManager.FLAG_SHOW_UI);
                return true;
        }

        // Back first goes to the top back-stack fragment, found by using the entry name as its
        // tag; a BaseFragment handles its own goBack, any other fragment is popped, and with no
        // fragment the page finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = null;
            FragmentManager fm = getSupportFragmentManager();
            int backStackEntryCount = fm.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(backStackEntryCount - 1);
                String tag = entry.getName();
                fragment = fm.findFragmentByTag(tag);
            }
            if (fragment != null) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).goBack();
                    return true;
                }
                FragmentSwitcher.popBackStack(fm);
                return true;
            }
            finish();
        }

        // Reached after finish or for other keys, so the default key handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false when it has just written the ringtone to the checked contacts itself, or when
     * the item's download status is 1 or 3; returns true when setRingtoneToContacts should run
     * applyRingtone.
     */
    public boolean isRingtoneAvailable(final Ringtone ring) {
        // The status comes from the stored ringtone, or failing that the cached one; any
        // downloaded record sets it to 1.
        int status = 0;
        Ringtone rt = RingtoneDao.queryRingtone(this, ring.getId());
        if (rt != null)
            status = rt.getStatus();
        else {
            rt = RingtoneDao.getCachedRingtone(this, ring.getId());
            if (rt != null) {
                status = rt.getStatus();
            }
        }

        rt = RingtoneDao.getDownloadedRingtone(this, ring.getId());
        if (rt != null) {
            status = 1;
        }
        // A missing file path or file skips straight to returning true.
        if (ring.getFilePath() != null && new File(ring.getFilePath()).exists()) {
            if (status == 1) {
                try {
                    File ringFile = new File(ring.getFilePath());
                    if (ringFile.exists()) {
                        String uriString = DefaultRingtoneSetter.getRingtoneUri(this, ring).toString();
                        List<String> okNames = new ArrayList<String>();
                        boolean updateSuccess = false;
                        // Writes each checked contact as RingtoneSetHandler does, but with an _ID
                        // selection on the update and without catching errors per contact.
                        for (int i = 0; i < checkedStates.length; i++) {
                            if (checkedStates[i]) {
                                ContactEntity entity = contacts.get(i);
                                if (entity.isRingIsPath()) {
                                    contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringFile.getAbsolutePath());
                                } else {
                                    contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uriString);
                                }
                                contentValues.put(ContactsContract.Contacts._ID, entity.getContactID());
                                updateSuccess = true;
                                getContentResolver().update(entity.getContactUri(), contentValues,
                                        ContactsContract.Contacts._ID + " = " + entity.getContactID(), null);
                                okNames.add(entity.getContactName());
                            }
                        }
                        if (updateSuccess) {
                            StringBuffer names = new StringBuffer();
                            for (int i = 0; i < okNames.size(); i++) {
                                StatisticsUtil.onEvent(this, "set_contact_count");
                                names.append(okNames.get(i) + "、");
                            }
                            if (!TextUtils.isEmpty(names)) {
                                ToastUtil.showLongToast(KGRingApplication.getMyApplication().getApplication(), "成功设置" + names.substring(0, names.lastIndexOf("、")) + "来电铃声");
                            }
                            StatisticsUtil.onEvent(this, "V350_setpersonal_click");
                            com.zaltatro.android.ringtone.statistic.StatisticReporter.reportEvent(this, 4);
                            if (1 != ring.getIsMake() && !"1".equals(ring.getIs_kugou())) {
                                com.zaltatro.android.ringtone.statistic.StatisticReporter.reportRingtoneSet(KGRingApplication.getMyApplication().getApplication(), ring.getId(), "1", ring);
                            }
                            if (!TextUtils.isEmpty(ring.uMeng_setting_id) && !TextUtils.isEmpty(ring.uMeng_setting_name))
                                StatisticsUtil.onEventWithValue(this, ring.uMeng_setting_id,
                                        ring.uMeng_setting_name);
                            else if (!TextUtils.isEmpty(ring.uMeng_setting_id))
                                StatisticsUtil.onEventWithValue(this, ring.uMeng_setting_id, "来电");

                            StatisticsUtil.onEventWithValue(this,
                                    "settingsuccess", "来电");
                            if (ring != null) {
                                EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.SET_RINGTONE_CROP_PAGE_EVENT)
                                        .setFromType("指定联系人")
                                        .setSongName(ring.getSong())
                                        .setIntVar1(ring.getId())
                                        .setSongHash(ring.kg_hash)
                                        .setStringVar2(ring.mixId)
                                        .setEventSource(Ringtone.getRingSource(ring))
                                        .setFromSource(ring.setFo)
                                        .setReferrer(ring.r)
                                        .setStyle("音频")
                                        .setIntVar1(ring.getRingId())
                                        .setStringVar1(ring.getDiy_user_id() + ":")
                                        .setFileSize(ring.fo));
                            }
                        }

                        // The contacts were written here, so no download is needed.
                        return false;
                    }
                } catch (Exception ex) {
                    // Any exception in the block, including from the URI lookup or an update,
                    // returns true, so the caller takes the applyRingtone route.
                    return true;
                }

            }
            // Reached only when the status is not 1; a download progress status of 1 or 3 also
            // returns false.
            ProgressStatus ps = DownloadServiceClient.getProgressStatus(ring.getId());
            if (ps.getStatus() == 1
                    || ps.getStatus() == 3)
                return false;
        }

        return true;
    }

    /**
     * Built once on first use and reused; onDestroy dismisses it if it is showing.
     */
    Dialog callLogPermissionDialog;

    /**
     * Records which callback closed the dialog: 2 from onStart, 1 from onFinish, and -1 when
     * neither ran.
     */
    int dialogResult = -1;

    /**
     * 显示权限申请提示
     */
    public void showCallLogPermissionDialog() {
        // Reset before each showing, so a dismissal without a button press is reported as "其他".
        dialogResult = -1;
        if (callLogPermissionDialog == null) {
            // onStart records 2 and opens the app settings; onFinish records 1.
            callLogPermissionDialog = DialogFactory.createCommonBuilder().setMessage("此功能使用了系统的通讯录权限，关闭权限后可能导致无法正常使用").setNegativeButton("去关闭").setPositiveButton("知道了").setCancelable(true).setContentRes(R.color.first_tab_recommed_text_color).setWidth(CommonUtils.dpToPxInt(this, 260f)).setCallback(new DialogCallback() {
                @Override
                public void onStart() {
                    dialogResult = 2;
                    RuntimePermissionHelper.openAppSettings(ContactListActivity.this);
                }

                @Override
                public void onFinish() {
                    dialogResult = 1;
                }
            }).createDialog(this);

            // Every dismissal sends one report whose label comes from dialogResult.
            callLogPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String name = "";
                    switch (dialogResult) {
                        case -1:
                            name = "其他";
                            break;
                        case 1:
                            name = "知道了";
                            break;
                        case 2:
                            name = "去关闭";
                            break;
                    }
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.PERMISSION_NOTICE_CLOSE_STAT).setFileSize(name));
                    StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V452_contact_closealert", name);
                }
            });

        }

        // Shown only when it is not already on screen, and each showing sends one exposure report.
        if (callLogPermissionDialog != null && !callLogPermissionDialog.isShowing()) {
            callLogPermissionDialog.show();

            String source;
            // modeOne and modeTwo report the same source string; every other fromType reports the
            // ringtone-setting source.
            if (fromType == modeOne) {
                source = "我的-关注-通讯录好友";
            } else if (fromType == modeTwo) {
                source = "我的-关注-通讯录好友";
            } else {
                source = "设铃声-指定联系人";
            }
            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.PERMISSION_NOTICE_EXPOSURE).setFromSource(source));
            StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication(), "V452_contact_showalert", source);

        }
    }

    /**
     * The tip icon is visible only while read-contacts permission is held; modeOne places it right
     * of the title, and other modes align it to the parent's right edge.
     */
    public void updateContactIconVisibility() {
        if (fromType == modeOne) {
            if (RuntimePermissionHelper.hasReadContactsPermission(this)) {
                // The rule is added to the icon's existing layout params, which are then set back
                // so the layout picks up the change.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contactTipView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ringtone_layer_title_text);
                contactTipView.setLayoutParams(layoutParams);
                contactTipView.setVisibility(View.VISIBLE);
            } else {
                contactTipView.setVisibility(View.GONE);
            }
        } else {
            if (RuntimePermissionHelper.hasReadContactsPermission(this)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contactTipView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                contactTipView.setLayoutParams(layoutParams);
                contactTipView.setVisibility(View.VISIBLE);
            } else {
                contactTipView.setVisibility(View.GONE);
            }
        }
    }
}
