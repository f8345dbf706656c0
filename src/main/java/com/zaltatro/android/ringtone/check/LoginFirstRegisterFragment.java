/*
 * Collects an avatar, nickname, sex and optional password for a first-time user and registers the
 * account, either with an access token or with a phone number and its verification code. Picking
 * an avatar opens a camera/album chooser; the returned image is cropped to a square in a temp
 * file, shown, and uploaded, and the upload's hash and name are kept for the register request.
 * Submitting posts the register request; on a success code the callback saves session and user
 * data to preferences and the application, then looks up the phone's operator type, whose reply
 * finishes the activity. Request codes 11/12 and HttpError codes 5/6 tie each started action to
 * its result handler.
 */
package com.zaltatro.android.ringtone.check;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ktv.provider.user.UserContract;
import com.lanbetec.ktv.utils.ImagePicker;
import com.lanbetec.ktv.utils.UriBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.GlobalPreference.RingtoneGlobalPreferences;
import com.zaltatro.android.ringtone.PrefKeys;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.apm.ApmEvent;
import com.zaltatro.android.ringtone.apm.ApmReporter;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.base.ui.ShowLoadingTitleBarFragment;
import com.zaltatro.android.ringtone.check.logout.CallMode;
import com.zaltatro.android.ringtone.http.api.SimpleRequests;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.CloudUriData;
import com.zaltatro.android.ringtone.model.ComCallback;
import com.zaltatro.android.ringtone.model.PhoneType;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.ThirdUser;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.net.NetApi;
import com.zaltatro.android.ringtone.net.NetInit;
import com.zaltatro.android.ringtone.net.RequestHelper;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.FileProviderConfig;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.ringcommon.view.roundimageview.RoundedImageView;
import com.zaltatro.android.ringtone.util.AccountCodec;
import com.zaltatro.android.ringtone.util.CommonPrefs;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.FragmentSwitcher;
import com.zaltatro.android.ringtone.util.ImsiUtils;
import com.zaltatro.android.ringtone.util.StoragePaths;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.util.StringUtils;
import com.zaltatro.apmlib.apm.ApmTracker;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;
import com.zaltatro.framework.component.api.RingUrls;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Hashtable;

/**
 * 首次登录时填写头像、昵称、性别和密码并注册
 */
public class LoginFirstRegisterFragment extends ShowLoadingTitleBarFragment implements HttpRequestHelper.ResponseListener {


    private Button submitButton;
    private RadioGroup sexGroup;
    private EditText passwordEditText;
    private View showPasswordView;
    /**
     * Tracks whether the password is currently shown as plain text; flipped by the eye icon click,
     * starting hidden.
     */
    private boolean passwordVisible = false;
    /**
     * Shared scratch file for the camera shot and the cropped avatar; both the camera and album
     * paths crop into it, and the upload reads from it.
     */
    public static final String TEMP_IMAGE_PATH = StoragePaths.imageDir
            + "user_image_tmp.png";

    /**
     * Set just before launching the camera and cleared once the shot is sent to cropping; saved in
     * the instance state so a camera result that arrives after the fragment is recreated is still
     * accepted.
     */
    private boolean isCameraOpened = false;
    private SimpleRequests accountInfoRequest;
    /**
     * Filled from the upload reply (HttpError code 6); submit refuses to proceed while both this
     * and imageName are empty.
     */
    private String imageHash = "";
    private String imageName = "";
    private UserRequests phoneTypeRequest;
    /**
     * Sex code sent with registration: 1 after the man button is checked, 2 after the woman
     * button; the field starts at 2.
     */
    private int sex = 2;
    private EditText nickNameEditText;
    private View headInfoLayout;
    private View nickNameLayout;
    private View sexLayout;
    /**
     * Stays empty on the token path until a successful register reply supplies a decoded number.
     */
    private String phone = "";
    private String accessToken = "";
    private String checkCode = "";
    /**
     * Null unless a non-empty, valid password was entered at submit; when set it is sent encoded
     * and also causes any stored login password to be cleared.
     */
    private String password;
    int registerType = 0;//7 手机注册，8 token注册
    private CheckActivity checkActivity;
    private RoundedImageView headPortraitImage;

    /**
     * 通过token注册
     *
     * @param accessToken token
     */
    public static LoginFirstRegisterFragment newInstanceWithToken(String accessToken) {
        // Only the token key is set, so onCreate leaves phone empty and checkCode null, and submit
        // takes the token branch.
        LoginFirstRegisterFragment accountInfoFragment = new LoginFirstRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mAccessToken", accessToken);
        accountInfoFragment.setArguments(bundle);
        return accountInfoFragment;
    }

    /**
     * 手机用户注册
     *
     * @param phone 手机号 checkCode 验证码
     */
    public static LoginFirstRegisterFragment newInstanceWithPhone(String phone, String checkCode) {
        // With no token key, accessToken is null after onCreate, which routes submit to the phone
        // branch.
        LoginFirstRegisterFragment accountInfoFragment = new LoginFirstRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mPhone", phone);
        bundle.putString("mCheckCode", checkCode);
        accountInfoFragment.setArguments(bundle);
        return accountInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set by one of the two factory methods; phone keeps its empty
        // default when its key is absent, while the token and code may be null.
        Bundle bundle = getArguments();
        if (bundle.containsKey("mPhone")) {
            phone = bundle.getString("mPhone");
        }

        accessToken = bundle.getString("mAccessToken");
        checkCode = bundle.getString("mCheckCode");
        // Restores the camera flag so a pending camera result is still handled after recreation.
        if (savedInstanceState != null) {
            isCameraOpened = savedInstanceState.getBoolean("isCamera");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_first, container, false);
    }

    @Override
    protected void initViews(View view) {
        submitButton = view.findViewById(R.id.submit_btn);
        sexGroup = view.findViewById(R.id.login_sex_group);
        passwordEditText = view.findViewById(R.id.user_check_password_et);
        showPasswordView = view.findViewById(R.id.register_isshow_password);
        headInfoLayout = view.findViewById(R.id.head_info_ll);
        nickNameLayout = view.findViewById(R.id.nick_name_ll);
        sexLayout = view.findViewById(R.id.sex_ll);
        headPortraitImage = view.findViewById(R.id.head_portrait_image);
        nickNameEditText = view.findViewById(R.id.user_name_et);
        // Keeps the typed password across view state restoration.
        passwordEditText.setSaveEnabled(true);
        passwordEditText.setSaveFromParentEnabled(true);
    }

    @Override
    protected void initData() {
        setTitle("帐号信息");
        // Creates the upload and lookup helpers used later by uploadCroppedImage and
        // requestPhoneType; both must exist before either is called.
        accountInfoRequest = (SimpleRequests) getHttpManager().createRequest(4);
        phoneTypeRequest = (UserRequests) getHttpManager().createRequest(1);
        // Submit starts disabled and greyed; the nickname watcher below is what enables it.
        submitButton.setEnabled(false);
        submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_et_unenable));
        if (getActivity() instanceof CheckActivity) {
            checkActivity = ((CheckActivity) getActivity());
        }
    }

    @Override
    protected void bindListeners() {
        bindClickView(submitButton);
        bindClickView(showPasswordView);
        bindClickListener(headInfoLayout);
        bindClickListener(nickNameLayout);
        bindClickListener(sexLayout);
        nickNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit whenever the nickname has any characters, even only spaces;
                // emptying the field disables and greys it again.
                int stringLength = s.length();
                if (stringLength > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.white));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.com_get_et_unenable));
                }
            }
        });
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two buttons leave the previous value in place.
                if (checkedId == R.id.login_sex_man) {
                    sex = 1;
                } else if (checkedId == R.id.login_sex_woman) {
                    sex = 2;
                }
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                // Requires an uploaded avatar: either field set by the upload reply is enough to
                // pass.
                if (TextUtils.isEmpty(imageHash) && TextUtils.isEmpty(imageName)) {
                    Toast.makeText(KGRingApplication.getMyApplication().getApplication(), "请选择头像", Toast.LENGTH_LONG).show();
                    return;
                }
                String nickName = null;
                if (nickNameEditText.getText() != null) {
                    nickName = nickNameEditText.getText().toString();
                }
                // An empty nickname stops here with an error toast, before the spinner or any
                // request starts.
                if (TextUtils.isEmpty(nickName)) {
                    Toast.makeText(KGRingApplication.getMyApplication().getApplication(), R.string.kg_reg_toast_nickname_err, Toast.LENGTH_LONG).show();
                    return;
                }
                // The password is optional: an empty field skips validation and leaves password
                // unchanged, so a first submit without one sends no passwd parameter.
                if (!TextUtils.isEmpty(passwordEditText.getText())) {
                    if (!checkPasswordValid()) {
                        return;
                    }
                    password = passwordEditText.getText().toString();
                }
                // The loading spinner and APM timing start before the request; both
                // registerCallback handlers hide the spinner and report the APM event.
                showLoading("", true);
                ApmTracker.getInstance().start(ApmEvent.login, -2L);
                // A non-empty token picks the token branch (registerType 8); otherwise the phone
                // and verification code are sent (registerType 7).
                if (!TextUtils.isEmpty(accessToken)) {//通过token注册
                    Hashtable params = new Hashtable();
                    params.put("token", accessToken);
                    params.put("plat", "3");
                    params.put("phone_type", "1");
                    params.put("nickname", nickName);
                    params.put("imageHash", imageHash);
                    params.put("imageName", imageName);
                    params.put("sex", sex + "");
                    params.put("oauth_type", ThirdUser.OATH_TYPE_PWD_LOGIN+"");
                    // Device parameters are appended after the form fields.
                    RequestHelper.addDeviceParams(params);
                    if (password != null) {
                        // The password is sent only in its AccountCodec-encoded form.
                        params.put("passwd", AccountCodec.encode(password));
                    }
                    registerType = 8;
                    NetInit.enqueue(NetApi.postJson(RingUrls.userRegisterByCmcc, params, registerCallback));
                } else {//手机注册
                    Hashtable params = new Hashtable();
                    // Hashtable rejects null values, so the encoded phone is added only when
                    // encoding returns non-null.
                    String validPhone = AccountCodec.encode(phone);
                    if (validPhone != null) {
                        params.put("phoneNumber", validPhone);
                    }
                    params.put("nickname", nickName);
                    params.put("sex", sex + "");
                    params.put("imageHash", imageHash);
                    params.put("imageName", imageName);
                    params.put("checkCode", checkCode);
                    params.put("oauth_type", ThirdUser.OATH_TYPE_PWD_LOGIN+"");
                    RequestHelper.addDeviceParams(params);
                    if (password != null) {
                        params.put("passwd", AccountCodec.encode(password));
                    }
                    registerType = 7;
                    // Both branches share registerCallback, which reads registerType to label its
                    // reports.
                    NetInit.enqueue(NetApi.postJson(RingUrls.userRegisterVerification, params, registerCallback));
                }
                break;
            case R.id.register_isshow_password: {
                // Toggles between the password and the plain transformation and swaps the eye icon
                // to match.
                if (passwordVisible) {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordView.setBackgroundResource(R.drawable.login_icon_eye_close);
                    passwordVisible = false;
                } else {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordView.setBackgroundResource(R.drawable.login_icon_eye_open);
                    passwordVisible = true;
                }
                // Moves the cursor to the end of the text after the switch.
                if (passwordEditText.getText() != null) {
                    passwordEditText.setSelection(passwordEditText.getText().length());
                }
                break;
            }
        }
    }

    /**
     * 检查密码有效性
     */
    private boolean checkPasswordValid() {
        // Delegates the rule to StringUtils.isValidPassword; on failure a toast explains and
        // submit is aborted.
        if (!StringUtils.isValidPassword(passwordEditText.getText().toString())) {
            showToastById(R.string.passwordInvalid);
            return false;
        }
        return true;
    }

    @Override
    public void onFirstClick(View view) {
        super.onFirstClick(view);
        switch (view.getId()) {
            // The avatar row opens the camera/album chooser.
            case R.id.head_info_ll://选择头像

                showPhotoChooser();

                break;
        }
    }

    /**
     * 通过手机号查询运营商类型
     */
    public void requestPhoneType(String phone) {
        // Tag 5 routes the reply to onSuccess, which saves the operator type and finishes login,
        // and to onError, which reports it.
        HttpError httpError = new HttpError(5);
        phoneTypeRequest.requestPhoneLookup(phone, this, httpError);
    }

    private void showPhotoChooser() {
        // Builds the menu dialog; each choice cancels it first, then asks for storage permission
        // before acting.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.photo_choose_layout, null);
        final CustomDialog dialog = CustomDialog.createMenuDialog(activity, contentView);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.cancel_txt);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView tv_camera = (TextView) contentView.findViewById(R.id.camera_txt);
        TextView tv_albums = (TextView) contentView.findViewById(R.id.album_txt);

        tv_albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    // openAlbum runs from the permission helper's grant callback; exceptions from
                    // the request are only logged.
                    RuntimePermissionHelper.requestStoragePermission(activity, new Runnable() {
                        @Override
                        public void run() {
                            openAlbum();
                        }
                    }, null, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    RuntimePermissionHelper.requestStoragePermission(activity, new Runnable() {
                        @Override
                        public void run() {
                            // A second storage check wraps openCamera inside the first permission
                            // callback.
                            RuntimePermissionHelper.checkAndRequestStorage(activity, new Runnable() {
                                @Override
                                public void run() {
                                    openCamera();
                                }
                            });

                        }
                    }, null, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        try {
            // Shows the dialog only while the activity is alive and the dialog is not already up;
            // exceptions from show are logged.
            if (activity != null && !activity.isFinishing() && !dialog.isShowing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAlbum() {// 选择相册
        // Request code 11 routes the picked image to the album case in onActivityResult.
        ImagePicker.pickImageFromActivity(getActivity(), 11);
        Logger.logDebugTagged("debug", "CROP_IMAGE_RESULT0000");

    }

    private void openCamera() {// 选择相机
        // Deletes then recreates the temp file so the camera writes into a fresh, existing file.
        com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.deleteFile(TEMP_IMAGE_PATH);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.createFile(TEMP_IMAGE_PATH, 1);
        // From API 24 a file URI cannot be handed to another app, so a FileProvider content URI
        // with read permission is used; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, FileProviderConfig.AUTHORITY, new File(
                            TEMP_IMAGE_PATH)));
        } else {
            intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(TEMP_IMAGE_PATH))
            );
        }
        // Marks that a camera result is expected; onActivityResult ignores code 12 unless this is
        // set and the file exists.
        isCameraOpened = true;
        Logger.logDebugTagged("debug", "是否存在" + com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(TEMP_IMAGE_PATH));
        startActivityForResult(intent, 12);
    }

    @Override
    public void onSuccess(Object data, HttpError httpError) {
        // HttpError.code carries the tag given when the request was started: 5 for the phone
        // lookup, 6 for the avatar upload.
        switch (httpError.code) {
            case 5:
                try {
                    RingBackMusicRespone<PhoneType> respone = (RingBackMusicRespone<PhoneType>) HttpRequestHelper.fromJsonType(
                            (String) data,
                            new TypeToken<RingBackMusicRespone<PhoneType>>() {
                            }.getType());
                    // State 1 means the server supplied a type; otherwise the type is derived
                    // locally from the phone via ImsiUtils. Either way it is stored under
                    // currentTKey.
                    if (respone != null && respone.getState() == 1) {
                        PhoneType user = respone.getResponse();
                        CommonPrefs.saveInt(activity, PrefKeys.currentTKey, user.getPhone_type());
                    } else {
                        int phoneType = ImsiUtils.getSimTypeCode(phone);
                        CommonPrefs.saveInt(activity, PrefKeys.currentTKey, phoneType);
                    }
                    //登录成功处理
                    LoginFragment.clearLoginTokens();
                    //统计
                    StatisticsUtil
                            .onEventWithValue(activity, "V370_UGC_login_register_success", "手机号注册");
                    // Posts event code 20 and notifies observers of the user content URI before
                    // closing the activity.
                    EventHelper.postCode(20);

                    if(getActivity()!=null){
                        UriBuilder sr = UriBuilder.of(UserContract._URI_).setWhat(102);
                        getActivity().getContentResolver().notifyChange(sr.build(),null);
                    }
                    // Closing the activity ends the registration flow; it happens only after the
                    // lookup succeeds and parses, since parse errors are caught and logged and
                    // onError does not finish.
                    activity.finish();
                } catch (IllegalStateException | JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;

            case 6: {
                // Stores the uploaded image's MD5 and URI; a null parse leaves the old values, so
                // submit may still reject the avatar.
                CloudUriData mCloudUriData = HttpRequestHelper.fromJson((String) data, CloudUriData.class);

                if (mCloudUriData != null) {
                    imageHash = mCloudUriData.getContent_MD5();
                    imageName = mCloudUriData.getUri();
                }
                hideLoading();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onError(int error, String errorMsg, HttpError httpError) {
        // Every listed tag gets the same handling by the numeric error; other tags just hide the
        // loading view.
        int errorID = httpError.code;
        hideLoading();
        switch (errorID) {
            case 2:
                ErrorHandler.handleError(error);
                break;
            case 3:
            case 5:
            case 6:
                ErrorHandler.handleError(error);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the camera flag that onCreate restores.
        outState.putBoolean("isCamera", isCameraOpened);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 未成功返回时不处理
         */
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Camera shot: crops the temp file in place (same input and output) to a square of at
            // most 400 by 400, then clears the flag.
            case 12: {
                // 相机拍摄照片成功
                if (isCameraOpened
                        && com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(TEMP_IMAGE_PATH)) {

                    // 裁剪图片
                    UCrop.of(Uri.fromFile(new File(TEMP_IMAGE_PATH)), Uri.fromFile(new File(TEMP_IMAGE_PATH)))
                            .withMaxResultSize(400, 400)
                            .withAspectRatio(1, 1)
                            .start(getActivity());
                    isCameraOpened = false;
                }
                break;
            }

            case 11: {
                // 相册选择照片成功
                if (data != null) {
                    // Ensures the temp file exists as the crop output target.
                    if (!com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.fileExists(TEMP_IMAGE_PATH)) {
                        com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths.createFile(
                                TEMP_IMAGE_PATH, 1);
                    }

                    try {
                        // Crops the picked image from its resolved path into the temp file, with
                        // the same square, 400 by 400 limit as the camera path.
                        String path = ImagePicker.getPathFromIntent(getContext(), data);
                        if (path != null) {
                            //裁剪相册图片
                            UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(TEMP_IMAGE_PATH)))
                                    .withMaxResultSize(400, 400)
                                    .withAspectRatio(1, 1)
                                    .start(getActivity());
                        }
                    } catch (SecurityException e) {
                        // A SecurityException means the picked file cannot be read without storage
                        // permission; other exceptions are ignored.
                        showToast("需要开启存储权限，才能读取");
                    } catch (Exception e) {
                    }
                } else {
                    showToast("图片不可用");
                    return;
                }
                break;
            }
            // Crop result: decodes the cropped output, shows it, and uploads the temp file, whose
            // reply (code 6) fills imageHash and imageName.
            case UCrop.REQUEST_CROP: {
                //设置当前截图后的头像
                Bitmap bitmap = BitmapFactory.decodeFile(UCrop.getOutput(data).getPath());
                headPortraitImage.setImageBitmap(bitmap);
                uploadCroppedImage();
                break;
            }


        }

    }


    /**
     * 上传裁剪完成后的图片
     */
    private void uploadCroppedImage() {
        // Tag 6 routes the reply to onSuccess, which records the hash and name, and to onError,
        // which reports it.
        HttpError httpError = new HttpError(6);
        accountInfoRequest.uploadImage(TEMP_IMAGE_PATH, this, httpError);
    }

    /**
     * Handles the replies of both register branches; the spinner is hidden first in each handler.
     */
    private ComCallback registerCallback = new ComCallback() {
        @Override
        public void onResponse(String responseString) {
            LoginFirstRegisterFragment.this.hideLoading();
            try {
                RingBackMusicRespone<User> respone = (RingBackMusicRespone<User>) HttpRequestHelper.fromJsonType(
                        responseString,
                        new TypeToken<RingBackMusicRespone<User>>() {
                        }.getType());
                // Only result code 000000 counts as success; anything else shows the message and
                // reports the code.
                if (respone != null && respone.getResCode() != null && respone.getResCode().equals("000000")) {
                    if (respone.getResponse() != null) {
                        User user = respone.getResponse();
                        // On the token path phone is empty, so the decoded number from the reply
                        // is used for everything saved below.
                        if (TextUtils.isEmpty(phone) && user != null) {//手机号为空时使用接口返回的手机号
                            phone = AccountCodec.decode(user.phone);//解密电话号码
                        }
                        CommonPrefs.saveString(
                                activity,
                                "login_acount",
                                AccountCodec.encode(phone)
                        );//手机号加密保存
                        // When a password was set, any stored login password is overwritten with
                        // an empty string.
                        if (!TextUtils.isEmpty(password)) {
                            CommonPrefs.saveString(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "login_password", "");//不保存密码，清除旧的已存密码
                        }
                        User.UserInfo userInfo = new User.UserInfo();
                        userInfo.setPhoneNumber(AccountCodec.encode(phone));//手机号号码
                        if (user != null) {
                            CommonPrefs.saveString(activity, "session_id", user.getSession_id());
                            userInfo.setNickname(nickNameEditText.getText().toString().trim());
                            userInfo.phone = AccountCodec.encode(phone);//加密,保存
                            // Masks the middle digits before encoding: 12345678901 becomes
                            // 123****8901. Assumes phone has at least seven characters.
                            userInfo.phone_show = AccountCodec.encode(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));//加密,保存
                            userInfo.setImage_url(user.image_url);
                            userInfo.setKey(user.key);
                            userInfo.setUser_id(user.user_id);
                            CommonPrefs.saveString(
                                    KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                    "user_key",
                                    userInfo.getKey()
                            );
                            CommonPrefs.saveString(
                                    KGRingApplication.getMyApplication().getApplication().getApplicationContext(),
                                    "login_user_id",
                                    user.user_id
                            );

                            // The global user key is set only when the key string is numeric, so
                            // parseInt is never given a non-numeric key here.
                            if (ToolUtils.isNumeric(userInfo.getKey())) {
                                RingtoneGlobalPreferences.getInstance().setUserKey(Integer.parseInt(userInfo.getKey()));
                            }
                        }

                        // Installs the user info built above; skipped when the reply carries no
                        // user.
                        KGRingApplication.getMyApplication().setUserData(userInfo);
                    }

                    // Guest mode off and auto-login on apply for any success reply, even one
                    // without a user object.
                    KGRingApplication.getMyApplication().setIsGuest(false);
                    CommonPrefs.saveBoolean(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), "auto_login", true);//自动登录

                    EventReporter.getInstance().report(
                            new ReportEvent(KGRingApplication.getContext(), TrackEvent.LOGIN_PAGE_LOGIN).setIntVar1(registerType + "")
                                    .setStringVar1("注册后登录").setFromSource(CallMode.mode)
                    );
                    ApmReporter.reportWithInt(ApmEvent.login, registerType);
                    // Starts the operator-type lookup; its reply in onSuccess (code 5) clears
                    // tokens and finishes the activity.
                    requestPhoneType(phone);
                    showToast(respone.getResMsg());
                } else {
                    if (respone != null && respone.getResMsg() != null) {
                        showToast(respone.getResMsg());
                    }
                    // Result code 100019 also pops this fragment off the back stack.
                    if (respone != null && respone.getResCode().equals("100019")) {
                        FragmentSwitcher.popBackStack(getFragmentManager());
                    }
                    if (respone != null) {
                        ApmReporter.reportCustomWithCode(ApmEvent.login, "00", registerType, respone.getResCode(), true);
                    }
                }
            } catch (Exception e) {
                // Parse and processing errors are only logged; the spinner was already hidden at
                // the top.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message, int responseCode) {
            // Network failure: shows the message if any, otherwise maps the code through
            // ErrorHandler, then reports the failure with registerType as a parameter.
            LoginFirstRegisterFragment.this.hideLoading();
            if (message != null) {
                ToastUtil.showShortToast(KGRingApplication.getMyApplication().getApplication(), message);
            } else {
                ErrorHandler.handleError(responseCode);
            }
            ApmTracker.getInstance().addParam(ApmEvent.login, "para", "" + registerType);
            ApmReporter.reportCode(ApmEvent.login, responseCode, "00");
        }
    };

}
