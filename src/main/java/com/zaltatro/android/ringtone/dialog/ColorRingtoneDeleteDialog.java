/*
 * A confirmation dialog for deleting one ordered colour ringtone. The constructor stores the
 * target, its type, a Handler and a list position, then builds the views. The shared click
 * listener handles both buttons: OK posts message code 10649 to the handler, records a statistics
 * event and dismisses, while cancel only dismisses. The dialog performs no deletion itself;
 * whoever owns the handler receives the position and target and acts on them.
 */
package com.zaltatro.android.ringtone.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.model.OrderedColorRingtoneBean;
import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;

public class ColorRingtoneDeleteDialog extends CommonButtonDialog {
    private TextView messageView;
    private TextView titleView;
    private Object target;
    private String ringtoneType;
    private Handler handler;
    private int requestPosition;

    /**
     * One listener serves both buttons, so it branches on the id of the clicked view; any other id
     * does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ringtone_common_dialog_btn_ok:
                    // obtainMessage binds the message to this handler, so the receiver reads the
                    // list position from arg1 and the target object from obj.
                    Message msg = handler.obtainMessage();
                    msg.what = 10649;
                    msg.arg1 = requestPosition;
                    msg.obj = target;
                    handler.sendMessage(msg);
                    StatisticsUtil.onEvent(context, "V338_mine_admincoloringring_delete_click");

                    Logger.logDebugTagged("mytest","删除");
                    dismiss();
                    break;
                case R.id.ringtone_common_dialog_btn_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public ColorRingtoneDeleteDialog(Context context, Object target, String ringtoneType, Handler handler, int requestPosition) {
        super(context, R.style.dialogStyle);
        this.target = target;
        this.ringtoneType = ringtoneType;
        this.handler = handler;
        this.requestPosition = requestPosition;
        // Must run after the fields are assigned, because initViews reads ringtoneType and target.
        initViews();
    }

    public void initViews() {
        setContentView(R.layout.color_ringtone_upgrade_dialog);
        setOkClickListener(clickListener);
        setCancelClickListener(clickListener);
        setOkText("确定");
        setCancelText(getContext().getString(R.string.later));
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.mess);
        titleView = (TextView) findViewById(R.id.title_tx);

        String ringtinemsg = "";
        // ringtoneType must be non-null here. Target is cast to OrderedColorRingtoneBean only for
        // "type_color_ringtone"; for any other type the message line stays empty.
        if (ringtoneType.equals("type_color_ringtone")) {
            ringtinemsg = "删除：" + ((OrderedColorRingtoneBean) target).getRingName();
        }

        titleView.setText("彩铃删除后不能使用");
        messageView.setText("" + ringtinemsg);
    }

}
