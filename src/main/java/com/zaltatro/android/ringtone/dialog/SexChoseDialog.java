/*
 * Asks the user to pick a sex and sends the choice to the server. The two CheckedTextViews work as
 * an exclusive pair that can also be cleared, and selectedSex tracks their state. Confirm refuses
 * an empty choice; otherwise it sends updateUserInfo and closes at once without waiting for the
 * reply. On success the cached user data, when present, takes the new value, and errors are
 * ignored.
 */
package com.zaltatro.android.ringtone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.ringcommon.helper.ToastUtil;

public class SexChoseDialog extends Dialog {

    private CheckedTextView boyCheck;
    private CheckedTextView girlCheck;
    private TextView confirmView;

    protected TextView titleView = null;


    /**
     * For example, tapping boy gives 1, then tapping girl unchecks boy and gives 2, and tapping
     * girl again clears it to 0.
     */
    int selectedSex = 0;// 性别，0未选择，1男，2女

    public SexChoseDialog(final Activity activity) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_chose_sex);
        boyCheck = (CheckedTextView) findViewById(R.id.chose_boy_ct);
        girlCheck = (CheckedTextView) findViewById(R.id.chose_girl_ct);
        confirmView = (TextView) findViewById(R.id.sureTxt);

        setCanceledOnTouchOutside(true);

        boyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle flips the view first, so isChecked below reads the new state.
                boyCheck.toggle();
                if (boyCheck.isChecked()) {
                    girlCheck.setChecked(false);
                    selectedSex = 1;
                } else {
                    selectedSex = 0;
                }
            }
        });
        girlCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                girlCheck.toggle();
                if (girlCheck.isChecked()) {
                    boyCheck.setChecked(false);
                    selectedSex = 2;
                } else {
                    selectedSex = 0;
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen, a toast asks for a choice and the dialog stays open.
                if (selectedSex == 0) {
                    ToastUtil.showToast(activity, "请选择您的性别");
                    return;
                }
                UserRequests request = new UserRequests("HttpUserManager");
                // Only selectedSex varies between calls; the other arguments are fixed.
                request.updateUserInfo(1, "", selectedSex, "", "", new HttpRequestHelper.ResponseListener<String>() {
                    @Override
                    public void onSuccess(String responseObj, HttpError errorObj) {
                        // Runs after the dialog is gone and reads selectedSex from the dialog's
                        // field at that time; null user data skips the local update.
                        if (KGRingApplication.getMyApplication().getUserData() != null) {
                            KGRingApplication.getMyApplication().getUserData().setSex(selectedSex);
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage, HttpError errorObj) {

                    }
                }, new HttpError());
                // Dismisses right after sending, so a failed update leaves the dialog closed and
                // the local data unchanged.
                SexChoseDialog.this.dismiss();
            }
        });
    }

    /**
     * titleView is never assigned in this class; when no subclass sets it, the default dialog title is used.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

}
