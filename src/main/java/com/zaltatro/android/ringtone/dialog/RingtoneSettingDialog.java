/*
 * Lets the user choose, from a checkable list, whether a ringtone applies to calls, messages and
 * alarms, then acts on that choice when OK is pressed. Tapping a row flips the checked flag in the
 * adapter's item map. The OK handler reads the first three items as call, message and alarm and
 * copies them onto the Ringtone. It then either applies the settings directly or passes the
 * ringtone to an OnRingtoneSetListener when one is set. If nothing is checked, a toast appears and
 * the dialog stays open.
 */
package com.zaltatro.android.ringtone.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.model.Ringtone;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.util.RingtoneSettingHelper;
import com.zaltatro.android.ringtone.util.ToolUtils;

import java.util.Map;

public class RingtoneSettingDialog extends CommonButtonDialog {

    private Context context11;
    private String title = "";
    private Ringtone ringtone;
    private Handler handler;
    private int settingType;
    private SettingItemAdapter settingAdapter;
    private RingtoneSettingDialog.OnRingtoneSetListener settingListener;

    public RingtoneSettingDialog(Context context, Ringtone ringtone,
            Handler handler, String title) {
        super(context, R.style.dialogStyle);
        this.context11 = context;
        this.ringtone = ringtone;
        this.handler = handler;
        this.title = title;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.ringing_setting_dialog);
        ListView settingList = (ListView) findViewById(R.id.dialog_ring_setting_list);
        settingAdapter = new SettingItemAdapter(context11, title);
        settingList.setAdapter(settingAdapter);
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int position, long id) {
                // 切换该项的选中状态
                Map<String, Object> item = (Map<String, Object>) settingAdapter.getItem(position);
                boolean booleanValue = (Boolean) item.get("checked");
                item.put("checked", !booleanValue);
                settingAdapter.notifyDataSetChanged();
            }
        });
        // Back and outside taps close the dialog without applying the choice.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setCancelText("取消");
        setOkText("确定");
        setOkClickListener(okClickListener);
        setCancelClickListener(cancelClickListener);
        setOnDismissListener(dismissListener);
    }

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    };

    public View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // All three start false, so when the adapter has no items the listener path shows the
            // toast, while the no-listener path just dismisses.
            boolean isCall = false, isMessage = false, isAlarm = false;
            if (settingAdapter.getItems() != null) {
                // Depends on the adapter's fixed order: index 0 is call, 1 is message and 2 is
                // alarm; fewer than three items would throw IndexOutOfBoundsException.
                isCall = (Boolean) settingAdapter.getItems().get(0)
                        .get("checked");
                isMessage = (Boolean) settingAdapter.getItems().get(1)
                        .get("checked");
                isAlarm = (Boolean) settingAdapter.getItems().get(2)
                        .get("checked");

                ringtone.setCall(isCall);
                ringtone.setMessage(isMessage);
                ringtone.setAlarm(isAlarm);
                // Marks the ringtone with 1 before branching; the direct-apply and rejection paths
                // reset it to 0, while the listener path passes it on still set to 1.
                ringtone.setIsRingOrpackage(1);
                if (settingListener == null) {
                    if (isCall || isMessage || isAlarm) {
                        ringtone.setIsRingOrpackage(0);
                        // With no listener, the settings are applied here through the
                        // application-wide context rather than the dialog's context.
                        RingtoneSettingHelper
                                .setRingtoneSettings(KGRingApplication.getMyApplication().getApplication(), ringtone);
                    } else {
                        ToolUtils
                                .showToast(context11, getContext().getResources()
                                        .getString(R.string.set_music_no), 2000);
                        ringtone.setIsRingOrpackage(0);
                        // Returning before the dismiss below keeps the dialog open so the user can
                        // tick an option.
                        return;
                    }
                }
            }

            // With no listener, this is reached only after a successful apply or when the adapter
            // had no items.
            if (settingListener == null) {
                dismiss();
            } else {
                if (isCall || isMessage || isAlarm) {
                    dismiss();
                    // Dismisses first, records a settingok statistics event, then hands the
                    // updated ringtone to the listener.
                    StatisticsUtil
                            .onEvent(context11, "settingok");
                    settingListener.onRingtoneSet(context11, ringtone,
                            settingType);
                } else {
                    ToolUtils
                            .showToast(context11, getContext().getResources()
                                    .getString(R.string.set_music_no), 2000);
                    ringtone.setIsRingOrpackage(0);
                    return;
                }
            }
        }
    };

    /**
     * Callback for callers that apply the ringtone themselves; it receives the ringtone with its
     * call, message and alarm flags already updated.
     */
    public interface OnRingtoneSetListener {
        public void onRingtoneSet(Context context, Ringtone ringtone,
                int settingType);
    }
}
