/*
 * Offers a popup list of strings and, separately, a report menu dialog whose options send a reason
 * code and text for the current target to the server through UserRequests. showForTarget stores
 * the target id, hides the malicious option, and then either sends a guest to the check page or
 * opens the menu. A fixed reason is sent at once, while the other-reason option opens a text
 * dialog that checks the network and the text length first. Each request is tagged with an
 * HttpError code, and the reply comes back through onSuccess or onError on this object, which
 * chooses its handling by that code and shows the server message as a toast.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.model.RingtoneBeanCode;
import com.zaltatro.android.ringtone.ringcommon.adapter.ItemClickCallback;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;
import com.zaltatro.android.ringtone.util.AppUtil;
import com.zaltatro.android.ringtone.util.ErrorHandler;
import com.zaltatro.android.ringtone.util.PageNavigator;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportPopupWindow extends PopupWindow implements HttpRequestHelper.ResponseListener<String> {
    private View reportView;
    ListView reportList;
    StringListAdapter adapter;
    private List<String> reasons;
    private WrapContentMenuDialog reportDialog;
    private EditTextDialog otherReasonDialog;
    private View politicsOption, rubbishOption, vulgarOption,
            spamOption, maliciousOption, otherOption, cancelOption;
    /**
     * Id of the item being reported; showForTarget sets it and each submitReport clears it, so
     * every report needs a fresh showForTarget.
     */
    public String targetId;
    /**
     * Type of the last report sent; onSuccess reads it to pick the statistics label, with 1
     * mapping to one label and any other value to the other.
     */
    private int reportType;
    private UserRequests reportRequest;
    private RequestFactory requestFactory;
    private ItemClickCallback itemListener;
    /**
     * Request tags matched by the switches in onSuccess and onError; submitReport tags its
     * requests with 2001.
     */
    private final int reportCommentRequestCode;
    private final int reportRequestCode;
    String extraInfo;
    /**
     * While this is -1, each option sends its choice through submitReport; any other value routes
     * it to handleLegacyReport instead.
     */
    private int selectedIndex;
    Context context;

    public ReportPopupWindow(Context context, List<String> list) {
        super(context);
        this.reportCommentRequestCode = 2006;
        this.reportRequestCode = 2001;
        this.extraInfo = "";
        this.reasons = new ArrayList();
        this.selectedIndex = -1;
        this.context = context;
        this.reasons = list;
        initViews();
    }


    private void initViews() {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_com_list, null);
        setContentView(inflate);
        this.requestFactory = new RequestFactory(this);
        // The factory gets this object as its response listener, so replies to reports arrive in
        // onSuccess and onError here.
        this.reportRequest = (UserRequests) this.requestFactory.createRequest(1);
        this.reportList = (ListView) inflate.findViewById(R.id.dialog_list);
        this.adapter = new StringListAdapter(this.context, this.reasons);
        this.reportList.setAdapter(this.adapter);
        // The report menu is a separate view wrapped in its own dialog; showForTarget shows it,
        // and it is not part of this popup's content.
        this.reportView = LayoutInflater.from(this.context).inflate(R.layout.chatroom_report, null);
        this.politicsOption = this.reportView.findViewById(R.id.chatroom_report_dialog_politics);
        this.rubbishOption = this.reportView.findViewById(R.id.report_copyringht_dialog_rubbish);
        this.vulgarOption = this.reportView.findViewById(R.id.chatroom_report_dialog_vulgar);
        this.spamOption = this.reportView.findViewById(R.id.chatroom_report_dialog_rubblic);
        this.otherOption = this.reportView.findViewById(R.id.chatroom_report_dialog_other);
        this.maliciousOption = this.reportView.findViewById(R.id.chatroom_report_dialog_spiteful_pk);
        this.cancelOption = this.reportView.findViewById(R.id.chatroom_report_dialog_cancle);
        this.reportDialog = WrapContentMenuDialog.createMenu(this.context, this.reportView);
        // The context is cast to Activity here, so this window can only be built with an Activity
        // context.
        this.otherReasonDialog = new EditTextDialog((Activity) this.context);
        Window window = this.reportDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // -1 is MATCH_PARENT, so the report menu spans the full window width.
        attributes.width = -1;
        window.setAttributes(attributes);
        // Each fixed option sends its reason code with its label as the text (for example, the
        // first option sends code 1) and then closes the menu.
        this.politicsOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ReportPopupWindow.this.selectedIndex != -1) {
                    ReportPopupWindow.this.handleLegacyReport("1", "政治或色情内容");
                } else {
                    ReportPopupWindow.this.submitReport("1", "政治或色情内容");
                }
                ReportPopupWindow.this.reportDialog.dismiss();
            }
        });
        this.rubbishOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ReportPopupWindow.this.selectedIndex != -1) {
                    ReportPopupWindow.this.handleLegacyReport("2", "版权问题");
                } else {
                    ReportPopupWindow.this.submitReport("2", "版权问题");
                }
                ReportPopupWindow.this.reportDialog.dismiss();
            }
        });
        this.vulgarOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ReportPopupWindow.this.selectedIndex != -1) {
                    ReportPopupWindow.this.handleLegacyReport("3", "人身攻击、辱骂等言论");
                } else {
                    ReportPopupWindow.this.submitReport("3", "人身攻击、辱骂等言论");
                }
                ReportPopupWindow.this.reportDialog.dismiss();
            }
        });
        this.spamOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ReportPopupWindow.this.selectedIndex != -1) {
                    ReportPopupWindow.this.handleLegacyReport("4", "垃圾营销");
                } else {
                    ReportPopupWindow.this.submitReport("4", "垃圾营销");
                }
                ReportPopupWindow.this.reportDialog.dismiss();
            }
        });
        this.maliciousOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ReportPopupWindow.this.selectedIndex != -1) {
                    ReportPopupWindow.this.handleLegacyReport("6", "恶意K歌");
                } else {
                    ReportPopupWindow.this.submitReport("6", "恶意K歌");
                }
                ReportPopupWindow.this.reportDialog.dismiss();
            }
        });
        // The other-reason option reuses one text dialog and reconfigures it on each click; the
        // menu is dismissed after the text dialog is shown.
        this.otherOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReportPopupWindow.this.otherReasonDialog.setCancelable(false);
                ReportPopupWindow.this.otherReasonDialog.setTitle("其他原因");
                ReportPopupWindow.this.otherReasonDialog.setInputHint("举报原因需小于60字");
                ReportPopupWindow.this.otherReasonDialog.setSureClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without a network only a toast is shown, then the code falls through to
                        // dismiss the text dialog, so the typed reason is dropped.
                        if (!ToolUtils.isNetworkAvailable(ReportPopupWindow.this.context)) {
                            ToolUtils.showToast(ReportPopupWindow.this.context, ReportPopupWindow.this.context.getResources().getString(R.string.no_network));
                        } else {
                            String inputText = ReportPopupWindow.this.otherReasonDialog.getInputText();
                            // An empty or out-of-range reason returns before dismiss, leaving the
                            // text dialog open for editing; 1 is Toast.LENGTH_LONG.
                            if (TextUtils.isEmpty(inputText)) {
                                Toast.makeText(ReportPopupWindow.this.context, "举报原因不能为空", 1).show();
                                return;
                            } else if (AppUtil.getTextLength(inputText) > 60.0d || AppUtil.getTextLength(inputText) < 1.0d) {
                                Toast.makeText(ReportPopupWindow.this.context, "请输入1-60位长度的举报原因", 1).show();
                                return;
                            } else if (ReportPopupWindow.this.selectedIndex != -1) {
                                ReportPopupWindow.this.handleLegacyReport("5", inputText);
                            } else {
                                ReportPopupWindow.this.submitReport("5", inputText);
                            }
                        }
                        ReportPopupWindow.this.otherReasonDialog.dismiss();
                    }
                });
                ReportPopupWindow.this.otherReasonDialog.show();
                ReportPopupWindow.this.reportDialog.dismiss();
            }
        });
        this.cancelOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReportPopupWindow.this.reportDialog.dismiss();
            }
        });
        // -2 is WRAP_CONTENT, so the popup sizes to its content; input method mode 1 is
        // INPUT_METHOD_NEEDED.
        setWidth(-2);
        setHeight(-2);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setInputMethodMode(1);
        // Forwards the tapped list position to itemListener, which must be set through
        // setItemListener before any item is tapped.
        this.reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                ReportPopupWindow.this.itemListener.onItemClick(view, i);
            }
        });
    }


    /**
     * The reason text goes to reportRing as its third argument, and the extraInfo field, which is
     * reset to empty after each send, goes as its fifth.
     */
    private void submitReport(String reasonCode, String extraInfo) {
        // Code 2001 tags the request so that onSuccess and onError route its reply to the 2001
        // branch.
        HttpError httpError = new HttpError(2001);
        // Type 5 is not 1, so a successful reply logs the 用户主页 statistics value.
        this.reportType = 5;
        this.reportRequest.reportRing("" + this.targetId, reasonCode, extraInfo, this.reportType, this.extraInfo, this, httpError);
        // Cleared right after the call, so a second submit without a new showForTarget sends an
        // empty id.
        this.targetId = "";
        this.extraInfo = "";
    }

    /**
     * Dispatches on the tag code. For 2001 it logs a statistic and toasts the server message when
     * that message is non-empty. For 2006 it toasts the message and, on result code 000000, logs
     * an event chosen by httpError.status. An empty response or a parse failure shows nothing.
     */
    @Override
    public void onSuccess(String response, HttpError httpError) {
        switch (httpError.code) {
            case 2001:
                if (!TextUtils.isEmpty(response)) {
                    try {
                        RingtoneBeanCode ringtoneBeanCode = HttpRequestHelper.fromJson(response, RingtoneBeanCode.class);
                        if (ringtoneBeanCode != null && !TextUtils.isEmpty(ringtoneBeanCode.getResMsg())) {
                            if (this.reportType == 1) {
                                StatisticsUtil.onEventWithValue(this.context, "V380_report_success_click", "歌曲");
                            } else {
                                StatisticsUtil.onEventWithValue(this.context, "V380_report_success_click", "用户主页");
                            }
                            ToastUtil.showShortToast(this.context, ringtoneBeanCode.getResMsg());
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            case 2006:
                if (!TextUtils.isEmpty(response)) {
                    try {
                        RingtoneBeanCode ringtoneBeanCode2 = HttpRequestHelper.fromJson(response, RingtoneBeanCode.class);
                        if (ringtoneBeanCode2 != null && !TextUtils.isEmpty(ringtoneBeanCode2.getResMsg())) {
                            ToastUtil.showShortToast(this.context, ringtoneBeanCode2.getResMsg());
                        }
                        if (ringtoneBeanCode2 != null && ringtoneBeanCode2.getResCode().equals("000000")) {
                            // Status 1 logs the comment event, 2 logs the words event, and any
                            // other value logs nothing.
                            int subType = httpError.status;
                            if (subType != 1) {
                                if (subType == 2) {
                                    StatisticsUtil.onEvent(this.context, "V425_report_words_success");
                                    return;
                                }
                                return;
                            }
                            StatisticsUtil.onEvent(this.context, "V425_report_commet_success");
                            return;
                        }
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * For both known tags the numeric error code is passed to ErrorHandler; replies with any other
     * tag are ignored.
     */
    @Override
    public void onError(int code, String msg, HttpError httpError) {
        switch (httpError.code) {
            case 2001:
                ErrorHandler.handleError(code);
                return;
            case 2006:
                ErrorHandler.handleError(code);
                return;
            default:
                return;
        }
    }

    public void setItemListener(ItemClickCallback itemClickCallback) {
        this.itemListener = itemClickCallback;
    }

    // Reports made while an item is selected are not sent.
    private void handleLegacyReport(String reasonCode, String extraInfo) {
    }

    /**
     * Must run before any report is submitted, since submitReport reads the targetId stored here.
     */
    public void showForTarget(String target) {
        this.targetId = target;
        // The malicious option is hidden on every call, so it never appears in a menu opened
        // through this method.
        this.maliciousOption.setVisibility(View.GONE);
        // Closes the popup first, so only the report menu or the check page remains.
        dismiss();
        // A guest is sent to the check page instead; the stored target id stays set, but no menu
        // opens.
        if (KGRingApplication.getMyApplication().isGuest()) {
            PageNavigator.openCheckPage((Activity) this.context, 0, false, false);
        } else {
            this.reportDialog.show();
        }
    }
}
