/*
 * Collects the bank account and ID-card details needed to pay a withdrawal out to a bank card,
 * then sends the withdrawal request. Arguments give the mode, a saved account and the withdrawal
 * record; applyBankMode either shows the saved account locked for review (mode 1) or leaves an
 * empty form. ID photos come from the gallery or camera, are cropped by UCrop, and their local
 * paths are kept per side. The cash button validates the form, then either submits at once or
 * first uploads the local photos one after another. Each request carries an HttpError whose code
 * (1 submit, 6 new-account upload, 7 saved-account upload) and Boolean data (front side) decide
 * which branch of onSuccess or onError handles the response.
 */
package com.zaltatro.android.ringtone.withdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetec.ktv.basics.BaseFragment;
import com.lanbetec.ktv.dialog.DialogFactory;
import com.lanbetec.ktv.dialog2.TextDialogBuilder;
import com.lanbetec.ktv.dialog.callback.DialogCallback;
import com.lanbetec.ktv.home.fragment.SearchUserFragment;
import com.lanbetec.ktv.utils.AppDirs;
import com.lanbetec.ktv.utils.CommonUtils;
import com.lanbetec.ktv.utils.ImagePicker;
import com.lanbetec.ktv.utils.ToastUtils;
import com.lanbetec.ktv.utils.bundle.FragmentArgsBuilder;
import com.lanbetec.ktv.view.TitleBarHolder;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.base.ui.CustomDialog;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.SimpleRequests;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.BankInfo;
import com.zaltatro.android.ringtone.model.BankOrderInfo;
import com.zaltatro.android.ringtone.model.CloudUriData;
import com.zaltatro.android.ringtone.model.RingBackMusicRespone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.model.UserBankInfo;
import com.zaltatro.android.ringtone.model.WithDraw;
import com.zaltatro.android.ringtone.ringcommon.event.EventData;
import com.zaltatro.android.ringtone.ringcommon.event.EventHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.FileProviderConfig;
import com.zaltatro.android.ringtone.ringcommon.helper.ImageLoader;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.ringtone.widget.citypicker.CityPickerDialog;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;

/**
 * Registered as the listener for every upload and submit request it issues, so one onSuccess and
 * one onError serve all of them, told apart only by the HttpError tag passed in with each request.
 */
public class WithdrawBankFragment extends BaseFragment implements HttpRequestHelper.ResponseListener<String> {
    private View rootView;
    /**
     * One temp file per ID side: openCamera writes the photo here and the gallery and camera crops
     * write their output here, so picking the same side again overwrites the earlier picture.
     */
    public final String identityUpTempPath = AppDirs.coverDir + "/identity_up_temp.png";
    public final String identityDownTempPath = AppDirs.coverDir + "/identity_down_temp.png";
    /**
     * Set to true by openCamera just before the camera starts and cleared once the crop is
     * launched, so a camera result only leads to a crop when this fragment asked for the capture
     * and the photo file exists.
     */
    private boolean pendingCameraCapture = false;

    private RequestFactory requestFactory;
    /**
     * Built from requestFactory with type 1 and used only for withdrawToBank; the type 4 request
     * below is used only for uploadImage.
     */
    private UserRequests withdrawRequest;
    private SimpleRequests uploadRequest;

    private User.UserInfo userInfo;
    private TextView priceTv;
    private EditText userNameEt;
    private EditText subBranchEt;
    private EditText emailEt;
    private EditText phoneEt;
    private EditText identityEt;
    private EditText bankNoEt;
    private RelativeLayout userRl;
    private RelativeLayout provinceRl;
    private RelativeLayout bankRl;
    private RelativeLayout identityRl;
    private TextView bankNameTv;
    private TextView provinceTv;
    private TextView cashTv;
    private ImageView identityUpIm;
    private ImageView identityDownIm;

    private ImageView usernameIconIv;
    private ImageView bankIconIv;

    private TextView identityUpTipTv;
    private TextView identityDownTipTv;

    private TextDialogBuilder dialogBuilder;
    private Dialog resultDialog;
    /**
     * Created in initTitleBar before applyBankMode runs, because the detail mode calls setCityCode
     * on it.
     */
    CityPickerDialog provincePicker;

    /**
     * Which ID side the current pick, capture or crop belongs to; set by the tap on a side image
     * and read again when the activity results arrive, so it must not change in between.
     */
    public  boolean isFrontSide;

    Activity activity;
    /**
     * 1 means the saved account is shown for review; any other value, including 0 when the
     * argument is missing, means a new account is entered. Read by applyBankMode, the cash handler
     * and submitWithdraw.
     */
    int mode;
    /**
     * The bank chosen through showSelectedBank; the add-mode validation refuses to submit while it
     * is null.
     */
    public BankInfo selectedBank;
    /**
     * The saved account shown in mode 1; the cash handler writes the typed email, phone and ID
     * number into it, and code 7 upload results write the photo URLs and MD5 values into it before
     * the final submit.
     */
    public UserBankInfo userBankInfo;
    /**
     * The withdrawal being paid out: its id goes into the request, rmb is shown as the price and
     * need_identity_card decides whether the ID section is shown and checked.
     */
    public WithDraw withDraw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set by the city picker; cityName is checked by the add-mode validation together with
     * cityCode.
     */
    String provinceName;
    String cityName;
    /**
     * Records the last value passed to setUserVisibleHint.
     */
    boolean visibleToUser;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and the same hierarchy is returned on later calls, so
        // views re-created after returning from a pushed fragment keep the text already typed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_withdraw_bank, null, false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building dialogs, the city picker, toasts and statistics events.
        this.activity = activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initTitleBar();
        bindListeners();
    }

    /**
     * Attached to the result dialog: when it finishes, an event with value 32 is posted and the
     * fragment goes back.
     */
    private DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onFinish() {
            EventHelper.postEvent(new EventData(32));
            goBack();
        }
    };

    /**
     * Besides finding every view, creates the two request objects and copies mode, saved account
     * and withdrawal record out of the arguments.
     */
    protected void initViews() {
        {
            requestFactory = new RequestFactory(this);
            withdrawRequest = (UserRequests) requestFactory.createRequest(1);
            uploadRequest = (SimpleRequests) requestFactory.createRequest(4);

            priceTv = (TextView) rootView.findViewById(R.id.withdraw_price);
            userNameEt = (EditText) rootView.findViewById(R.id.withdraw_username);
            subBranchEt = (EditText) rootView.findViewById(R.id.subbranch_et);
            emailEt = (EditText) rootView.findViewById(R.id.withdraw_email_ev);
            phoneEt = (EditText) rootView.findViewById(R.id.withdraw_phone_ev);
            identityEt = (EditText) rootView.findViewById(R.id.identity_et);
            bankNoEt = (EditText) rootView.findViewById(R.id.withdraw_bank_no);

            userRl = (RelativeLayout) rootView.findViewById(R.id.withdraw_user_rl);
            provinceRl = (RelativeLayout) rootView.findViewById(R.id.withdraw_province_rl);
            bankRl = (RelativeLayout) rootView.findViewById(R.id.withdraw_bank_rl);
            identityRl = (RelativeLayout) rootView.findViewById(R.id.withdraw_identity_rl);

            bankNameTv = (TextView) rootView.findViewById(R.id.withdraw_bank);
            provinceTv = (TextView) rootView.findViewById(R.id.province_et);

            identityUpIm = (ImageView) rootView.findViewById(R.id.identity_up_im);
            identityUpTipTv = (TextView) rootView.findViewById(R.id.identity_up_show_tv);
            identityDownIm = (ImageView) rootView.findViewById(R.id.identity_down_im);
            identityDownTipTv = (TextView) rootView.findViewById(R.id.identity_down_show_tv);

            usernameIconIv = (ImageView) rootView.findViewById(R.id.withdraw_username_icon);
            bankIconIv = (ImageView) rootView.findViewById(R.id.bank_icon);

            cashTv = (TextView) rootView.findViewById(R.id.withdraw_cash);

        }

        // Without arguments mode stays 0 (add mode) and userBankInfo and withDraw stay null; with
        // arguments a missing show_detail key also gives 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt("show_detail");
            userBankInfo = (UserBankInfo) bundle.getSerializable("detail_data");
            withDraw = (WithDraw) bundle.getParcelable("recharge");
        }
    }

    /**
     * Registers for events, reads the current user, wires the title bar (left goes back, right
     * opens SearchUserFragment), builds the city picker and then applies the mode.
     */
    protected void initTitleBar() {
        // Paired with the unregister in onDestroy.
        EventHelper.register(this);
        userInfo = KGRingApplication.getMyApplication().getUserData();
        TitleBarHolder.of(this)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                })
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchUserFragment searchUserFragment = new SearchUserFragment();
                        addFragment(searchUserFragment, true);
                    }
                })
                .getTitleBar()
                .setTitle("提现账户资料");
        // On selection the province, city and code are stored and the label shows "province city",
        // or only the city when the province is empty; for example an empty province and city "X"
        // show just "X". The label turns dark to mark a chosen value.
        provincePicker = new CityPickerDialog(activity, new DialogCallback() {
            @Override
            public void onSelect(String province, String city, int code) {
                super.onSelect(province, city, code);
                provinceName = province;
                cityName = city;
                // Writes the public field declared further down; a code of 0 is treated by the
                // add-mode validation as no city chosen.
                cityCode = code;
                if (TextUtils.isEmpty(province))
                    provinceTv.setText(city);
                else provinceTv.setText(province + " " + city);

                provinceTv.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_dark));
            }
        });

        // Uses the mode and saved account read from the arguments by initViews.
        applyBankMode(mode,userBankInfo);
    }
    /**
     * Public and storing its arguments in the fields, so it can be called again to switch the
     * form. In mode 1 every input is disabled first and only fields the saved account lacks
     * (email, phone, and ID items when required) are enabled again, so the user can fill gaps but
     * not change saved data.
     */
    public void applyBankMode(int mode,UserBankInfo userBankInfo){
        this.mode=mode;
        this.userBankInfo=userBankInfo;
        if (this.mode == 1) {// detail
            userNameEt.setEnabled(false);
            subBranchEt.setEnabled(false);
            emailEt.setEnabled(false);
            phoneEt.setEnabled(false);
            identityEt.setEnabled(false);
            bankNoEt.setEnabled(false);
            identityUpIm.setEnabled(false);
            identityDownIm.setEnabled(false);
            provinceRl.setEnabled(false);
            bankRl.setEnabled(false);

            // If mode is 1 but no saved account was passed, the inputs stay disabled and empty.
            if (this.userBankInfo != null) {
                userNameEt.setText(this.userBankInfo.user_name);
                identityEt.setText(this.userBankInfo.identity_card);
                subBranchEt.setText(this.userBankInfo.bank_branch_name);
                if (TextUtils.isEmpty(this.userBankInfo.email)) {
                    emailEt.setEnabled(true);
                }
                emailEt.setText(this.userBankInfo.email);
                phoneEt.setText(this.userBankInfo.phone);
                if (TextUtils.isEmpty(this.userBankInfo.phone)) {
                    phoneEt.setEnabled(true);
                }
                provinceTv.setText(this.userBankInfo.province + " " + this.userBankInfo.city);

                bankNoEt.setText(this.userBankInfo.bank_card_no);
                bankNameTv.setText(this.userBankInfo.bank_name);

                provincePicker.setCityCode(this.userBankInfo.city_code);

                // A stored photo URL equal to the text "null" is handled like an empty one; for
                // example identity_card_front "null" clears the image and shows the upload tip
                // instead of loading anything.
                if (TextUtils.isEmpty(this.userBankInfo.identity_card_front) || "null".equals(this.userBankInfo.identity_card_front)) {
                    // Resource id 0 clears the image.
                    identityUpIm.setImageResource(0);
                    identityUpTipTv.setVisibility(View.VISIBLE);
                } else {
                    ImageLoader.loadImage(userBankInfo.identity_card_front, identityUpIm);
                    identityUpTipTv.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(this.userBankInfo.identity_card_back) || "null".equals(this.userBankInfo.identity_card_back)) {
                    identityDownIm.setImageResource(0);
                    identityDownTipTv.setVisibility(View.VISIBLE);
                } else {
                    ImageLoader.loadImage(userBankInfo.identity_card_back, identityDownIm);
                    identityDownTipTv.setVisibility(View.GONE);
                }
                ImageLoader.loadImage(userBankInfo.bank_icon, bankIconIv, R.drawable.bank_icon);

                // The colour change is posted to the view's queue, so it runs after the current
                // work on the main thread rather than inside this call.
                bankNameTv.post(new Runnable() {
                    @Override
                    public void run() {
                        bankNameTv.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_dark));
                        provinceTv.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_dark));
                    }
                });


            }
        } else {//add
            // In add mode the bank and city labels start in the divider colour as placeholders;
            // the picker callback and showSelectedBank switch them to the dark colour once a value
            // is chosen.
            bankNameTv.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.skin_color_divider_color));
            provinceTv.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.skin_color_divider_color));
        }

        // Without a withdrawal record the price and the ID section are left as the layout defines
        // them.
        if (withDraw != null) {
            // Concatenating with "" turns the amount into text.
            priceTv.setText("" + withDraw.rmb);
            // When ID is required, the section is shown and, for a saved account, the ID number
            // and each photo side that the account lacks are enabled again; in add mode these
            // inputs were never disabled.
            if (withDraw.need_identity_card) {
                identityRl.setVisibility(View.VISIBLE);
                if (userBankInfo != null) {
                    if (TextUtils.isEmpty(userBankInfo.identity_card)) {
                        identityEt.setEnabled(true);
                    }

                    if (TextUtils.isEmpty(userBankInfo.identity_card_front) || "null".equals(userBankInfo.identity_card_front)) {
                        identityUpIm.setEnabled(true);
                    }
                    if (TextUtils.isEmpty(userBankInfo.identity_card_back) || "null".equals(userBankInfo.identity_card_back)) {
                        identityDownIm.setEnabled(true);
                    }
                }
            } else {
                identityRl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the bank even when null; only a non-null bank updates the label and icon, and the
     * posted runnable reads the field when it runs, not when it was posted.
     */
    public void showSelectedBank(BankInfo bankInfo) {
        selectedBank = bankInfo;
        if (selectedBank != null)
            bankNameTv.post(new Runnable() {
                @Override
                public void run() {
                    bankNameTv.setTextColor(KGRingApplication.getMyApplication().getApplication().getResources().getColor(R.color.textColor_dark));
                    bankNameTv.setText(selectedBank.name);
                    ImageLoader.loadImage(selectedBank.icon, bankIconIv, R.drawable.bank_icon);
                }
            });


    }


    /**
     * Wires the city picker, both ID photo sides, the history icon, the bank chooser and the cash
     * button; the city and bank taps do nothing in mode 1 because applyBankMode disabled those
     * rows.
     */
    protected void bindListeners() {

        provinceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing a dialog on a finishing activity is skipped.
                if (provincePicker != null && !activity.isFinishing()) {
                    provincePicker.show();
                }
            }
        });
        identityUpIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the chooser opens so the later gallery, camera and crop results are
                // stored for the front side.
                isFrontSide = true;
                showPhotoChooser();
            }
        });
        identityDownIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFrontSide = false;
                showPhotoChooser();
            }
        });
        usernameIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //history
                if (activity instanceof WithdrawBankActivity) {
                    HistoricalAccountFragment historicalAccountFragment = new HistoricalAccountFragment();
                    FragmentArgsBuilder.of(historicalAccountFragment)
                            .putInt("bundle_add_count", 1)
                            .build();
                    addFragment(historicalAccountFragment, true);
                }
            }
        });

        bankRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankFragment bankFragment = new BankFragment();
                addFragment(bankFragment, true);
            }
        });
        // Two validation paths: mode 1 only fills the gaps of the saved account, otherwise every
        // field of a new account is checked. Each failing check shows one toast and returns, so
        // only the first problem is reported.
        cashTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing email and phone are copied from the inputs as typed; unlike add mode
                // they are not format-checked here.
                if (mode == 1) {
                    if (userBankInfo != null) {
                        if (TextUtils.isEmpty(userBankInfo.email)) {
                            userBankInfo.email = emailEt.getText().toString();
                        }
                        if (TextUtils.isEmpty(userBankInfo.phone)) {
                            userBankInfo.phone = phoneEt.getText().toString();
                        }
                        if (withDraw.need_identity_card) {
                            String identityCard = identityEt.getText().toString();

                            // The number is checked only when the saved account has none.
                            // Otherwise the disabled field shows the saved number, so the
                            // assignment below writes the same value back.
                            if (TextUtils.isEmpty(userBankInfo.identity_card)) {
                                if (TextUtils.isEmpty(identityCard)) {
                                    ToastUtils.showToast("请输入身份证号").show();
                                    return;
                                } else {
                                    if (!ToolUtils.isValidIdCard(identityCard)) {
                                        ToastUtils.showToast("请输入正确的身份证号").show();
                                        return;
                                    }
                                }
                            }


                            userBankInfo.identity_card = identityCard;

                            // Each side is covered either by a saved URL or by a local cropped
                            // path; the first uncovered side stops with a toast. With both sides
                            // saved the submit goes out directly, otherwise at least one side is
                            // local and the upload chain starts. For example, saved front and
                            // local back: frontImagePath is empty, so the back is uploaded with
                            // code 7 and its success submits.
                            if ((TextUtils.isEmpty(userBankInfo.identity_card_front) || "null".equals(userBankInfo.identity_card_front)) && ToolUtils.isBlank(frontImagePath)) {
                                ToastUtils.showToast("请上传身份证正面").show();
                                return;
                            } else if ((TextUtils.isEmpty(userBankInfo.identity_card_back) || "null".equals(userBankInfo.identity_card_back)) && ToolUtils.isBlank(backImagePath)) {
                                ToastUtils.showToast("请上传身份证背面").show();
                                return;
                            } else if (!TextUtils.isEmpty(userBankInfo.identity_card_front) && !"null".equals(userBankInfo.identity_card_front) && !TextUtils.isEmpty(userBankInfo.identity_card_back) && !"null".equals(userBankInfo.identity_card_back)) {
                                // The loading indicator shown here is hidden when the code 1
                                // response or error arrives.
                                showLoading("");
                                submitWithdraw(userBankInfo.user_name, userBankInfo.bank_card_no, userBankInfo.bank_id + ""
                                        , userBankInfo.bank_branch_name, userBankInfo.city_code + ""
                                        , userBankInfo.email, userBankInfo.phone, userBankInfo.identity_card, userBankInfo.identity_card_front, userBankInfo.identity_card_front_md5, userBankInfo.identity_card_back, userBankInfo.identity_card_back_md5);
                            } else {
                                // At least one side is local. The chain starts with the local front
                                // if there is one, otherwise with the local back.
                                if (!TextUtils.isEmpty(frontImagePath))
                                    uploadBankDetailPhoto(frontImagePath, true);
                                else
                                    uploadBankDetailPhoto(backImagePath, false);
                            }

                        } else {

                            // No ID is required, so the saved values are sent as they are.
                            showLoading("");
                            submitWithdraw(userBankInfo.user_name, userBankInfo.bank_card_no, userBankInfo.bank_id + ""
                                    , userBankInfo.bank_branch_name, userBankInfo.city_code + ""
                                    , userBankInfo.email, userBankInfo.phone, userBankInfo.identity_card, userBankInfo.identity_card_front, userBankInfo.identity_card_front_md5, userBankInfo.identity_card_back, userBankInfo.identity_card_back_md5);
                        }
                    }

                } else {

                    // The values are stored in fields, not locals, because the code 6 success
                    // handler reads them again for the final submit after both uploads.
                    accountName = userNameEt.getText().toString();

                    if (TextUtils.isEmpty(accountName)) {
                        ToastUtils.showToast("请输入您的账户名称").show();
                        return;
                    } else if(CommonUtils.containsInvalidChar(accountName)){
                        ToastUtils.showToast("户名请勿输入表情").show();
                        return;
                    }

                    bankCardNo = bankNoEt.getText().toString();
                    if (TextUtils.isEmpty(bankCardNo)) {
                        ToastUtils.showToast("请输入开户行账户").show();
                        return;
                    }

                    branchName = subBranchEt.getText().toString();
                    if (TextUtils.isEmpty(branchName)) {
                        ToastUtils.showToast("请输入开户行所在的支行").show();
                        return;
                    }else if(CommonUtils.containsInvalidChar(branchName)){
                        ToastUtils.showToast("支行信息请勿输入表情").show();
                        return;
                    }

                    if (selectedBank == null) {
                        ToastUtils.showToast("请选择开户行").show();
                        return;
                    }

                    // A city counts as chosen only when the picker gave a non-zero code and a
                    // non-empty city name.
                    if (cityCode == 0 || TextUtils.isEmpty(cityName)) {
                        ToastUtils.showToast("请选择办理该开户行城市").show();
                        return;
                    }


                    email = emailEt.getText().toString();
                    // Email and phone are optional: they are checked only when something was
                    // typed.
                    if (!TextUtils.isEmpty(email) && !ToolUtils.isValidEmail(email)) {
                        ToastUtils.showToast("您输入的邮箱有误").show();
                        return;
                    }


                    phone = phoneEt.getText().toString();
                    if (!TextUtils.isEmpty(phone) && !ToolUtils.isValidPhone(phone)) {
                        ToastUtils.showToast("请输入正确的手机号").show();
                        return;
                    }
                    // Reset so that a withdrawal without ID sends an empty number.
                    identityCard = "";
                    if (withDraw.need_identity_card) {
                        identityCard = identityEt.getText().toString();
                        if (TextUtils.isEmpty(identityCard)) {
                            ToastUtils.showToast("请输入身份证号").show();
                            return;
                        } else {
                            if (!ToolUtils.isValidIdCard(identityCard)) {
                                ToastUtils.showToast("请输入正确的身份证号").show();
                                return;
                            }
                        }
                        // A new account has no saved photos, so both sides must have been picked
                        // and cropped locally.
                        if (ToolUtils.isBlank(frontImagePath)) {
                            ToastUtils.showToast("请上传身份证正面").show();
                            return;
                        } else if (ToolUtils.isBlank(backImagePath)) {
                            ToastUtils.showToast("请上传身份证背面").show();
                            return;
                        }

                        // Starts the chain: front upload (code 6, true); its success uploads the
                        // back (code 6, false), whose success submits with the stored form values
                        // and both URLs and MD5 values.
                        uploadIdentityPhoto(frontImagePath, true);
                    } else {
                        // submit bankinfo
                        showLoading("");
                        // The photo URL and MD5 fields are sent as they stand: empty strings
                        // unless an earlier upload in this fragment filled them.
                        submitWithdraw(accountName, bankCardNo, selectedBank.id
                                , branchName, cityCode + ""
                                , email, phone, identityCard, frontUrl, frontMd5, backUrl, backMd5);

                    }
                }


            }
        });
    }

    /**
     * Dispatches on the code the request was tagged with; for uploads, error.data holds the
     * Boolean side flag set by uploadIdentityPhoto or uploadBankDetailPhoto.
     */
    @Override
    public void onSuccess(String response, HttpError error) {
        switch (error.code) {

            case 6:
                try {
                    CloudUriData cloudUriData = HttpRequestHelper.fromJson(response, CloudUriData.class);
                    if (cloudUriData != null) {
                        // The flag is unboxed; true means the response is for the front picture.
                        if ((Boolean) error.data == true) {
                            frontMd5 = cloudUriData.getContent_MD5();
                            frontUrl = cloudUriData.getUrl();
                            // Uploading the back shows the loading indicator again and tags the
                            // request with code 6 and false, which leads to the branch below.
                            uploadIdentityPhoto(backImagePath, false);
                        } else {
                            backMd5 = cloudUriData.getContent_MD5();
                            backUrl = cloudUriData.getUrl();
                            submitWithdraw(accountName, bankCardNo, selectedBank.id
                                    , branchName, cityCode + ""
                                    , email, phone, identityCard, frontUrl, frontMd5, backUrl, backMd5);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Uploads for the saved account: the results are written into userBankInfo so the
            // final submit reads every value from that one object.
            case 7:
                try {
                    CloudUriData cloudUriData = HttpRequestHelper.fromJson(response, CloudUriData.class);
                    if (cloudUriData != null) {
                        if ((Boolean) error.data == true) {
                            frontMd5 = cloudUriData.getContent_MD5();
                            frontUrl = cloudUriData.getUrl();
                            // Once written, the front counts as saved, so pressing the cash button
                            // again after a failed submit does not upload the front again.
                            userBankInfo.identity_card_front = frontUrl;
                            userBankInfo.identity_card_front_md5 = frontMd5;
                            // The back upload follows the front here unless the back is already
                            // saved on the server, in which case the submit is sent directly.
                            if (TextUtils.isEmpty(userBankInfo.identity_card_back) || "null".equals(userBankInfo.identity_card_back)) {
                                // The break leaves the switch before the submit; the back's own
                                // success comes back through this case with false.
                                uploadBankDetailPhoto(backImagePath, false);
                                break;
                            }
                        } else {
                            backMd5 = cloudUriData.getContent_MD5();
                            backUrl = cloudUriData.getUrl();
                            userBankInfo.identity_card_back = backUrl;
                            userBankInfo.identity_card_back_md5 = backMd5;
                        }
                        // Reached after the back upload, or after the front upload when the back
                        // was already saved.
                        submitWithdraw(userBankInfo.user_name, userBankInfo.bank_card_no, userBankInfo.bank_id + ""
                                , userBankInfo.bank_branch_name, userBankInfo.city_code + ""
                                , userBankInfo.email, userBankInfo.phone, userBankInfo.identity_card, userBankInfo.identity_card_front, userBankInfo.identity_card_front_md5, userBankInfo.identity_card_back, userBankInfo.identity_card_back_md5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // The loading dialog was shown before the first upload or the submit, and it is hidden
            // only here or in onError. Upload successes (codes 6 and 7) keep it showing while the
            // chain continues.
            case 1:
                hideLoading();
                // The TypeToken keeps the generic response type for parsing; a state of 1 is taken
                // as success.
                RingBackMusicRespone<BankOrderInfo.BankOrderRespone> bankOrderInfoRingBackMusicRespone = HttpRequestHelper.fromJsonType(response, new TypeToken<RingBackMusicRespone<BankOrderInfo.BankOrderRespone>>() {
                }.getType());
                if (bankOrderInfoRingBackMusicRespone != null && bankOrderInfoRingBackMusicRespone.getState() == 1) {

                    // The ring coin of the returned order replaces the balance of the cached user,
                    // which is then stored back in the application.
                    double coin = bankOrderInfoRingBackMusicRespone.getResponse().order.ring_coin;
                    User.UserInfo userInfo = KGRingApplication.getMyApplication().getUserData();
                    userInfo.setRing_coin(coin);
                    KGRingApplication.getMyApplication().setUserData(userInfo);

                    // The result dialog is not cancelable; finishing it runs dialogCallback, which
                    // posts the event and leaves the screen.
                    showResultDialog(bankOrderInfoRingBackMusicRespone.getMessage());
                    StatisticsUtil.onEvent(activity, "V380_mywallet_cashsuccess_click");
                } else {
                    // On failure the server message is shown if present; a null response or an
                    // empty message shows nothing.
                    if (bankOrderInfoRingBackMusicRespone != null && !TextUtils.isEmpty(bankOrderInfoRingBackMusicRespone.getMessage())) {
                        ToolUtils.showToast(activity, bankOrderInfoRingBackMusicRespone.getMessage());
                    }
                }

                break;

        }
    }

    /**
     * Zero until the city picker reports a selection.
     */
    public int cityCode = 0;
    /**
     * Form values and upload results kept between the click handler and the asynchronous upload
     * callbacks; the URL and MD5 fields are filled by code 6 and 7 successes.
     */
    String accountName = "";
    String bankCardNo = "";
    String branchName = "";
    String email = "";
    String phone = "";
    String identityCard = "";
    String frontMd5="";
    String frontUrl="";
    String backMd5="";
    String backUrl="";
    /**
     * Paths of the cropped local pictures, set by the crop result; blank means that side has no
     * local picture.
     */
    String frontImagePath = "";
    String backImagePath = "";

    /**
     * Each tagged request hides the loading indicator and passes the error code to ErrorHandler; a
     * failed upload ends the chain with no submit, and an untagged code is ignored.
     */
    @Override
    public void onError(int errorCode, String msg, HttpError error) {
        switch (error.code) {
            case 1:
                hideLoading();
                ErrorHandler.handleError(errorCode);
                break;
            case 6:
                hideLoading();
                ErrorHandler.handleError(errorCode);
                break;
            case 7:
                hideLoading();
                ErrorHandler.handleError(errorCode);
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call made in initTitleBar.
        EventHelper.unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventData data) {
        int value = data.value;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // The picked image is cropped into the temp file of the current side, at
                        // most 900 by 600 pixels with a 4:3 ratio.
                        String path = ImagePicker.getPathFromIntent(getContext(), data);
                        if (path != null) {
                            Uri source = Uri.fromFile(new File(path));

                            String savePath;
                            if (isFrontSide) {
                                savePath = identityUpTempPath;
                            } else {
                                savePath = identityDownTempPath;
                            }

                            Uri dest = Uri.fromFile(new File(savePath));

                            // The crop is started from the activity, so its result reaches this
                            // method only when the hosting activity passes it on to this fragment.
                            UCrop.of(source, dest)
                                    .withMaxResultSize(900, 600)
                                    .withAspectRatio(4f, 3f)
                                    .start(getActivity());
                        }

                    }
                    break;
                case 12:

                    String imgUrl;
                    if (isFrontSide) {
                        imgUrl = identityUpTempPath;
                    } else {
                        imgUrl = identityDownTempPath;
                    }

                    // The camera wrote the full photo into the side's temp file; it is cropped in
                    // place by using the same file as source and target. If the file is missing
                    // the flag stays set and nothing happens.
                    if (pendingCameraCapture && StoragePaths.fileExists(imgUrl)) {
                        UCrop.of(Uri.fromFile(new File(imgUrl)),
                                Uri.fromFile(new File(imgUrl)))
                                .withMaxResultSize(900, 600)
                                .withAspectRatio(4f, 3f)
                                .start(getActivity());
                        pendingCameraCapture = false;
                    }

                    break;
                // The cropped file is decoded and shown, and its path becomes the local picture of
                // the side chosen by the last tap.
                case UCrop.REQUEST_CROP: {
                    final Uri resultUri = UCrop.getOutput(data);
                    Bitmap mBitmap = BitmapFactory.decodeFile(resultUri.getPath());

                    if (isFrontSide) {
                        identityUpIm.setImageBitmap(mBitmap);
                        identityUpTipTv.setVisibility(View.GONE);
                        frontImagePath = resultUri.getPath();
                    } else {
                        identityDownIm.setImageBitmap(mBitmap);
                        identityDownTipTv.setVisibility(View.GONE);
                        backImagePath = resultUri.getPath();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Uploads for a new account: the code 6 tag and the side flag route the result to the first
     * upload case of onSuccess.
     */
    private void uploadIdentityPhoto(String path, boolean isFront) {
        showLoading("");
        HttpError httpError = new HttpError(6);
        httpError.data=isFront;
        uploadRequest.uploadImage(path,this,httpError);
    }

    /**
     * Same upload as above but tagged with code 7, so the result is written into the saved account
     * instead of the form fields.
     */
    private void uploadBankDetailPhoto(String path, boolean isFront) {
        showLoading("");
        HttpError httpError = new HttpError(7);
        httpError.data=isFront;
        uploadRequest.uploadImage(path,this,httpError);
    }

    private void openGallery() {
        // Request code 1 matches the gallery case in onActivityResult.
        ImagePicker.pickImageFromActivity(getActivity(), 1);
    }


    /**
     * Prepares an empty target file for the current side and asks the camera to write into it.
     * From Android N on the file is passed as a FileProvider content URI with a read grant,
     * because plain file URIs given to other apps are refused there; older versions take a file
     * URI.
     */
    private void openCamera() {
        String imgUrl;
        if (isFrontSide) {
            imgUrl = identityUpTempPath;
        } else {
            imgUrl = identityDownTempPath;
        }

        StoragePaths.deleteFile(imgUrl);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        StoragePaths.createFile(imgUrl, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    activity, FileProviderConfig.AUTHORITY, new File(imgUrl)));
        } else {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgUrl)));
        }
        // Set before the launch so the code 12 result can check that this capture was requested
        // here.
        pendingCameraCapture = true;
        Logger.logDebugTagged("debug", "是否存在" + StoragePaths.fileExists(imgUrl));
        startActivityForResult(camera, 12);
    }


    /**
     * Offers cancel, album and camera in a menu dialog; each choice closes the dialog first. The
     * camera choice hands openCamera to the permission helper instead of calling it directly.
     */
    private void showPhotoChooser() {
        View mView = LayoutInflater.from(activity).inflate(R.layout.photo_choose_layout, null);
        final CustomDialog dialog = CustomDialog.createMenuDialog(activity, mView);
        TextView cancelTxt = (TextView) mView.findViewById(R.id.cancel_txt);
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView mCameraTxt = (TextView) mView.findViewById(R.id.camera_txt);
        TextView mAlbumTxt = (TextView) mView.findViewById(R.id.album_txt);
        mAlbumTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                openGallery();
            }
        });
        mCameraTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                RuntimePermissionHelper.requestCameraOrShowDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Sends the withdrawal tagged with code 1. A coffer id is sent only for a saved account in
     * mode 1; a new account, or mode 1 without a saved account, sends an empty string.
     */
    private void submitWithdraw(String userName, String bankCardNo, String bankId
            , String branch, String cityCode, String email, String phone, String identityCard, String frontUrl, String frontMd5, String backUrl, String backMd5) {
        String cofferId = "";
        if (mode == 1) {
            if (userBankInfo != null) {
                cofferId = userBankInfo.coffer_id;
            }
        } else {
            cofferId = "";
        }

        withdrawRequest.withdrawToBank(withDraw.id, cofferId, userName, bankCardNo, bankId, branch, cityCode, email, phone, identityCard, frontUrl, frontMd5, backUrl, backMd5, this, new HttpError(1));
    }


    /**
     * The builder is made once and reused. Any result dialog still showing is dismissed before a
     * new one is created, so at most one is on screen, and it cannot be cancelled.
     */
    private void showResultDialog(String message) {
        if (dialogBuilder == null) {
            dialogBuilder = DialogFactory.createCommonBuilder();
            dialogBuilder.setCancelable(false);
            dialogBuilder.setCallback(dialogCallback);
        }

        dialogBuilder.setMessage(message);
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        resultDialog = dialogBuilder.createDialog(activity);
        resultDialog.setCancelable(false);
        resultDialog.show();
    }


}
