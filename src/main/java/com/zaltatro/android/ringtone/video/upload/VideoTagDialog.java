/*
 * Shows tag groups in a full-width dialog anchored to the bottom, listing them with a
 * VideoTagGroupAdapter that receives the item listener. The done button calls the submit listener,
 * when one is given, and then dismisses the dialog. The cancel button only dismisses it.
 */
package com.zaltatro.android.ringtone.video.upload;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.base.ui.DialogUtils;
import com.zaltatro.android.ringtone.base.ui.swipeui.ItemActionListener;
import com.zaltatro.android.ringtone.model.VideoUploadTabList;

import java.util.ArrayList;
import java.util.List;

public class VideoTagDialog extends Dialog {

    private List<VideoUploadTabList.VideoTag> tags = new ArrayList<>();
    TextView cancelButton;
    TextView okButton;
    public VideoTagGroupAdapter tagAdapter;
    private RecyclerView recyclerView;

    public VideoTagDialog(Context context,final DialogUtils.DialogClickListener listener, ItemActionListener itemListener, List<VideoUploadTabList.VideoTag> mlist) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.dialog_upload_video_tag);
        cancelButton = (TextView) findViewById(R.id.ringtone_common_dialog_btn_cancel);
        recyclerView = (RecyclerView) findViewById(R.id.upload_recyclerview);
        // The field's own empty list is cleared and then replaced by the caller's list, so the
        // adapter shows the same list object that was passed in.
        tags.clear();
        tags = mlist;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        tagAdapter = new VideoTagGroupAdapter( tags , context,itemListener);
        recyclerView.setAdapter(tagAdapter);
        // Declares that the list contents do not change the RecyclerView's size.
        recyclerView.setHasFixedSize(true);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Full width together with bottom gravity places the dialog along the bottom edge of the
        // screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        okButton = (TextView) findViewById(R.id.ringtone_common_dialog_btn_ok);
        okButton.setText("完成");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; the dialog is dismissed either way.
                if (listener != null) {
                    listener.onSubmit(v);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
