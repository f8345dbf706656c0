/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature, sex, birthday,
 * background, bound phone, a second linked account, and sign-out. initViews reads the profile from
 * the application's user data. Most edits then send a request whose reply comes back to onSuccess
 * or onError, routed by the code stored in its HttpError. A successful reply writes the new value
 * to the screen and back to the application's user data. Nickname, signature and avatar work
 * passes through worker messages, and avatar results return through handleUiMessage. The pending
 * fields, editType and cameraStarted are shared between click handlers, reply handlers and
 * activity results, so each edit must set them before its request goes out.
 */
package com.zaltatro.android.ringtone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.provider.user.UserContract;
import com.lanbetec.ktv.utils.ImagePicker;
import com.lanbetec.ktv.utils.UriBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.OutCall.OutCallDbManager;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.dialog.DateTimePickerDialog;
import com.zaltatro.android.ringtone.dialog.EditTextDialog;
import com.zaltatro.android.ringtone.dialog.LoadingDialog;
import com.zaltatro.android.ringtone.dialog.QuitDialog;
import com.zaltatro.android.ringtone.firstpage.adolescent.AdolescentCloseDialog;
import com.zaltatro.android.ringtone.http.api.ContextRequests;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.SimpleRequests;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.CloudUriData;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.KugouUserInfo;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.ThirdUser;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.FileProviderConfig;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ImageUtils;
import com.zaltatro.android.ringtone.util.LoginStateCleaner;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.StoragePaths;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.GregorianLunarCalendarView;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.chromium.base.Log;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as the click listener for most profile rows and as the response listener for every
 * request that passes `this`. Because one listener receives every reply, each request builds an
 * HttpError whose code picks the branch in onSuccess and onError.
 */
public class QuitActivity extends BaseUmengActivity implements View.OnClickListener,HttpRequestHelper.ResponseListener<String> {
    public final String TAG = QuitActivity.class.getSimpleName();
    //个人信息
    private final int requestLimit = 4;
    /**
     * Sent with every profile update, not only sex changes. It holds 0, 1 or 2, which initViews
     * and onSuccess show as 秘密, 男 and 女.
     */
    private int pendingSex = 0;//性别

    /**
     * Rebuilt on each birthday click from the shared calendar, so it opens at the loaded date or
     * the last date chosen.
     */
    private DateTimePickerDialog datePicker;
    /**
     * Shared by initBirthday, the picker and dateSetListener. initBirthday clears it first, so the
     * time fields stay at zero and only the date fields matter.
     */
    private Calendar calendar;
    /**
     * Uses the same "yyyy-MM-dd" layout that initBirthday splits on "-", so a date written by
     * dateSetListener parses back the same way.
     */
    private SimpleDateFormat dateFormat;
    private Date birthdayDate;//生日
    /**
     * Set only by dateSetListener. requestProfileUpdate sends it with every edit, so it stays null
     * in nickname, sex and signature updates until a date has been picked.
     */
    private String pendingBirthday;//待提交的生日

    /**
     * Saved in onSaveInstanceState and restored in onCreate. If the activity is recreated during
     * capture, the result for request 12 is still accepted.
     */
    private boolean cameraStarted = false;//是否启动拍照
    /**
     * All four profile edits share this code. onSuccess tells them apart only by editType.
     */
    private final int nicknameRequestCode = 3000;//修改资料请求
    /**
     * Marks the second avatar step: after the image upload (code 17) returns a uri and MD5, the
     * avatar record is updated under this code.
     */
    private final int headRequestCode = 3001;//修改头像请求
    /**
     * Used by sendUnbindPhoneRequest. A successful reply under this code clears the stored phone
     * fields.
     */
    private final int mediaRequestCode = 19;

    /**
     * One dialog is reused for nickname and signature. Each click replaces its title, text and
     * sure listener, so the last row clicked decides what the sure button submits.
     */
    private EditTextDialog editDialog;//编辑窗
    private LoadingDialog loadingDialog;
    /**
     * Holds 0 for nickname, 1 for sex, 2 for birthday and 3 for signature; it is -1 before any
     * edit. onSuccess reads it when the reply arrives, so starting another edit before the first
     * reply changes which branch handles that reply.
     */
    private int editType = -1;//请求类型
    /**
     * Taken from the dialog input, then replaced by the nickname the server returns on success.
     */
    private String pendingNickname;//待提交的昵称
    private String pendingSignature;//待提交的签名
    /**
     * Set in the avatar branch of onSuccess and read by handleUiMessage case 5, which runs after
     * it is set.
     */
    private String pendingHeadUrl;//待提交的头像地址
    /**
     * The timestamp gives each activity instance its own capture file. onCreate replaces this
     * value with the saved path, so a recreated activity reads the same file the camera wrote.
     */
    public String cameraImagePath = StoragePaths.imageDir + "user_image_tmp"
            + System.currentTimeMillis() + ".png";
    /**
     * saveHeadBitmap writes the JPEG here and uploadHeadImage sends the same path, so the write
     * must finish before the upload starts.
     */
    public static final String uploadImagePath = StoragePaths.imageDir + "user_upload_image.png";
    /**
     * Receives a copy of the cropped bitmap in onActivityResult case 69. The upload itself reads
     * uploadImagePath.
     */
    public static final String cropImagePath = StoragePaths.imageDir + "user_5646465464.png";
    //从个人信息进入
    private int fromPersonInfo = 0;
    /**
     * Set to 1 only by event 38. onLogoutSuccess then opens the check page before finishing.
     */
    private int pendingLogout = 0;//待提交退出登录
    /**
     * Loaded once in initViews. Birthday, linked-account and phone changes update it directly,
     * while other edits write to the application's user data.
     */
    private User.UserInfo userInfo;
    /**
     * All request objects below are created in initViews. Any method that sends a request relies
     * on that having run first.
     */
    private ContextRequests profileApi;
    private UserRequests userInfoApi;
    private SimpleRequests faceUploadApi;
    private RequestFactory apiFactory;

    /**
     * Created on the first showLogoutDialog call. onLogoutSuccess and the logout branch of onError
     * dismiss it only if it exists.
     */
    private QuitDialog logoutDialog;


    private View rootView;
    private LinearLayout headInfoLayout;
    private LinearLayout nickNameLayout;
    private LinearLayout signLayout;
    private LinearLayout passwordLayout;
    private LinearLayout phoneBoundLayout;
    private LinearLayout phoneLayout;
    private LinearLayout kugouBoundLayout;
    private LinearLayout kugouLayout;
    private LinearLayout loadingLayout;
    private ImageView backgroundImage;
    private TextView nickText;
    private TextView signText;
    private TextView sexText;
    private TextView birthdayText;
    private RoundedImageView headImage;
    private TextView phoneText;
    private TextView kugouText;
    private String nickName;
    private Button quitButton;
    /**
     * Built on the first quit click together with its listeners, then reused. Its listeners read
     * the four inputs afresh on each press.
     */
    AdolescentCloseDialog teenagerDialog;

    TextView unbindPhoneText,unbindKugouText;
    public QuitActivity()
    {

    }

    /**
     * Restores the camera state before initViews runs, so a capture started before recreation is
     * still matched in onActivityResult. The event registration here is paired with the unregister
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_quit_login);
        EventHelper.register(this);
        if (savedInstanceState != null) {
            // The keys "isCamera" and "cameraPath" must match those written in
            // onSaveInstanceState. A missing path keeps the new timestamped default.
            cameraStarted = savedInstanceState.getBoolean("isCamera");
            String savedCameraPath = savedInstanceState.getString("cameraPath");
            if (savedCameraPath != null)
                cameraImagePath = savedCameraPath;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Bundle.getInt returns 0 when "isPersion" is absent, so the quit button stays visible
            // unless the caller passes 1.
            fromPersonInfo = bundle.getInt("isPersion");
        }
        initViews();
        initBirthday();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key names here are the ones onCreate reads back. Renaming one side alone would lose
        // the capture state on recreation.
        outState.putBoolean("isCamera", cameraStarted);
        outState.putString("cameraPath", cameraImagePath);
    }

    /**
     * Runs after initViews in onCreate, so userInfo is already loaded here; reversing the two
     * calls would always seed the picker with the default date.
     */
    private void initBirthday(){
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        // Clearing resets every field, so the hour, minute and second do not carry the current
        // time into the chosen birthday.
        calendar.clear();
        String birthday = "";
        if (userInfo != null)
            birthday = userInfo.getBirthday();
        // An empty or absent birthday, including the case where userInfo is null, seeds the picker
        // with 2000-01-01, since month 0 is January.
        if (TextUtils.isEmpty(birthday))
            calendar.set(2000, 0, 1);
        else {
            try {
                // Example: "1995-07-20" gives 1995, 6 and 20, because Calendar months count from
                // 0. A value like "1995-07" throws on date[2] and falls into the catch, which also
                // gives 2000-01-01.
                String[] date = birthday.split("-");
                int year = Integer.valueOf(date[0]);
                int month = Integer.valueOf(date[1]) - 1;
                int day = Integer.valueOf(date[2]);
                calendar.set(year, month, day);
            } catch (Exception e) {
                calendar.set(2000, 0, 1);
            }
        }
    }

    /**
     * Creates the request objects, binds the views, fills them from the application's user data
     * and attaches every listener. If userInfo is null, each fill block is skipped and the rows
     * keep their layout defaults.
     */
    private void initViews() {
        apiFactory = new RequestFactory(this);
        // Each factory index yields the request type it is cast to. A mismatch would throw
        // ClassCastException as soon as the screen opens.
        profileApi = (ContextRequests) apiFactory.createRequest(2);
        userInfoApi = (UserRequests) apiFactory.createRequest(1);
        faceUploadApi = (SimpleRequests) apiFactory.createRequest(4);
        editDialog = new EditTextDialog(this);
        setTitleText("个人信息");

        setHelpButtonVisible(false);
        setAvatarImageVisible(true);
        setBackClickListener(clickListener);

        headImage = (RoundedImageView) findViewById(R.id.head_portrait_image);
        nickText = (TextView) findViewById(R.id.nick_name);
        signText = (TextView) findViewById(R.id.name_sign);
        sexText = (TextView) findViewById(R.id.sex_tv);
        birthdayText = (TextView) findViewById(R.id.editor_birthday_content);
        phoneText = (TextView) findViewById(R.id.phone_tv);
        quitButton = (Button) findViewById(R.id.quit_btn);
        headInfoLayout = (LinearLayout) findViewById(R.id.head_info_ll);//修改头像
        nickNameLayout = (LinearLayout) findViewById(R.id.nick_name_ll);//修改昵称
        signLayout = (LinearLayout) findViewById(R.id.name_sign_ll);//修改签名
        passwordLayout = (LinearLayout) findViewById(R.id.user_password_ll);//修改密码
        phoneBoundLayout = (LinearLayout) findViewById(R.id.phone_bound_ll);//未绑定手机号
        phoneLayout = (LinearLayout) findViewById(R.id.phone_ll);//已绑定手机号
        kugouBoundLayout = (LinearLayout) findViewById(R.id.kugou_bound_ll);//未绑定酷狗账号
        kugouLayout = (LinearLayout) findViewById(R.id.kugou_ll);//已绑定酷狗账号
        kugouText =  (TextView) findViewById(R.id.kugou_tv);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_ll);
        rootView = findViewById(R.id.rl_bg);
        backgroundImage = (ImageView) findViewById(R.id.userBg);

        unbindPhoneText = (TextView) findViewById(R.id.unbind_phone_tv);
        unbindKugouText = (TextView) findViewById(R.id.unbind_kugou_tv);

        userInfo = KGRingApplication.getMyApplication().getUserData();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
            nickName = userInfo.getNickname();
            nickText.setText(nickName);
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getSignature())) {
            // Example: a signature whose AppUtil text length is 31 shows its first 15 characters
            // plus "...". A length of 30 or less is shown whole. onSuccess applies the same rule
            // for editType 3.
            if (AppUtil.getTextLength(userInfo.getSignature()) > 30)
                signText.setText(userInfo.getSignature().substring(0,15) + "...");
            else signText.setText(userInfo.getSignature());
        }
        if(userInfo!=null&&!TextUtils.isEmpty(userInfo.getBackground_url())){
            ImageLoader.loadImage(userInfo.getBackground_url(),backgroundImage, R.drawable.defalut_pic);
        }
        if (userInfo != null) {
            // Any value other than 0, 1 or 2 leaves the layout's default text in place.
            int sex = userInfo.getSex();
            if (sex == 0)
                sexText.setText("秘密");
            else if (sex == 1)
                sexText.setText("男");
            else if (sex == 2)
                sexText.setText("女");
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getBirthday()))
            birthdayText.setText(userInfo.getBirthday());
        // The password row appears only for an account with a stored phone.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.phone))
            passwordLayout.setVisibility(View.VISIBLE);
        else passwordLayout.setVisibility(View.GONE);
        // Wraps the phone and linked-account setup, since decoding or view work can throw. An
        // exception here is swallowed, leaving the rows as far as they got.
        try{
            if(userInfo !=null)
            {
                // For password logins the decoded phone is always shown and the unbind control is
                // hidden.
                if(userInfo.oauth_type == ThirdUser.OATH_TYPE_PWD_LOGIN)
                {
                    unbindPhoneText.setVisibility(View.GONE);
                    phoneText.setText(AccountCodec.decode(userInfo.phone_show));
                }
                else
                {
                    // With no phone on record, the bind row replaces the phone row and there is
                    // nothing to unbind.
                    if(TextUtils.isEmpty(userInfo.phone_show)){
                        phoneBoundLayout.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.GONE);
                        unbindPhoneText.setVisibility(View.GONE);
                    }
                    else
                    {
                        phoneText.setText(AccountCodec.decode(userInfo.phone_show));
                        unbindPhoneText.setVisibility(View.VISIBLE);
                    }

                }
                // Passing null makes refreshKugouBinding draw the rows from userInfo.kugou_id
                // alone, without storing a new id.
                refreshKugouBinding(null);
            }
        }
        catch (Exception e)
        {

        }

        if (userInfo != null && !TextUtils.isEmpty(userInfo.getImage_url())) {
            // user_novip is passed for both fallback images, so a missing or failed avatar shows
            // the same picture.
            ImageLoader.loadImage(userInfo.getImage_url(), headImage,
                    R.drawable.user_novip,R.drawable.user_novip);
        }
        // These rows all go to the shared onClick below, which switches on the view id.
        quitButton.setOnClickListener(this);
        headInfoLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        rootView.setOnClickListener(this);
        sexText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        // A caller that passes 1 for "isPersion" gets the screen without a sign-out button.
        if(fromPersonInfo ==1)
            quitButton.setVisibility(View.GONE);
        phoneBoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against opening the check page while this activity is already finishing.
                if(!isFinishing()){
                    PageNavigator.openCheckPageForLogin(QuitActivity.this, "个人信息", false);
                    StatisticsUtil.onEvent(KGRingApplication.getMyApplication().getApplication(), "V395_mine_register_click");

                }
            }
        });
        unbindPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindPhoneDialog();
            }
        });


        kugouBoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with the application context. Nothing here waits for a result from the
                // bind page.
                Intent intent3 = new Intent(getApplicationContext(),KugouBindActivity.class);
                intent3.putExtra("from_quit",true);
                startActivity(intent3);
            }
        });
        unbindKugouText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindKugouDialog();
            }
        });

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title bar's back button always goes through exitActivity(true) rather than
            // finish.
            exitActivity(true);
        }
    };

    /**
     * Shared click handler for the rows registered in initViews; each case either opens a dialog
     * or starts a request whose result comes back through onSuccess or onError.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_info_ll://选择头像
                showPhotoChooser();
                break;
            case R.id.nick_name_ll://修改昵称
                StatisticsUtil.onEvent(this, "V370_UGC_edituserinfo_changename_click");
                // Not cancelable, so the dialog closes only through its own buttons. A validation
                // failure returns before dismiss and leaves it open for correction, while a
                // missing network toasts and dismisses.
                editDialog.setCancelable(false);
                editDialog.setTitle("修改昵称");
                editDialog.setInputHint("请输入您的个性签名...");
                if (userInfo != null)
                    editDialog.setInputText(userInfo.getNickname());
                else editDialog.setInputText("");
                editDialog.setSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ToolUtils.isNetworkConnected(QuitActivity.this)) {
                            showToast(R.string.no_network);
                        } else {
                            pendingNickname = editDialog.getInputText();
                            // Empty input and a text length outside 1 to 20 give the same toast,
                            // and nothing is stored or sent.
                            if (TextUtils.isEmpty(pendingNickname)) {
                                Toast.makeText(QuitActivity.this, R.string.
                                        kg_reg_toast_nickname_err, Toast.LENGTH_LONG).show();
                                return;
                            } else if (AppUtil.getTextLength(pendingNickname) > 20 ||
                                    AppUtil.getTextLength(pendingNickname) < 1) {
                                Toast.makeText(QuitActivity.this, R.string.
                                        kg_reg_toast_nickname_err, Toast.LENGTH_LONG).show();
                                return;
                            }
                            showLoadingDialog(QuitActivity.this);
                            // Worker message 1 makes handleWorkerMessage set editType 0 and send
                            // the update off the UI thread.
                            postEmptyToWorker(1);
                        }
                        if (editDialog != null)
                            editDialog.dismiss();
                    }
                });
                editDialog.show();
                break;
            case R.id.sex_tv://选择性别
                showSexChooser();
                break;
            case R.id.editor_birthday_content:
                // Both branches seed the picker with the shared calendar and differ only in the
                // dialog style. refreshCalendar runs after show in each.
                if (AppUtil.isSpecialDevice()) {
                    datePicker = new DateTimePickerDialog(QuitActivity.this, calendar, R.style.SpeciaDatePicker, dateSetListener);
                    datePicker.show();
                    datePicker.refreshCalendar();
                } else {
                    datePicker = new DateTimePickerDialog(QuitActivity.this, calendar, dateSetListener);
                    datePicker.show();
                    datePicker.refreshCalendar();
                }
                break;
            case R.id.name_sign_ll://修改个性签名
                editDialog.setCancelable(false);
                editDialog.setTitle("个性签名");
                if (userInfo != null) {
                    if (!TextUtils.isEmpty(userInfo.getSignature()))
                        editDialog.setInputText(userInfo.getSignature());
                    else editDialog.setInputText("我是个性签名");
                } else editDialog.setInputText("");
                editDialog.setSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ToolUtils.isNetworkConnected(QuitActivity.this)) {
                            showToast(R.string.no_network);
                        } else {
                            pendingSignature = editDialog.getInputText();
                            // Signatures must have a text length from 1 to 60. Empty text has its
                            // own toast message.
                            if (TextUtils.isEmpty(pendingSignature)) {
                                Toast.makeText(QuitActivity.this, R.string.
                                        kg_reg_toast_signature_null, Toast.LENGTH_LONG).show();
                                return;
                            } else if (AppUtil.getTextLength(pendingSignature) > 60 ||
                                    AppUtil.getTextLength(pendingSignature) < 1) {
                                Toast.makeText(QuitActivity.this, R.string.
                                        kg_reg_toast_signature_error, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The row is set from the stored signature here. The edited text
                            // appears only once onSuccess handles editType 3.
                            if (AppUtil.getTextLength(userInfo.getSignature()) > 30)
                                signText.setText(userInfo.getSignature().substring(0, 15) + "...");
                            else signText.setText(userInfo.getSignature());
                            showLoadingDialog(QuitActivity.this);
                            // Worker message 101 makes handleWorkerMessage set editType 3 before
                            // sending.
                            postEmptyToWorker(101);
                        }
                        if (editDialog != null)
                            editDialog.dismiss();
                    }
                });
                editDialog.show();
                break;
            case R.id.rl_bg://修改背景
                // The background page opens only when a network is available. Its later effect
                // arrives as event 23 in onEventMainThread.
                if (!ToolUtils.isNetworkConnected(QuitActivity.this)) {
                    showToast(R.string.no_network);
                } else {
                    PageNavigator.openModifyBackgroundPage(this,false);
                }
                break;
            case R.id.user_password_ll://修改密码
                StatisticsUtil.onEvent(this, "V370_UGC_edituserinfo_changepassword_click");
                PageNavigator.openCheckPage(this, 2, false, false);
                break;
            case R.id.quit_btn://退出登录
                // The dialog and its listeners are created once, on the first quit click, whether
                // or not it is shown this time.
                if (teenagerDialog == null) {
                    teenagerDialog = new AdolescentCloseDialog(this);
                    teenagerDialog.setQuitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String code1 = teenagerDialog.passwordInput1.getText().toString();
                            String code2 = teenagerDialog.passwordInput2.getText().toString();
                            String code3 = teenagerDialog.passwordInput3.getText().toString();
                            String code4 = teenagerDialog.passwordInput4.getText().toString();
                            // All four digit boxes must be filled. Example: "1", "2", "3" and "4"
                            // are joined to "1234" before submitPassword encodes it.
                            if (TextUtils.isEmpty(code1) || TextUtils.isEmpty(code2) || TextUtils.isEmpty(code3) || TextUtils.isEmpty(code4)) {
                                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), "还未输入密码");
                            } else {
                                submitPassword(code1 + code2 + code3 + code4);

                            }
                        }
                    });
                    teenagerDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            teenagerDialog.dismiss();
                        }
                    });
                }
                // The password step applies only to a signed-in user whose is_kid is 1. A guest or
                // missing user goes straight to the logout confirmation.
                if (KGRingApplication.getMyApplication().isGuest() ||
                        KGRingApplication.getMyApplication().getUserData() == null ||
                        KGRingApplication.getMyApplication().getUserData().is_kid != 1) {
                    showLogoutDialog();
                } else {
                    teenagerDialog.show();
                }

                break;
        }
    }

    //更新个人信息
    private void requestProfileUpdate(int type) {
        // The HttpError carries the request code that onSuccess and onError switch on; every
        // profile edit shares nicknameRequestCode.
        HttpError error = new HttpError(nicknameRequestCode);
        // Every pending value is sent together, whichever field changed. For example, a sex update
        // also carries the last nickname typed. The type argument is the editType set just before
        // the call.
        userInfoApi.updateUserInfo(type, pendingNickname, pendingSex, pendingBirthday,
                pendingSignature, this, error);

    }

    //更新头像信息
    private void requestHeadUpdate(String md5, String uri) {
        // Runs only from the upload branch of onSuccess, using the MD5 and uri parsed from the
        // CloudUriData reply.
        HttpError error = new HttpError(headRequestCode);
        profileApi.updateUserAvatar(md5, uri, this, error);
    }

    //上传头像图片
    private void uploadHeadImage() {
        // Code 17 makes onSuccess parse the reply as CloudUriData and chain into
        // requestHeadUpdate.
        HttpError error = new HttpError(17);
        faceUploadApi.uploadImage(uploadImagePath, this, error);
    }

    //退出登录
    private void requestLogout() {
        // Code 18 routes the reply to onLogoutSuccess, or to the logout branch of onError.
        HttpError error = new HttpError(18);
        userInfoApi.requestPing("", this, error);
    }

    //上传头像方式选择
    private void showPhotoChooser() {
        // Both choices close the menu first. The album path asks for storage permission and then
        // calls pickImage, which returns as result 11. The camera path asks for storage, then
        // camera permission, then calls takePhoto, which returns as result 12.
        View view = LayoutInflater.from(this).inflate(R.layout.photo_choose_layout, null);
        final CustomDialog dialog = CustomDialog.createMenuDialog(this, view);
        TextView cancel_txt = (TextView) view.findViewById(R.id.cancel_txt);
        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView camera = (TextView) view.findViewById(R.id.camera_txt);
        TextView album = (TextView) view.findViewById(R.id.album_txt);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try{

                    // Exceptions from the permission request are printed and swallowed. The denial
                    // listener is empty, so a refusal just ends the flow.
                    RuntimePermissionHelper.requestStoragePermission(QuitActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            pickImage();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                RuntimePermissionHelper.requestStoragePermission(QuitActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        RuntimePermissionHelper.requestCameraOrShowDialog(QuitActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                takePhoto();
                            }
                        });
                    }
                }, null, null);
            }
        });
        // Shows the menu only if it is not already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    //性别选择
    private void showSexChooser() {
        // Choosing 男 or 女 sets pendingSex and editType 1, updates the label at once and sends the
        // update from the UI thread. onSuccess then resets the label from the value the server
        // returns.
        View view = LayoutInflater.from(this).inflate(R.layout.sex_dialog_layout, null);
        final CustomDialog dialog = CustomDialog.createMenuDialog(this, view);
        TextView cancel_txt = (TextView) view.findViewById(R.id.cancel_txt);//取消
        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView man_tv = (TextView) view.findViewById(R.id.man_tv);//男
        TextView women_tv = (TextView) view.findViewById(R.id.women_tv);//女
        TextView both_tv = (TextView) view.findViewById(R.id.both_tv);//双性

        man_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                pendingSex = 1;
                sexText.setText("男");
                editType = 1;
                requestProfileUpdate(editType);
            }
        });
        women_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                pendingSex = 2;
                sexText.setText("女");
                editType = 1;
                requestProfileUpdate(editType);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Routes each reply by the code in its HttpError. Profile, avatar and phone-unbind replies are
     * parsed as RingBackMusicRespone<User>, and only resCode "000000" counts as success.
     */
    @Override
    public void onSuccess(String json, HttpError error) {
        int requestCode = error.code;
        switch (requestCode) {
            case nicknameRequestCode:
                RingBackMusicRespone<User> nicknameResponse = HttpRequestHelper.fromJsonType(json, new TypeToken<RingBackMusicRespone<User>>() {
                }.getType());
                // A null parse result shows nothing. Any other non-success reply shows its resMsg.
                if (nicknameResponse != null && "000000".equals(nicknameResponse.getResCode())) {
                    if (nicknameResponse.getResponse() != null) {
                        User user = nicknameResponse.getResponse();
                        Logger.logDebugTagged("debug", "nickname--==>" + user.getUser_info().getNickname());
                        // Each branch copies the server's value to the screen and into the
                        // application's user data, so other screens read the new value. The
                        // birthday branch is the only one that posts no event 19.
                        if (editType == 0) {
                            pendingNickname = user.getUser_info().getNickname();
                            nickText.setText(pendingNickname);

                            User.UserInfo data = KGRingApplication.getMyApplication().getUserData();
                            data.setNickname(pendingNickname);
                            KGRingApplication.getMyApplication().setUserData(data);
                            Toast.makeText(this, "修改昵称成功", Toast.LENGTH_LONG).show();
                            EventHelper.postCode(19);

                        } else if (editType == 1) {
                            pendingSex = user.getUser_info().getSex();
                            if (pendingSex == 0)
                                sexText.setText("秘密");
                            else if (pendingSex == 1)
                                sexText.setText("男");
                            else if (pendingSex == 2)
                                sexText.setText("女");

                            User.UserInfo data = KGRingApplication.getMyApplication().getUserData();
                            data.setSex(pendingSex);
                            KGRingApplication.getMyApplication().setUserData(data);
                            Toast.makeText(this, "修改性别成功", Toast.LENGTH_LONG).show();
                            EventHelper.postCode(19);
                        } else if (editType == 2) {
                            String birthray = user.getUser_info().getBirthday();
                            birthdayText.setText(birthray);

                            User.UserInfo data = KGRingApplication.getMyApplication().getUserData();
                            data.setBirthday(birthray);
                            KGRingApplication.getMyApplication().setUserData(data);
                            Toast.makeText(this, "修改生日成功", Toast.LENGTH_LONG).show();

                        } else if (editType == 3) {
                            pendingSignature = user.getUser_info().getSignature();
                            // Uses the same truncation as initViews: a text length over 30 shows
                            // the first 15 characters plus "...".
                            if (AppUtil.getTextLength(pendingSignature) > 30)
                                signText.setText(pendingSignature.substring(0,15) + "...");
                            else signText.setText(pendingSignature);

                            User.UserInfo data = KGRingApplication.getMyApplication().getUserData();
                            data.setSignature(pendingSignature);
                            KGRingApplication.getMyApplication().setUserData(data);
                            Toast.makeText(this, "修改个性签名成功", Toast.LENGTH_LONG).show();
                            EventHelper.postCode(19);
                        }
                    }
                } else if (nicknameResponse != null) {
                    showToastOnUiThread(nicknameResponse.getResMsg());
                }
            // Hides the loading dialog for every outcome of this case, including a null parse.
            dismissLoading();
            break;
            case headRequestCode:
                RingBackMusicRespone<User> headResponse = HttpRequestHelper.fromJsonType(json, new TypeToken<RingBackMusicRespone<User>>() {
                }.getType());
                if (headResponse != null && "000000".equals(headResponse.getResCode())) {
                    if (headResponse.getResponse() != null) {
                        User user = headResponse.getResponse();
                        // The URL is kept in a field because the view update happens later, in
                        // handleUiMessage case 5 on the UI handler.
                        pendingHeadUrl = user.getUser_info().getImage_url();
                        Log.d("debug", "headUrl-----00000000000000000000000--====>" + pendingHeadUrl);
                        postEmptyToUi(5);

                    }
                } else if (headResponse != null && !TextUtils.isEmpty(headResponse.getResMsg())) {
                    showToastOnUiThread(headResponse.getResMsg());
                }
            dismissLoading();
            break;
            case 17:
                Logger.logDebugTagged("debug", "HTTP_UPLOAD_FACE_IMAGE--==>");
                CloudUriData uriData = HttpRequestHelper.fromJson(json, CloudUriData.class);
                if (uriData != null) {
                    // Nothing follows if the upload reply cannot be parsed, so the avatar stays
                    // unchanged.
                    requestHeadUpdate(uriData.getContent_MD5(), uriData.getUri());
                }
            dismissLoading();
            break;
            case 18:
                // Only a successful reply to requestLogout reaches onLogoutSuccess. Failures go to
                // the logout branch of onError.
                onLogoutSuccess();
                break;
            case mediaRequestCode:
                RingBackMusicRespone<User> topicResponse = HttpRequestHelper.fromJsonType(json, new TypeToken<RingBackMusicRespone<User>>() {
                }.getType());
                if (topicResponse != null && "000000".equals(topicResponse.getResCode())) {
                    User.UserInfo user = KGRingApplication.getMyApplication().getUserData();
                    if(null!=user)
                    {
                        // Clears both phone fields, saves an empty "login_acount" preference and
                        // redraws the phone rows. This only happens when the application still
                        // holds user data.
                        user.phone_show="";
                        user.phone="";
                        KGRingApplication.getMyApplication().setUserData(user);
                        CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "login_acount","");
                        refreshPhoneState();
                        //刷新手机绑定情况
                        EventHelper.postCode(19);
                    }

                    // On success, resMsg is shown only when it is non-empty.
                    if(!TextUtils.isEmpty(topicResponse.getResMsg()))
                        showToastOnUiThread(topicResponse.getResMsg());
                } else if (topicResponse != null && !TextUtils.isEmpty(topicResponse.getResMsg())) {
                    showToastOnUiThread(topicResponse.getResMsg());
                }
                dismissLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int code, String desc, HttpError error) {
        int code2 = error.code;
        // The loading dialog is hidden for every failure before routing. ErrorHandler receives the
        // transport code, not the request code.
        dismissLoading();
        switch (code2) {
            case nicknameRequestCode:
                ErrorHandler.handleError(code);
                break;
            case headRequestCode:
                ErrorHandler.handleError(code);
                break;
            case 17:
                ErrorHandler.handleError(code);
                break;
            case 18:
                ErrorHandler.handleError(code);
                if (logoutDialog != null && logoutDialog.isShowing())
                    logoutDialog.dismiss();
                // A logout failure with code 1 still closes the activity. Other codes leave it
                // open, with the dialog dismissed.
                if (code == 1) {
                    finish();
                }
                break;
            case mediaRequestCode:
                ErrorHandler.handleError(code);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the login state, drops the user data, notifies observers of the user URI and closes
     * the activity. Event 20 is posted only while the confirmation dialog is showing, so the
     * event-38 path, which never shows it, posts none.
     */
    private void onLogoutSuccess() {
        LoginStateCleaner.clearLoginState();
        if (logoutDialog != null && logoutDialog.isShowing())
            EventHelper.postCode(20);
        KGRingApplication.getMyApplication().setUserData(null);
        try {
            // Observers registered on UserContract._URI_ receive a change notification with what
            // set to 103. An exception here is printed, and the flow continues to finish.
            getContentResolver().notifyChange(UriBuilder
                    .of(UserContract._URI_)
                    .setWhat(103)
                    .build(), null);
            if (logoutDialog != null) logoutDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dismissLoading();
        // When the logout was started by event 38, the check page opens with mode 0 before this
        // activity finishes.
        if (pendingLogout == 1)
            PageNavigator.openCheckPage(QuitActivity.this, 0, true, false);
        finish();
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Every UI message hides the loading dialog first, including the codes this switch does
        // not handle.
        dismissLoading();
        switch (msg.what) {
            case 2:
                Toast.makeText(this, "修改昵称失败", Toast.LENGTH_LONG).show();
                break;
            case 5:
                // pendingHeadUrl was set in onSuccess before message 5 was posted, so it holds the
                // new avatar URL here.
                ImageLoader.loadUserAvatar(pendingHeadUrl, headImage);
                User.UserInfo data = KGRingApplication.getMyApplication().getUserData();
                if (data != null) {
                    data.setImage_url(pendingHeadUrl);
                    KGRingApplication.getMyApplication().setUserData(data);
                }
                Toast.makeText(this, "修改头像成功", Toast.LENGTH_LONG).show();
                EventHelper.postCode(19);
                break;
            case 6:
                showToast(R.string.no_network);
                break;
            case 7:
                showToast(R.string.service_fail);
                break;
            case 23:
                showToastOnUiThread("上传头像失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        // Runs on the worker handler. Profile requests for nickname and signature are sent from
        // here, after the code sets editType.
        switch (msg.what) {
            case 1:
                editType = 0;
                requestProfileUpdate(editType);
                break;
            case 4:
                // The bitmap comes from the crop result in onActivityResult case 69, which posts
                // it only when it is non-null.
                Bitmap bitmap = (Bitmap) msg.obj;
                saveHeadBitmap(bitmap);
                break;
            case 101:
                editType = 3;
                requestProfileUpdate(editType);
                break;

            default:
                break;
        }
    }

    private void saveHeadBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Creates the target file first so saveBitmap has a file to write. The upload then
            // reads the finished JPEG from the same path.
            com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.createFile(uploadImagePath, 1);
            ImageUtils.saveBitmap(bitmap, uploadImagePath, Bitmap.CompressFormat.JPEG);
            //上传头像图片
            uploadHeadImage();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Only RESULT_OK results are handled; a cancelled pick, capture or crop is ignored. Album (11)
     * and camera (12) results go into the crop screen, whose result (69) starts the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11://相册
                    // A null intent for an album result shows a toast and starts no crop.
                    if (intent == null) {
                        showToastOnUiThread("图片不可用");
                    } else {
                        // Makes sure the crop's destination file exists before cropping into it.
                        if (!com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(cameraImagePath)) {
                            com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.createFile(cameraImagePath, 1);
                        }
                        String productImage_path = ImagePicker.getPathFromIntent(this, intent);
                        if (productImage_path != null) {
                            // Crops to a 1:1 square of at most 400 by 400 pixels, written to
                            // cameraImagePath. A null picked path starts nothing.
                            UCrop.of(Uri.fromFile(new File(productImage_path)),
                                    Uri.fromFile(new File(cameraImagePath)))
                                    .withMaxResultSize(400, 400)
                                    .withAspectRatio(1, 1)
                                    .start(QuitActivity.this);
                        }
                    }
                    break;
                case 12://拍照
                    // The crop runs only if takePhoto set the flag and the capture file exists.
                    // Clearing the flag afterwards makes a repeated result 12 do nothing.
                    if (cameraStarted) {
                        if (com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(cameraImagePath)) {
                            // Source and destination are the same file, so the crop overwrites the
                            // photo in place.
                            UCrop.of(Uri.fromFile(new File(cameraImagePath)),
                                    Uri.fromFile(new File(cameraImagePath)))
                                    .withMaxResultSize(400, 400)
                                    .withAspectRatio(1, 1)
                                    .start(QuitActivity.this);
                            cameraStarted = false;
                        }
                    }
                    break;
                // 69 matches the request code UCrop.start uses. The cropped file is decoded and
                // copied to cropImagePath, and only a non-null bitmap shows loading and goes to
                // the worker for upload.
                case 69:
                    final Uri resultUri = UCrop.getOutput(intent);
                    Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());
                    ImageUtils.saveBitmap(bitmap, cropImagePath, Bitmap.CompressFormat.JPEG);
                    if (bitmap != null) {
                        showLoadingDialog(this);
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = bitmap;
                        postToWorker(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Deletes any old capture, creates an empty file and passes it as EXTRA_OUTPUT. The flag is
     * set before launching, so onActivityResult can accept result 12.
     */
    private void takePhoto() {
        com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.deleteFile(cameraImagePath);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.createFile(cameraImagePath, 1);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri tempUri = FileProvider.getUriForFile(this, FileProviderConfig.AUTHORITY, new File(cameraImagePath));
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, tempUri);
        } else
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        //如果拍照中杀死了我们的应用
        cameraStarted = true;
        Logger.logDebugTagged("debug", "是否存在" + com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(cameraImagePath));
        startActivityForResult(intent, 12);
    }

    private void pickImage() {
        ImagePicker.pickImageFromActivity(QuitActivity.this, 11);
    }

    /**
     * The dialog is built once, with the first context passed. Showing is skipped when it is
     * already visible or the activity is finishing. Only Error is caught here, not Exception.
     */
    private void showLoadingDialog(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        try {
            if (!loadingDialog.isShowing() && this != null && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    private void dismissLoading() {
        try {
            // Safe to call when no loading dialog was ever created or when it is already hidden.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
    /**
     * Listener for the linked-account unbind dialog. Submit starts unbindKugou before dismissing.
     * onGetCode is empty.
     */
    DialogUtils.DialogClickListener clickListener2 = new DialogUtils.DialogClickListener() {
        @Override
        public void onCancel(View v) {
            if(kugouUnbindDialog!=null)
            {
                kugouUnbindDialog.dismiss();
            }
        }

        @Override
        public void onSubmit(View v) {
            unbindKugou();
            if(kugouUnbindDialog!=null)
            {
                kugouUnbindDialog.dismiss();
            }
        }

        @Override
        public void onGetCode(View v) {

        }
    };
    /**
     * Listener for the phone unbind dialog. Submit sends the request before dismissing, and the
     * outcome arrives in onSuccess or onError under mediaRequestCode.
     */
    DialogUtils.DialogClickListener unbindPhoneClickListener = new DialogUtils.DialogClickListener() {
        @Override
        public void onCancel(View v) {
            if(phoneUnbindDialog!=null)
                phoneUnbindDialog.dismiss();
        }

        @Override
        public void onSubmit(View v) {
            sendUnbindPhoneRequest();
            if(phoneUnbindDialog!=null)
                phoneUnbindDialog.dismiss();

        }

        @Override
        public void onGetCode(View v) {

        }
    };
    CustomDialog kugouUnbindDialog;
    /**
     * The dialog is built on the first call and reused, so its message and button texts are fixed
     * from then on.
     */
    private void showUnbindKugouDialog()
    {

        if(kugouUnbindDialog==null){
            kugouUnbindDialog  = DialogUtils.showDeleteDialog
                    (QuitActivity.this,"确定解除绑定么?",null,
                            clickListener2);
            DialogUtils.setCommonButtonTexts(kugouUnbindDialog,"解除绑定","取消");
        }
        if(kugouUnbindDialog!=null&&!kugouUnbindDialog.isShowing())
        {
            kugouUnbindDialog.show();
        }
    }
    CustomDialog phoneUnbindDialog;
    /**
     * Picks the prompt by priority: the user's own outgoing video settings first, then anyone
     * else's settings, then the plain prompt. Example: count 2 with relationCount 5 gives the
     * first message. A guest keeps count at 0.
     */
    private void showUnbindPhoneDialog()
    {
        int count = 0;
        if(!KGRingApplication.getMyApplication().isGuest()){
            count = KGRingApplication.getMyApplication().getUserData().out_call_setting_count;
        }
        int relationCount = OutCallDbManager.getInstance().getRelationCount();
        String tips = "确定解除绑定么?";
        if(count > 0){
            tips = "你有设置去电视频，解绑后该视频可能失效，确认解绑吗？";
        }else if(relationCount > 0){
            tips = "有人给你设置过去电视频，解绑后该视频可能失效，确认解除绑定吗？";
        }
        // The dialog is built once with the prompt chosen at that moment. setTitle before each
        // show keeps the message current.
        if(phoneUnbindDialog==null){
            phoneUnbindDialog = DialogUtils.showDeleteDialog(QuitActivity.this, tips,null,
                            unbindPhoneClickListener);
            DialogUtils.setCommonButtonTexts(phoneUnbindDialog,"解除绑定","取消");
        }
        if(phoneUnbindDialog!=null&&!phoneUnbindDialog.isShowing())
        {
            phoneUnbindDialog.setTitle(tips);
            phoneUnbindDialog.show();
        }
    }
    private void unbindKugou()
    {
        // Uses its own listener rather than the activity's, so no request-code routing applies. A
        // non-"000000" reply toasts its resMsg and returns, and a JSON parse failure returns
        // silently.
        userInfoApi.bindKugouAccount("", null, new HttpRequestHelper.ResponseListener<String>() {
            @Override
            public void onSuccess(String response, HttpError error) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!TextUtils.equals(obj.optString("resCode"), "000000")) {
                        String resMsg = obj.optString("resMsg");
                        if (!TextUtils.isEmpty(resMsg))
                            ToastUtil.showToast(getApplicationContext(), resMsg);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                ToastUtil.showToast(getApplicationContext(),"解绑成功");
                // On success, clears the id in both the application's user data and userInfo.
                // Passing null to refreshKugouBinding then shows the bind row again.
                User.UserInfo user = KGRingApplication.getMyApplication().getUserData();
                user.kugou_id = "";
                KGRingApplication.getMyApplication().setUserData(user);
                userInfo.kugou_id = "";
                refreshKugouBinding(null);
                StatisticsUtil.onEvent(getApplicationContext(),"V428_kugoulogin_unbind_success");


            }

            @Override
            public void onError(int code, String message, HttpError error) {
                ErrorHandler.handleError(code);
            }
        },new HttpError());


    }

    public void sendUnbindPhoneRequest() {
        HttpError error = new HttpError(mediaRequestCode);
        // Sends the stored phone under mediaRequestCode. The success branch in onSuccess clears
        // the phone and redraws the rows.
        userInfoApi.requestPhoneLookup(userInfo.phone, this, error);
    }



    /**
     * Delivered on the main thread through EventBus ThreadMode.MAIN, so views can be touched
     * directly. Values not listed in the switch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        switch (eventData.value) {
            case 23:
                // Reloads the background from the application's user data rather than from
                // userInfo.
                ImageLoader.loadImage(KGRingApplication.getMyApplication().getUserData()
                        .getBackground_url(),backgroundImage, R.drawable.defalut_pic);
                break;
            case 38:
                // Marks this logout so onLogoutSuccess opens the check page. Progress here uses
                // the inline loading layout, not the loading dialog.
                pendingLogout = 1;
                loadingLayout.setVisibility(View.VISIBLE);
                requestLogout();
                break;
            case 56://绑定了手机号
            {   phoneBoundLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                User.UserInfo data = KGRingApplication.getMyApplication().getUserData();
                try{
                    // A decode failure is printed. In that case the phone row stays visible
                    // without updated text.
                    phoneText.setText(AccountCodec.decode(data.phone_show));
                    unbindPhoneText.setVisibility(View.VISIBLE);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            break;
            case 83://绑定了酷狗账号 弹窗
            {
                if(eventData.payload!=null&&eventData.payload instanceof KugouUserInfo)
                {
                    // The payload's user is handed to refreshKugouBinding, which encodes and
                    // stores its id before redrawing.
                    KugouUserInfo userInfo = (KugouUserInfo) eventData.payload;
                    if(userInfo!=null)
                        refreshKugouBinding(userInfo);
                }
            }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHelper.unregister(this);
    }


    /**
     * A non-null argument encodes its userid and stores it in both userInfo and the application's
     * user data. The rows are then drawn from userInfo.kugou_id: empty shows the bind row,
     * otherwise the decoded id. Exceptions are printed and leave the rows as far as they got.
     */
    private void refreshKugouBinding(KugouUserInfo kugouUserInfo)

    {
        try
        {
            if(userInfo !=null)
            {
                if(kugouUserInfo !=null)
                {
                    userInfo.kugou_id = AccountCodec.encode(String.valueOf(kugouUserInfo.userid));
                    User.UserInfo user = KGRingApplication.getMyApplication().getUserData();
                    user.kugou_id = userInfo.kugou_id;
                    KGRingApplication.getMyApplication().setUserData(user);
                }
                if(TextUtils.isEmpty(userInfo.kugou_id)){
                    kugouBoundLayout.setVisibility(View.VISIBLE);
                    kugouLayout.setVisibility(View.GONE);
                }
                else{

                    kugouBoundLayout.setVisibility(View.GONE);
                    kugouLayout.setVisibility(View.VISIBLE);
                    kugouText.setText(AccountCodec.decode(userInfo.kugou_id));
                }
                // For oauth_type 9 or 10 the unbind control is hidden. Every other type shows it.
                if(userInfo.oauth_type==9||userInfo.oauth_type==10)
                {
                    unbindKugouText.setVisibility(View.GONE);
                }
                else{
                    unbindKugouText.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Repeats the phone part of initViews so the rows match userInfo after an unbind.
     */
    private void refreshPhoneState() {
        // Decode failures are swallowed, leaving the rows as they were before the failing call.
        try{
            if(userInfo !=null)
            {
                if(userInfo.oauth_type == ThirdUser.OATH_TYPE_PWD_LOGIN)
                {
                    unbindPhoneText.setVisibility(View.GONE);
                    phoneText.setText(AccountCodec.decode(userInfo.phone_show));
                }
                else
                {
                    if(TextUtils.isEmpty(userInfo.phone_show)){
                        phoneBoundLayout.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.GONE);
                        unbindPhoneText.setVisibility(View.GONE);
                    }
                    else
                    {
                        phoneText.setText(AccountCodec.decode(userInfo.phone_show));
                        unbindPhoneText.setVisibility(View.VISIBLE);
                    }

                }
            }
        }catch (Exception e)
        {

        }
    }

    public void showLogoutDialog() {
        // The dialog is created once, but both listeners are replaced on every call. Pressing OK
        // shows loading and sends the logout request; the dialog stays open until onLogoutSuccess
        // or onError dismisses it.
        if (logoutDialog == null)
            logoutDialog = new QuitDialog(QuitActivity.this, "退出当前帐号?", "确定", "取消");
        logoutDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(QuitActivity.this);
                StatisticsUtil.onEvent(QuitActivity.this, "V370_UGC_edituserinfo_signout_click");
                requestLogout();
            }
        });
        logoutDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutDialog != null)
                    logoutDialog.dismiss();
            }
        });
        // Outside touches also close the confirmation, just like cancel, without sending anything.
        logoutDialog.setCanceledOnTouchOutside(true);
        if (logoutDialog != null) {
            logoutDialog.show();
        }
    }

    //儿童模式 解锁输入密码后 提交
    public void submitPassword(String password) {
        Map<String, Object> paramMap = new HashMap<>();
        // The joined digits are encoded with AccountCodec before being posted to
        // RingUrls.userKidModeClose.
        paramMap.put("password", AccountCodec.encode(password));
        NetInit.enqueue(NetApi.postJson(RingUrls.userKidModeClose, paramMap,
                new ComCallback() {
                    @Override
                    public void onFailure(String result, int what) {
                        // A failure with a message shows that message. Otherwise ErrorHandler
                        // receives the numeric failure code.
                        if (result != null) {
                            showToastOnUiThread(result);
                        } else
                            ErrorHandler.handleError(what);
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject obj = new JSONObject(result);
                                String resCode = obj.optString("resCode");
                                String resMsg = obj.optString("resMsg");
                                // On "000000", is_kid becomes 0, so the next quit click skips the
                                // password step. The event is reported and the logout confirmation
                                // opens. resMsg is toasted for every parsed reply, whether or not
                                // it succeeded.
                                if (TextUtils.equals(resCode, "000000")) {
                                    KGRingApplication.getMyApplication().getUserData().is_kid = 0;
                                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                                            TrackEvent.TEEN_MODE_DISABLE_STAT).setFileSize("退出登录"));
                                    teenagerDialog.dismiss();
                                    showLogoutDialog();
                                }
                                ToastUtil.showToast(KGRingApplication.getMyApplication().getApplication(), resMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ));
    }

    /**
     * Called when a date is chosen. It updates the shared calendar, the label and userInfo, then
     * sends the update with editType 2 directly from the UI thread.
     */
    DateTimePickerDialog.OnDateSelectedListener dateSetListener = new DateTimePickerDialog.OnDateSelectedListener() {

        @Override
        public void onDateSelected(GregorianLunarCalendarView view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            // monthOfYear goes straight into Calendar.MONTH, which counts from 0.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DATE, dayOfMonth);
            birthdayDate = calendar.getTime();
            // Example: year 1998, monthOfYear 4 and dayOfMonth 3 format as "1998-05-03", the same
            // layout initBirthday parses.
            pendingBirthday = dateFormat.format(birthdayDate);
            birthdayText.setText(pendingBirthday);
            Logger.logDebugTagged("mytest",birthdayDate + "    " + birthdayDate.getTime());
            Map<String, Object> updateParams = new HashMap<>();
            updateParams.put("birthday", pendingBirthday);
            // userInfo takes the new date before the reply arrives. The birthday branch of
            // onSuccess then writes the server's value to the application's user data.
            userInfo.setBirthday(pendingBirthday);
            editType = 2;
            requestProfileUpdate(editType);
        }
    };
}
