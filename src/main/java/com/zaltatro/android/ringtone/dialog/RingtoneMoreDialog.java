/*
 * Builds and drives a pop-up "more" menu for one ringtone, or for one user in user mode, whose
 * rows include detail, colour ring, download, sing, report, collect, edit, singer or user page and
 * delete. initViews wires every row, and callers then shape which rows show by calling
 * updateRingtone, updateOwnership, showForReport, showForDelete, showUserMenu and similar methods;
 * each call overrides what an earlier one set, and show() recomputes the collect label and the
 * detail row every time. Report and thumb-up requests go out through a UserRequests object with
 * this dialog as listener, and onSuccess or onError routes each reply by the code stored in its
 * HttpError. Download progress comes back through the download callback, which posts to a
 * DialogHandler so toasts and label changes run on the handler's thread.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.activity.OrderColorRingtone;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.collect.CollectionListFragment;
import com.zaltatro.android.ringtone.collect.UploadListFragment;
import com.zaltatro.android.ringtone.colorring.ColorRingtoneApi;
import com.zaltatro.android.ringtone.database.RingtoneDao;
import com.zaltatro.android.ringtone.down.DownloadCallback;
import com.zaltatro.android.ringtone.down.DownloadServiceClient;
import com.zaltatro.android.ringtone.firstpage.community.RingtoneDetailFragment;
import com.zaltatro.android.ringtone.firstpage.diy.DiyHotFragment;
import com.zaltatro.android.ringtone.firstpage.diy.DiyNewFragment;
import com.zaltatro.android.ringtone.firstpage.diy.DiyRecommendFragment;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.ColorRingtoneBean;
import com.zaltatro.android.ringtone.model.PostShareRingInfo;
import com.zaltatro.android.ringtone.model.ProgressStatus;
import com.zaltatro.android.ringtone.model.RankInfo;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.model.RingtoneBeanCode;
import com.zaltatro.android.ringtone.model.SimpleRingtone;
import com.zaltatro.android.ringtone.model.User;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.ringcommon.util.permission.RuntimePermissionHelper;
import com.zaltatro.android.ringtone.search.AllRingtoneFragment;
import com.zaltatro.android.ringtone.search.ColorRingtoneFragment;
import com.zaltatro.android.ringtone.search.DiyFragment;
import com.zaltatro.android.ringtone.search.RingtoneFragment;
import com.zaltatro.android.ringtone.space.PersonPageFragment;
import com.zaltatro.android.ringtone.util.ActivityHelper;
import com.zaltatro.android.ringtone.util.CollectionUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.KtvHelper;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.RingtoneSetter;
import com.zaltatro.android.ringtone.util.TextLengthUtil;
import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.android.util.PathStack;
import com.zaltatro.apmlib.event.EventReporter;
import com.zaltatro.apmlib.event.ReportEvent;
import com.zaltatro.apmlib.event.TrackEvent;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 铃声更多菜单
 */

public class RingtoneMoreDialog extends Dialog implements HttpRequestHelper.ResponseListener<String>{

    /**
     * Row layouts are looked up once in initViews; later visibility methods assume they are
     * already assigned.
     */
    public RelativeLayout detailLayout;
    public RelativeLayout colorLayout;
    public RelativeLayout deleteLayout;
    TextView singerText;
    private TextView titleText;
    private TextView downloadText;
    private ImageView thumbsUpIcon;//点赞ICON
    private TextView thumbsCountText;//点赞数
    private TextView rewardText;//赞


    private RelativeLayout replyLayout;

    /**
     * Second-level menu opened from the report row; its choices call reportComment or
     * reportRingtone depending on reportId.
     */
    private WrapContentMenuDialog reportDialog;

    /**
     * Inflated separately from the dialog's own content view and hosted inside reportDialog, so
     * its child views are found through this view rather than through findViewById on the dialog.
     */
    private View reportView;
    private View reportPoliticsView;
    private View reportRubbishView;
    private View reportVulgarView;
    private View reportPublicView;
    private View otherReportView;
    private View cancelReportView;

    /**
     * Free-text input used by the "other" report choice; the reason it returns must be 1 to 60
     * units long as measured by TextLengthUtil.
     */
    private EditTextDialog reportInputDialog;


    /**
     * Request codes stored in each HttpError so onSuccess and onError can tell which request a
     * reply belongs to.
     */
    private final int REQUEST_REPORT = 2001;//举报铃声
    private final int REQUEST_ALT_REPORT = 2004;
    private final int REQUEST_THUMB_UP = 2005;//点赞
    private final int REQUEST_COMMENT_REPORT = 2006;//评论举报


    /**
     * Current user's data; null for guests until updateRingtone fetches it from the application.
     */
    private User.UserInfo myUserInfo;

    /**
     * Target user in user mode; when it has a user id, reportRingtone reports this user instead of
     * the ringtone.
     */
    private User.UserInfo userInfo;

    RelativeLayout downloadLayout;

    RelativeLayout singLayout;

    RelativeLayout collectionLayout;

    RelativeLayout singerHomeLayout;

    RelativeLayout thumbsUpLayout;//赞

    RelativeLayout editLayout;

    View cutLayout;


    /**
     * Created in initViews with no looper argument, so it is bound to the looper of the thread
     * that builds the dialog.
     */
    private DialogHandler messageHandler;

    /**
     * Soft reference, so getActivityContext can return null once the context is cleared; several
     * handlers also cast it to Activity and require an Activity context.
     */
    private SoftReference<Context> contextRef;

    private Ringtone ringtone;

    /**
     * Called by the delete row with the current ringtone; without it the delete row only reports
     * its click.
     */
    private ItemClickCallback deleteListener;

    private RequestFactory httpApiFactory;
    private UserRequests ringtoneApi;

    /**
     * Written by reportRingtone and read when the reply arrives, so only the most recent report
     * request decides the statistics branch.
     */
    private int reportType;//举报类型：1铃声 2用户

    /**
     * Mode values for applyMode; only STATE_ONE has its own branch there, every other value falls
     * to the default.
     */
    private final int STATE_ONE = 1;
    private final int STATE_TWO = 2;
    private final int STATE_THREE = 3;
    private final int STATE_FOUR = 4;

    /**
     * Read once at the end of initViews; while it stays true the download row keeps the visibility
     * set earlier.
     */
    private boolean downloadEnabled = true;

    private boolean isDownloadRequested = false;

    boolean isUserMode = false;//用户中心
    private boolean isPersonPage;

    /**
     * Set by updateOwnership; value 1 combined with a DIY ringtone that is not the user's own and
     * has diy_flag 0 blocks downloading.
     */
    private int fromType = 0;

    private PostShareRingInfo shareInfo = null;

    /**
     * At most one of these three lists holds items at a time, because each setter clears the other
     * two; the detail row uses whichever is filled.
     */
    private List<Ringtone> ringtoneList = new ArrayList<>();

    private List<RankInfo> rankInfoList = new ArrayList<>();

    private List<ColorRingtoneBean> colorRingtoneList = new ArrayList<>();

    private int delayMillis = 500;

    /**
     * Screen that opened the menu; its runtime type changes collection visibility, statistics and
     * whether ownership is reapplied.
     */
    Object sourceFragment;

    boolean isOwnWork;//自己的作品

    /**
     * -1 means report choices target the ringtone or user; any other value comes from
     * showForReport and routes the choices to reportComment.
     */
    private int reportId = -1;
    private String reportTargetId = "";
    private String reportSource = "";

    /**
     * Cleared by the hide and show-for methods so updateDetailVisibility keeps the detail row
     * hidden for ringtones that are neither made nor flagged by getIs_kugou().
     */
    boolean canShowDetail = true;


    /**
     * Ringtone-mode constructor; the ringtone is assigned before initViews so the thumb-up query
     * and initial row visibility in initViews can use it.
     */
    public RingtoneMoreDialog(Context context, Ringtone ringtoneBean) {
        super(context, R.style.dialogStyle);
        contextRef = new SoftReference(context);
        this.ringtone = ringtoneBean;
        initViews();
        // Must follow initViews, which is where singerText is looked up.
        refreshSingerLabel();
    }

    public void setSourceFragment(Object sourceFragment){
        this.sourceFragment = sourceFragment;
    }

    /**
     * User-mode constructor; ringtone stays null here, so the ringtone-based branches in initViews
     * leave their rows at the layout defaults.
     */
    public RingtoneMoreDialog(Context context, User.UserInfo userInfo, boolean isPersonPage) {
        super(context, R.style.dialogStyle);
        contextRef = new SoftReference(context);
        this.userInfo = userInfo;
        isUserMode = true;
        this.isPersonPage = isPersonPage;
        initViews();

        // With a real user id only the report row stays among these rows, matching what
        // showUserMenu does, except that canShowDetail is left unchanged.
        if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.getUser_id())){
            downloadLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            collectionLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            singerHomeLayout.setVisibility(View.GONE);
            thumbsUpLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-evaluates every ringtone-dependent row for a new bean; checkCanDownload reads
     * bean.getId(), so bean must not be null when this is called.
     */
    public void updateRingtone(Ringtone bean){
        this.ringtone = bean;
        // The download icon switches to its selected drawable when the ringtone is already in the
        // library or still downloading.
        boolean isDown = checkCanDownload(this.ringtone,false);
        if (isDown) {
            downloadText.setCompoundDrawablesWithIntrinsicBounds(replyLayout.getResources().getDrawable(R.drawable.ringtone_item_more_download), null, null, null);
            downloadText.setText("");
        } else {
            downloadText.setCompoundDrawablesWithIntrinsicBounds(replyLayout.getResources().getDrawable(R.drawable.ringtone_item_more_download_select), null, null, null);
            downloadText.setText("");
        }

        if (myUserInfo == null) {
            myUserInfo = KGRingApplication.getMyApplication().getUserData();
        }
        // The report row shows only for subtype 1 ringtones whose DIY author differs from the
        // current user id, so users cannot report their own works from here.
        if ((bean != null) && (bean.getSubtype() == 1)&&!KGRingApplication.getMyApplication().getUserId().equals(bean.getDiy_user_id())) {
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            replyLayout.setVisibility(View.GONE);
        }

        // Collection is hidden when getIs_kugou() is "1", and also when the menu was opened from
        // the collection list or the detail screen, where collecting is handled elsewhere.
        if (ringtone != null && !TextUtils.isEmpty(ringtone.getIs_kugou()) && "1".equals(ringtone.getIs_kugou())) {
            collectionLayout.setVisibility(View.GONE);
        } else {
            if(sourceFragment instanceof CollectionListFragment||sourceFragment instanceof RingtoneDetailFragment){
                collectionLayout.setVisibility(View.GONE);
            }else {
                collectionLayout.setVisibility(View.VISIBLE);
            }
        }

        if (ringtone != null && ringtone.getSubtype() > 0) {
            singerText.setText("");
        } else {
            singerText.setText("");
        }

        // Thumb counts are queried only for original DIY ringtones; the reply arrives in onSuccess
        // under REQUEST_THUMB_UP and updates the thumb row.
        if (ringtone != null && ringtone.getSubtype() > 0&&"1".equals(ringtone.getIs_original())){
            requestThumbUp(this.ringtone.getId());
        }

        // Reapplies the ownership stored by an earlier updateOwnership call, because the
        // report-row rule above may have changed the rows it controls.
        if(sourceFragment instanceof PersonPageFragment){
            updateOwnership(this.isOwnWork,this.fromType);
        }

        // Singing is offered only for non-DIY ringtones (subtype 0) whose type is 1, 2 or 3; the
        // same rule is used in initViews.
        if (bean != null && bean.getSubtype() == 0 && bean.getType() > 0 && bean.getType() <= 3) {
            singLayout.setVisibility(View.VISIBLE);
        } else {
            singLayout.setVisibility(View.GONE);
        }
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {

    }

    public Context getActivityContext() {
        return contextRef.get();
    }

    /**
     * Returns false when the ringtone is already in the library or is downloading, true otherwise;
     * isClick only decides whether the reason is shown as a toast.
     */
    public boolean checkCanDownload(Ringtone bean, boolean isClick) {
        boolean result = true;
        Ringtone downRing = null;
        int status = 0;
        // Looks the id up first through getRingtoneById and falls back to getDownloadedRingtone;
        // status stays 0 when neither finds a record.
        downRing = RingtoneDao.getRingtoneById(getActivityContext(), bean.getId());
        if (downRing != null) {
            status = downRing.getStatus();
        } else {
            downRing = RingtoneDao.getDownloadedRingtone(getActivityContext(), bean.getId());
            if (downRing != null) {
                status = downRing.getStatus();
            }
        }
        // Checks run when there is no record or the record's file exists; a record whose file was
        // deleted skips them and returns true, so the ringtone can be downloaded again.
        if (downRing == null || downRing.getFilePath() != null && new File(downRing.getFilePath()).exists()) {
            try {
                // When downRing is null status is 0, so this test stops before touching downRing.
                // Example: a record with status 1 and an existing file returns false; status 0
                // moves on to the progress check.
                if (status == 1 && new File(downRing.getFilePath()).exists()) {
                    if (isClick)
                        ToolUtils.showToast(getActivityContext(), "铃声已存在【铃声库】中");
                    return false;
                }
            } catch (Exception e) {
                // Any failure while checking the file is treated as downloadable.
                return result;
            }
            //下载未完成
            ProgressStatus ringtoneProgressStatus = DownloadServiceClient.getProgressStatus(bean.getId());
            // Progress status 1 or 3 from the download service counts as still in progress and
            // blocks a second download.
            if (ringtoneProgressStatus != null && (ringtoneProgressStatus.getStatus() == 1
                    || ringtoneProgressStatus.getStatus() == 3)) {
                if (isClick)
                    ToolUtils.showToast(getActivityContext(), "铃声正在下载中");
                return false;
            }
        }
        return result;
    }

    /**
     * Builds the whole menu: content view first, then the request object, then each row and its
     * click handler; report, delete and visibility setup depend on views found earlier in this
     * method.
     */
    private void initViews() {
        setContentView(R.layout.ringtone_item_more);
        // The dialog itself is the response listener, so every request made through ringtoneApi
        // ends in onSuccess or onError here.
        httpApiFactory = new RequestFactory(this);
        ringtoneApi = (UserRequests) httpApiFactory.createRequest(1);
        // Guests get no user data here; updateRingtone fetches it later regardless.
        if (!KGRingApplication.getMyApplication().isGuest()) {
            myUserInfo = KGRingApplication.getMyApplication().getUserData();
        }
        messageHandler = new DialogHandler();
        detailLayout = (RelativeLayout) findViewById(R.id.ring_detail_ll);//铃声详情

        colorLayout = (RelativeLayout) findViewById(R.id.ringtone_color_ll);//彩铃
        downloadLayout = (RelativeLayout) findViewById(R.id.download_ll);
        downloadText = (TextView) findViewById(R.id.download_tv);
        singLayout = (RelativeLayout) findViewById(R.id.sing_ll);
        titleText = (TextView)this.findViewById(R.id.more_title);

        // Same thumb-up condition as updateRingtone; in user mode ringtone is null and no query is
        // sent.
        if ((ringtone != null) && (ringtone.getSubtype() > 0)&&"1".equals(ringtone.getIs_original())) {
            requestThumbUp(ringtone.getId());
        }

        // Hands the list the ringtone came from to the application so the detail screen can page
        // through neighbours; rank and colour items are converted to Ringtone first, rank taking
        // priority over ringtone and colour lists.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rankInfoList.size()>0){
                    List<Ringtone> list = new ArrayList<>();
                    for(RankInfo item :rankInfoList){
                        list.add(RankInfo.toRintone(item));
                    }
                    KGRingApplication.getMyApplication().setmDetailRingtoneList(list);
                }else if(ringtoneList.size()>0){
                    KGRingApplication.getMyApplication().setmDetailRingtoneList(ringtoneList);
                }else if(colorRingtoneList.size()>0){
                    List<Ringtone> list = new ArrayList<>();
                    for(ColorRingtoneBean item :colorRingtoneList){
                        list.add(ColorRingtoneBean.toRintone(item));
                    }
                    KGRingApplication.getMyApplication().setmDetailRingtoneList(list);
                }

                // Navigation and dismiss happen before the event report, and the report's
                // exceptions are caught, so a failing report cannot block opening the detail page.
                PageNavigator.openRingtoneDetailWithTag(getActivityContext(),ringtone,3,false,0);
                dismiss();
                try {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                            TrackEvent.MORE_MENU_CLICK).setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                            .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(PathStack.getInstance().getPath()).setAction("")
                            .setScene(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Reports the click first, then opens the colour-ring order screen only when the network
        // is up; without network a download-failed toast appears and the menu stays open.
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                            TrackEvent.MORE_MENU_CLICK).setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                            .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(PathStack.getInstance().getPath()).setAction("")
                            .setScene(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!ToolUtils.isNetworkAvailable(KGRingApplication.getMyApplication().getApplication().getApplicationContext())) {
                    ToastUtil.showToastResource(getActivityContext(), R.string.ringtone_download_failed);
                } else {
                    StatisticsUtil.onEventWithValue(getActivityContext(), "V341_ringlist_colorring_click", "");
                    Intent intent = new Intent(getActivityContext(), OrderColorRingtone.class);
                    intent.putExtra("mColorRingtoneBean", ColorRingtoneApi.toColorRingtoneBean(ringtone));
                    intent.putExtra("color_type",0);
                    // Casts the context to Activity, so this row requires the dialog to be built
                    // with an Activity.
                    PageNavigator.openOrderRingtone(ringtone.getId(), (Activity) getActivityContext(),false,intent);
                    RingtoneMoreDialog.this.dismiss();
                }
            }
        });
        // cutLayout stays as found in the layout until showCutLayout or showForReport changes it.
        cutLayout = findViewById(R.id.cut_ll);
        singerText = (TextView) findViewById(R.id.singer_home_tv);
        // Same editor path as the edit row, but without the menu-click event.
        cutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDownloadRequested = false;
                try {
                    if (ringtone != null) {
                        openEditor(ringtone);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The report menu is prepared up front so the report row only has to show it.
        reportView = LayoutInflater.from(getActivityContext()).inflate(R.layout.chatroom_report, null);
        reportPoliticsView = reportView.findViewById(R.id.chatroom_report_dialog_politics);
        reportRubbishView = reportView.findViewById(R.id.report_copyringht_dialog_rubbish);
        reportVulgarView = reportView.findViewById(R.id.chatroom_report_dialog_vulgar);
        reportPublicView = reportView.findViewById(R.id.chatroom_report_dialog_rubblic);
        otherReportView = reportView.findViewById(R.id.chatroom_report_dialog_other);
        cancelReportView = reportView.findViewById(R.id.chatroom_report_dialog_cancle);

        reportDialog = WrapContentMenuDialog.createMenu(getActivityContext(),reportView);
        Window dialogWindow = reportDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretches the report menu to the full screen width while keeping its wrapped height.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        reportInputDialog = new EditTextDialog((Activity) getActivityContext());

        // Reasons "1" to "4" come from the fixed choices and "5" from free text; each choice
        // closes the report menu after sending.
        reportPoliticsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportId != -1){
                    reportComment("1","");
                }else {
                    reportRingtone(ringtone, "1", "");
                }
                reportDialog.dismiss();
            }
        });
        reportRubbishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportId != -1){
                    reportComment("2","");
                }else {
                    reportRingtone(ringtone, "2", "");
                }
                reportDialog.dismiss();
            }
        });
        reportVulgarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportId != -1){
                    reportComment("3","");
                }else {
                    reportRingtone(ringtone, "3", "");
                }
                reportDialog.dismiss();
            }
        });
        reportPublicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportId != -1){
                    reportComment("4","");
                }else {
                    reportRingtone(ringtone, "4", "");
                }
                reportDialog.dismiss();
            }
        });
        otherReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input dialog is reused, so its title, hint and text are reset and its
                // confirm listener replaced on every open.
                reportInputDialog.setCancelable(false);
                reportInputDialog.setTitle("");
                reportInputDialog.setInputHint("");
                reportInputDialog.editText.setText("");
                reportInputDialog.setSureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // Without network a toast appears and the input dialog is still dismissed
                    // below, since the dismiss sits outside this branch.
                    if (!ToolUtils.isNetworkAvailable(getActivityContext())){
                        ToolUtils.showToast(getActivityContext(),getActivityContext().getResources().getString(R.string.no_network));
                    }else {
                        String inputStr = reportInputDialog.getInputText();
                        // Empty or over-long input returns before the dismiss, keeping the input
                        // dialog open so the user can correct it.
                        if (TextUtils.isEmpty(inputStr)) {
                            Toast.makeText(getActivityContext(), "举报原因不能为空", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Length is measured by TextLengthUtil; for example a reason measuring 61
                        // units is rejected and one measuring 60 is sent.
                        if (TextLengthUtil.getLength(inputStr) > 60 || TextLengthUtil.getLength(inputStr) < 1) {
                            Toast.makeText(getActivityContext(), "请输入1-60位长度的举报原因", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (reportId != -1){
                            reportComment("5",inputStr);
                        }else {
                            reportRingtone(ringtone, "5", inputStr);
                        }
                    }
                        reportInputDialog.dismiss();
                    }
                });
                // Shows the input dialog before closing the report menu so there is no gap between
                // the two.
                reportInputDialog.show();
                reportDialog.dismiss();
            }
        });
        cancelReportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });

        if (ringtone != null) {
            if (checkCanDownload(ringtone, false)) {
                downloadText.setText("");
            } else {
                downloadText.setText("");
            }
        }

        TextView moreCancelView = (TextView) findViewById(R.id.more_cancel);
        // Marks a download request, reports the click, then either refuses or hands off to
        // downloadRingtone after checkCanDownload passes.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDownloadRequested = true;
                //事件日志
                try {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),
                            TrackEvent.MORE_MENU_CLICK).setSongHash(ringtone.kg_hash).setMixId(ringtone.mixId)
                            .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(PathStack.getInstance().getPath()).setAction("")
                            .setScene(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Refuses a download of someone else's DIY ringtone with diy_flag 0 when opened
                // with fromType 1, showing a toast and closing the menu.
                if (fromType == 1 && !isOwnWork && ringtone.getSubtype() > 0 && ringtone.getDiy_flag() == 0) {
                    ToastUtil.showToastResource(KGRingApplication.getMyApplication().getApplication().getApplicationContext(), R.string.pesrion_unLoad);
                    RingtoneMoreDialog.this.dismiss();
                } else {
                    String fo = "";
                    if (sourceFragment!=null){
                        if (sourceFragment instanceof RingtoneDetailFragment){
                            fo = "";
                        }
                    }
                    // Tags the ringtone with its download source before the download pipeline
                    // reads it; down_fo_type 1 marks the more-menu entry.
                    if (ringtone!=null){
                        ringtone.svar2 = fo;
                        ringtone.down_fo_type = 1;//更多
                    }
                    // Passing true makes checkCanDownload explain by toast why a download is
                    // refused.
                    boolean isDown = checkCanDownload(ringtone,true);
                    if (isDown){
                        downloadRingtone();
                    }
                }
            }
        });

        // Same singing rule as updateRingtone, applied at build time.
        if ((ringtone != null) && (ringtone.getSubtype() == 0) && (ringtone.getType() > 0) && (ringtone.getType() <= 3)) {
            singLayout.setVisibility(View.VISIBLE);
        } else {
            singLayout.setVisibility(View.GONE);
        }

        singLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to an empty name when there is no ringtone before handing off to
                // KtvHelper.
                String name = ringtone != null ? ringtone.getSong() : "";
                //启动K歌
                KtvHelper.getInstance().gotoKtv(getActivityContext(),name);

                RingtoneMoreDialog.this.dismiss();
                try {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),TrackEvent.MORE_MENU_CLICK)
                            .setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId)
                            .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(PathStack.getInstance().getPath()).setAction("")
                            .setScene(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Looked up here, after the click handlers above that do not use it; updateRingtone and
        // the visibility methods depend on it being assigned.
        replyLayout = (RelativeLayout)findViewById(R.id.reply_ll);
        // Initial rule is subtype 1 only; updateRingtone adds the check that the author is not the
        // current user.
        if ((ringtone != null) && (ringtone.getSubtype() == 1)) {
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            replyLayout.setVisibility(View.GONE);
        }

        // Reporting needs a signed-in user, so guests go to PageNavigator.openCheckPage and only
        // signed-in users see the report menu.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtoneMoreDialog.this.dismiss();
                if (KGRingApplication.getMyApplication().isGuest()) {
                    PageNavigator.openCheckPage((Activity) getActivityContext(), 0,false, false);
                } else {
                   reportDialog.show();

                }
                try {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),TrackEvent.MORE_MENU_CLICK)
                            .setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId)
                            .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(PathStack.getInstance().getPath()).setAction("")
                            .setScene(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Collect toggles the saved state for this ringtone and closes the menu whether or not a
        // ringtone is set.
        collectionLayout = (RelativeLayout)findViewById(R.id.collection_ll);
        singerHomeLayout = (RelativeLayout)findViewById(R.id.singer_home_ll);
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fromSource="";
                String eventValue="";
                if (sourceFragment!=null){
                    if (sourceFragment instanceof RingtoneDetailFragment){
                        fromSource = "";
                        eventValue = "";
                    }
                }
                if (ringtone!=null){
                    // Fills the source path only when empty so the collect result event below
                    // still carries a source.
                    if (TextUtils.isEmpty(ringtone.fo)){
                        ringtone.fo = PathStack.getInstance().getPath();
                    }
                    final String collectEvent = eventValue;
                    final String collectSource = fromSource;
                    // The result event is sent from the callback, after the toggle decides the new
                    // state, and its state field follows bean.isCollect().
                    CollectionUtil.toggleCollect(getActivityContext(),ringtone.converToSimpleRingtone(), new CollectionUtil.CollectCallback() {
                        @Override
                        public void onToggled(SimpleRingtone bean) {
                            String isCollect = "";
                            if (bean.isCollect()) {
                                StatisticsUtil.onEventWithValue(KGRingApplication.getContext(), "V370_Collection_success", collectSource);
                                isCollect = "";
                            } else {
                                isCollect = "";
                            }
                            EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getContext(), TrackEvent.COLLECT_RESULT)
                                    .setSongName(ringtone.getSong()).setSongHash(ringtone.kg_hash)
                                    .setEventSource(Ringtone.getRingSource(ringtone))
                                    .setSongName(bean.getName()).setFromSource(ringtone.fo).setModule("").setRingId(""+bean.getId()).setSubSource(collectEvent).setScene("").setState(isCollect));
                        }
                    });
                    try {
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),TrackEvent.MORE_MENU_CLICK)
                                .setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId)
                                .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                                .setFromSource(PathStack.getInstance().getPath()).setAction("")
                                .setScene(""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                StatisticsUtil.onEventWithValue(getActivityContext(), "V370_Collection_click", fromSource);
                RingtoneMoreDialog.this.dismiss();
            }
        });

        // Initial collection rule; updateRingtone later also hides the row for collection and
        // detail screens.
        if (ringtone != null && !TextUtils.isEmpty(ringtone.getIs_kugou()) && "1".equals(ringtone.getIs_kugou())) {
            collectionLayout.setVisibility(View.GONE);
        } else {
            collectionLayout.setVisibility(View.VISIBLE);
        }

        editLayout = (RelativeLayout)findViewById(R.id.edit_ll);
        // Opens the editor for the current ringtone and then reports the click; openEditor
        // dismisses the menu itself.
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDownloadRequested = false;
                try {
                    if (ringtone != null) {
                        openEditor(ringtone);
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),TrackEvent.MORE_MENU_CLICK)
                                .setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId)
                                .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                                .setFromSource(PathStack.getInstance().getPath()).setAction("")
                                .setScene(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thumbsUpLayout = (RelativeLayout) findViewById(R.id.give_the_thumbs_up_ll);
        thumbsUpIcon = (ImageView) findViewById(R.id.give_the_thumbs_up);
        thumbsCountText = (TextView)findViewById(R.id.links_num);
        rewardText = (TextView)findViewById(R.id.reward_tv);


        // DIY ringtones (subtype above 0) open the author's space page by diy_user_id with
        // statistics chosen by the source screen; other ringtones open the singer's page by singer
        // name.
        singerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String singer = "";
                if ((ringtone != null) && (ringtone.getSubtype() > 0)) {
                    if(sourceFragment instanceof DiyHotFragment
                            ||sourceFragment instanceof DiyNewFragment
                            ||sourceFragment instanceof DiyRecommendFragment){
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_userhomepage_click","");
                    }else if(sourceFragment instanceof CollectionListFragment){
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_userhomepage_click","");
                    }else if(sourceFragment instanceof UploadListFragment){
                        // From the upload list the statistic is sent only when fromType is 0.
                        if (fromType == 0)
                        StatisticsUtil.onEventWithValue(KGRingApplication.getMyApplication().getApplication().getApplicationContext(),"V380_userhomepage_click","");
                    }
                    PageNavigator.openSpacePage((Activity) getActivityContext(), ringtone.getDiy_user_id(),false);
                    StatisticsUtil.onEvent((Activity) getActivityContext(), "V443_listmore_userpage_click");
                } else {
                    singer = ringtone != null ? ringtone.getSinger() : "";
                    PageNavigator.openSingerHomePage((Activity) getActivityContext(),singer,false);
                    StatisticsUtil.onEvent((Activity) getActivityContext(), "V443_listmore_singerpage_click");
                    if(sourceFragment instanceof AllRingtoneFragment
                            || sourceFragment instanceof ColorRingtoneFragment
                            || sourceFragment instanceof DiyFragment
                            || sourceFragment instanceof RingtoneFragment){

                        StatisticsUtil.onEvent((Activity) getActivityContext(), "V443_search_listmore_singerpage_click");
                    }
                }
                RingtoneMoreDialog.this.dismiss();
                try {
                    EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),TrackEvent.MORE_MENU_CLICK)
                            .setSongHash(ringtone.kg_hash)
                            .setMixId(ringtone.mixId)
                            .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                            .setFromSource(PathStack.getInstance().getPath()).setAction("")
                            .setScene(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        moreCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingtoneMoreDialog.this.dismiss();
            }
        });

        // Both outside touches and the back key close the menu; the key listener consumes back so
        // it is not passed further.
        this.setCanceledOnTouchOutside(true);
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    RingtoneMoreDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        if (!downloadEnabled) {
            downloadLayout.setVisibility(View.GONE);
        }

        // Runs last so deleteLayout exists before any caller or constructor changes its
        // visibility.
        initDeleteButton();


    }

    /**
     * The delete row dismisses the menu only when a delete listener is set; the click is reported
     * either way.
     */
    private void initDeleteButton() {
        deleteLayout = (RelativeLayout) findViewById(R.id.ring_ro_delete_ll);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RingtoneMoreDialog.this.deleteListener != null) {
                    RingtoneMoreDialog.this.deleteListener.onItemClick(view, ringtone);
                    RingtoneMoreDialog.this.dismiss();
                }
                try {
                    if (ringtone != null) {
                        EventReporter.getInstance().report(new ReportEvent(KGRingApplication.getMyApplication().getApplication(),TrackEvent.MORE_MENU_CLICK)
                                .setSongHash(ringtone.kg_hash)
                                .setMixId(ringtone.mixId)
                                .setSongName(ringtone.getSong()).setEventSource(Ringtone.getRingSource(ringtone))
                                .setFromSource(PathStack.getInstance().getPath()).setAction("")
                                .setScene(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reports either the target user (reportType 2, user id, empty ringtone id) in user mode with
     * a user id, or the ringtone (reportType 1, ringtone id, empty user id).
     */
    private void reportRingtone(Ringtone ringtone,String type,String reason) {
        HttpError error = new HttpError(REQUEST_REPORT);
        String diyId = "";
        reportType = 1;
        String userId = "";
        if (this.isUserMode && (this.userInfo != null) && (!TextUtils.isEmpty(this.userInfo.getUser_id()))) {
            reportType = 2;
            userId = this.userInfo.getUser_id();
        } else {
            if (ringtone != null) {
                diyId = ringtone.getId();
            }
        }
        // The reply is routed by REQUEST_REPORT, and reportType is read again in onSuccess when it
        // arrives.
        ringtoneApi.reportRingtone(diyId, type, reason, reportType, userId, RingtoneMoreDialog.this, error);
    }


    /**
     * The reply carries the total thumbs and whether the current user has thumbed, handled under
     * REQUEST_THUMB_UP in onSuccess.
     */
    private void requestThumbUp(String diyId) {
            HttpError error = new HttpError(REQUEST_THUMB_UP);
            ringtoneApi.queryThumbUp(diyId, this, error);
    }

    @Override
    public void onSuccess(String json, HttpError error) {
        // Each request method stores its request code in the HttpError it sends, which is how this
        // switch knows what the json describes.
        switch (error.code) {
            case REQUEST_REPORT:
                // An empty body is ignored; a body with a message is shown as a toast, and parse
                // errors are only printed.
                if(!TextUtils.isEmpty(json)) {
                    try {
                        RingtoneBeanCode code = HttpRequestHelper.fromJson(json, RingtoneBeanCode.class);
                        if (code != null && !TextUtils.isEmpty(code.getResMsg())) {
                            if (reportType == 1) {
                                StatisticsUtil.onEventWithValue(getActivityContext(), "V380_report_success_click", "");
                            } else {
                                StatisticsUtil.onEventWithValue(getActivityContext(), "V380_report_success_click", "");
                            }
                            ToastUtil.showToast(getActivityContext(),code.getResMsg());
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_THUMB_UP:
                RingtoneBeanCode code = HttpRequestHelper.fromJson(json,RingtoneBeanCode.class);
                if (code != null){
                    Logger.logDebugTagged("debug",""+code.getState());
                }
                // State 1 is the only accepted result; the raw json is parsed again because the
                // counts sit in its response member.
                if (code!=null&&code.getState() == 1){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (!TextUtils.isEmpty(jsonObject.optString("response"))){
                            // response is read as a string and parsed again, which works whether
                            // the server sends it as a nested object or as JSON-encoded text.
                            JSONObject response = new JSONObject(jsonObject.optString("response"));
                            if (response.has("total")){
                                ringtone.setThumb(response.optInt("total"));
                                // optInt returns 0 when is_thumb is missing, which updateThumbs
                                // shows as not thumbed.
                                ringtone.setIs_thumb(response.optInt("is_thumb"));
                                updateThumbs(ringtone);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_COMMENT_REPORT:
                if(!TextUtils.isEmpty(json)) {
                    try {
                        RingtoneBeanCode codeResult = HttpRequestHelper.fromJson(json, RingtoneBeanCode.class);
                        if (codeResult != null && !TextUtils.isEmpty(codeResult.getResMsg())) {
                            ToastUtil.showToast(getActivityContext(),codeResult.getResMsg());
                        }
                        // Result code "000000" counts as success; error.status holds the reportId
                        // sent, so 1 logs a comment report and 2 a words report.
                        if (codeResult!=null&&codeResult.getResCode().equals("000000")){
                            if (error.status == 1){
                                StatisticsUtil.onEvent(getActivityContext(),"V425_report_commet_success");
                            }else if (error.status == 2){
                                StatisticsUtil.onEvent(getActivityContext(),"V425_report_words_success");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, HttpError error) {
        // Only report failures are surfaced through ErrorHandler; thumb-up failures leave the
        // thumb row unchanged.
        switch (error.code) {
            case REQUEST_REPORT:
            case REQUEST_COMMENT_REPORT:
                ErrorHandler.showError(errorCode);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the menu first, then asks for storage permission and, once granted, hands the
     * ringtone to RingtoneSetter; with a non-Activity context nothing is downloaded.
     */
    public void downloadRingtone() {
        StatisticsUtil.onEvent(getActivityContext(), "more_onClick_download");
        this.cancel();
        if (contextRef.get() instanceof Activity){
            RuntimePermissionHelper.requestStoragePermission((Activity) contextRef.get(), new Runnable() {
                @Override
                public void run() {
                    RingtoneSetter.applyRingtone(getActivityContext(), ringtone, null, 0, new DownloadCallback() {
                        @Override
                        public void onDownloading(Ringtone bean, int total, int progress) {

                        }

                        @Override
                        public void onProgress(Ringtone bean, int progress) {

                        }

                        @Override
                        public void onPause(Ringtone bean, int totalSize, int progress) {

                        }

                        @Override
                        public boolean onSuccess(Ringtone bean, int downloadType) {
                            // Only a positive downloadType posts the success message; the state
                            // reset and the true result happen in both cases.
                            if (downloadType > 0) {
                                Message message = messageHandler.obtainMessage(1,bean);
                                messageHandler.sendMessage(message);
                            }
                            ActivityHelper.resetState();
                            return true;
                        }

                        @Override
                        public void onFailure(Ringtone bean, int errorCode, Exception e) {
                            // Failures post message 3, which DialogHandler shows as a toast.
                            messageHandler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onStart(Ringtone bean) {
                            // The start toast is posted to the handler so it runs on the handler's
                            // thread rather than the callback's.
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToolUtils.showToast(getActivityContext(), "已成功加入【铃声库】");
                                    RingtoneMoreDialog.this.dismiss();
                                }
                            });
                        }
                    },false,false,false,false);
                }
            }, null, null);
        }
    }

    /**
     * Stores the values so updateRingtone can reapply them later for the person page; own works
     * swap the report row for delete, others the reverse.
     */
    public void updateOwnership(boolean isOwnWork,int fromType){
        this.isOwnWork = isOwnWork;
        this.fromType = fromType;
        if (isOwnWork){
            replyLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
        }else {
            replyLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    //显示自己作品的菜单
    public void showOwnerMenu(){
        // Hides report, download, collect and thumb rows and shows delete;
        // showOwnerMenuWithDownload differs only in keeping download visible.
        replyLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.GONE);
        thumbsUpLayout.setVisibility(View.GONE);
    }

    /**
     * Owner variant that keeps the download row visible alongside delete.
     */
    public void showOwnerMenuWithDownload(){
        replyLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        downloadLayout.setVisibility(View.VISIBLE);
        collectionLayout.setVisibility(View.GONE);
        thumbsUpLayout.setVisibility(View.GONE);
    }

    public void applyMode(int mode) {

        // STATE_ONE hides report, collect, thumbs and the singer row; any other mode shows collect
        // and report and leaves other rows as they were.
        switch (mode) {
            case STATE_ONE:
                    replyLayout.setVisibility(View.GONE);
                    collectionLayout.setVisibility(View.GONE);
                    thumbsUpLayout.setVisibility(View.GONE);
                    singerHomeLayout.setVisibility(View.GONE);
                break;

            default:
                collectionLayout.setVisibility(View.VISIBLE);
                replyLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sets the menu up for the downloaded (local) ringtone list: the file is already on the phone,
     * so download gives way to delete.
     */
    public void init() {
        downloadLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Without a listener the delete row does nothing but report its click.
     */
    public void setDeleteListener(ItemClickCallback callback) {
        this.deleteListener = callback;
    }

    public void setTitleText(String value){
        titleText.setText(value);
    }

    /**
     * Counts of 10000 or more are shown as whole ten-thousands by integer division, e.g. 25000
     * gives 2 and 19999 gives 1; smaller positive counts show as is, and 0 or less hides the
     * count.
     */
    public void updateThumbs(Ringtone ringtone){
        int value = ringtone.getThumb();
        if (ringtone.getThumb()>0){
            if (value>=10000){
                thumbsCountText.setText("" + value / 10000 + "");
            } else {
                if (value/10000>0){
                    thumbsCountText.setText(""+value/10000+"");
                }else {
                    thumbsCountText.setText("" + value+ "");
                }
            }
            thumbsCountText.setVisibility(View.VISIBLE);
        }else {
            thumbsCountText.setVisibility(View.GONE);
        }

        // is_thumb 0 uses the plain icon and secondary colour, 1 the selected icon and thumb
        // colour; any other value leaves the current look.
        switch (ringtone.getIs_thumb()){
            case 0:
                thumbsUpIcon.setImageResource(R.drawable.thumbs_up);
                rewardText.setTextColor(getActivityContext().getResources().getColor(R.color.skin_secondary_text));
                thumbsCountText.setTextColor(getActivityContext().getResources().getColor(R.color.skin_secondary_text));
                break;
            case 1:
                thumbsUpIcon.setImageResource(R.drawable.thumbs_up_select);
                rewardText.setTextColor(getActivityContext().getResources().getColor(R.color.thumbs_select));
                thumbsCountText.setTextColor(getActivityContext().getResources().getColor(R.color.thumbs_select));
                break;
            default:
                break;
        }
    }


    /**
     * Refreshes collect state and detail visibility on every display, so these two always follow
     * the current ringtone rather than earlier mode calls.
     */
    @Override
    public void show() {
        refreshCollectState();
        updateDetailVisibility();
        super.show();
    }

    /**
     * Made ringtones and those whose getIs_kugou() is "1" show detail only when both made and
     * uploaded; e.g. getIs_kugou() "1" with isMake 0 hides it. Others follow canShowDetail, and a
     * null ringtone leaves the row untouched.
     */
    public void updateDetailVisibility(){
        if (ringtone != null) {
            if (ringtone.getIsMake() == 1||"1".equals(ringtone.getIs_kugou())){
                if (ringtone.getIsMake() == 1&&ringtone.getIsUpload() == 1){
                    detailLayout.setVisibility(View.VISIBLE);
                }else {
                    detailLayout.setVisibility(View.GONE);
                }
            }else {
                if (canShowDetail){
                    detailLayout.setVisibility(View.VISIBLE);
                }else {
                    detailLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears canShowDetail so later show() calls keep detail hidden for ordinary ringtones; the
     * colour row is shown only when type is above 0.
     */
    public void hideDetailAndColor(){
        canShowDetail = false;
        detailLayout.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.GONE);
        if(ringtone!=null
                &&ringtone.getType()>0){
            colorLayout.setVisibility(View.VISIBLE);
        }else{
            colorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks CollectionUtil whether the id is saved and writes the answer back into the ringtone
     * before setting the label and selected state.
     */
    private void refreshCollectState(){
        TextView textView = (TextView)findViewById(R.id.collection_text);
        if (ringtone!=null&&textView != null){
            ringtone.setIsCollect(CollectionUtil.containsCollectionId(getActivityContext(),ringtone.getId()));
            if (ringtone.isCollect()){
                textView.setText("");
            }else {
                textView.setText("");
            }
            textView.setSelected(ringtone.isCollect());
        }

    }

    public void showCutLayout(){
        if (cutLayout!=null){
            cutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the menu even when the context is gone and the editor cannot open.
     */
    public void openEditor(Ringtone ringtone){
        if (getActivityContext()!=null){
            PageNavigator.buyAndMakeRingtone(getActivityContext(),ringtone);
        }
        dismiss();
    }

    /**
     * reportId travels in error.status so onSuccess can pick the statistic, and is reset to -1 so
     * later reports go to the ringtone path unless showForReport is called again.
     */
    private void reportComment(String type,String reason){
        HttpError error = new HttpError(REQUEST_COMMENT_REPORT);
        error.status = reportId;
        ringtoneApi.reportComment(reportTargetId,reason,type,reportSource,""+reportId,"",this,error);
        reportId = -1;
    }

    /**
     * Stores the comment target and shows a report-only menu; canShowDetail is cleared so show()
     * keeps detail hidden unless the ringtone is both made and uploaded.
     */
    public void showForReport(int id,String targetId,String source){
        reportId = id;
        reportTargetId = targetId;
        reportSource = source;
        cutLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        canShowDetail = false;
        replyLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        show();
    }

    /**
     * Delete-only variant of showForReport; detail follows the same rule in show().
     */
    public void showForDelete(){
        cutLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        canShowDetail = false;
        replyLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Called from the ringtone constructor after initViews; the branch follows subtype as
     * updateRingtone does.
     */
    public void refreshSingerLabel(){
        if ((ringtone != null) && (ringtone.getSubtype() > 0)) {
            singerText.setText("");
        } else {
            singerText.setText("");
        }
    }

    /**
     * Keeps the caller's list and clears the other two in place, so a list earlier passed to
     * another setter is emptied for its caller too.
     */
    public void setRankList(List<RankInfo> list){
        rankInfoList = list;
        ringtoneList.clear();
        colorRingtoneList.clear();
    }

    /**
     * Same exclusivity rule as setRankList, keeping the ringtone list.
     */
    public void setRingtoneList(List<Ringtone> list){
        ringtoneList = list;
        rankInfoList.clear();
        colorRingtoneList.clear();
    }

    /**
     * Same exclusivity rule as setRankList, keeping the colour-ring list.
     */
    public void setColorRingtoneList(List<ColorRingtoneBean> list){
        colorRingtoneList = list;
        rankInfoList.clear();
        ringtoneList.clear();
    }

    /**
     * Same row set as the user-mode constructor, but also clears canShowDetail so show() keeps
     * detail hidden.
     */
    public void showUserMenu(){
        canShowDetail = false;
        downloadLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        collectionLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        singerHomeLayout.setVisibility(View.GONE);
        thumbsUpLayout.setVisibility(View.GONE);
        replyLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * Message 1 carries the downloaded Ringtone in obj and reports success; message 3 shows the
     * failure toast; other codes are ignored.
     */
    private class DialogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    StatisticsUtil.onEvent(getActivityContext(), "more_onClick_download_success");
                    // The cast relies on downloadRingtone always sending a Ringtone as obj with
                    // message 1.
                    Ringtone bean = (Ringtone) msg.obj;
                    ToolUtils.showToast(getActivityContext(), "" + bean.getSong() + "");
                    downloadText.setText("");
                    break;
                case 3:
                    ToolUtils.showToast(getActivityContext(), "");
                    break;
                default:
                    break;
            }
        }
    }
}
