/*
 * Confirms deletion of a ringtone or coloured ringback item and reports the confirmation to a
 * Handler. It builds on CommonButtonDialog: init sets the layout, which makes the base class find
 * both buttons, and then routes both buttons to one listener. OK posts a message carrying the
 * position and target, while Cancel only dismisses.
 */
package com.zaltatro.android.ringtone.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.model.Ringtone;

/**
 * 删除铃声的dialog
 */
public class DeleteRingtoneDialog extends CommonButtonDialog {

    /**
     * Either an OrderedColorRingtoneBean or a Ringtone, depending on type and position, and
     * forwarded untouched as msg.obj.
     */
    private Object target;
    private String type;
    private Handler handler;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ringtone_common_dialog_btn_cancel:
                    dismiss();
                    break;
                case R.id.ringtone_common_dialog_btn_ok:
                    Message msg = handler.obtainMessage();
                    // The receiving Handler matches this what value; arg1 carries the position and
                    // obj the target.
                    msg.what = 10649;
                    msg.arg1 = position;
                    msg.obj = target;
                    handler.sendMessage(msg);
                    dismiss();
                    break;
            }
        }
    };
    private TextView messageView;
    private TextView titleView;
    private int position;

    public DeleteRingtoneDialog(Context context, Object target, String type, Handler handler, int position) {
        super(context, R.style.dialogStyle);
        this.target = target;
        this.type = type;
        this.handler = handler;
        this.position = position;
        init();
    }

    public void init() {
        setContentView(R.layout.ringing_upgrade_dialog);
        // Works only after the setContentView above, which assigns the base class's buttons.
        setOkClickListener(clickListener);
        setCancelClickListener(clickListener);
        setOkText("确定");
        setCancelText(getContext().getString(R.string.later));
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.mess);
        titleView = (TextView) findViewById(R.id.title_tx);
        String messageStr = "";
        // "type_color_ringtone" makes target an OrderedColorRingtoneBean. Otherwise, position -100
        // means type holds a count, so type "3" reads 删除3条铃声. Any other position casts target to
        // Ringtone.
        if (type.equals("type_color_ringtone")) {
            messageStr = "删除彩铃：" + ((OrderedColorRingtoneBean) target).getToneName();
        } else {
            if (position == -100) {
                messageStr = "删除" + type + "条铃声";
            } else {
                messageStr = "删除铃声：" + ((Ringtone) target).getSong();
            }
        }
        titleView.setText("删除");
        messageView.setText(messageStr + "");
    }

}
