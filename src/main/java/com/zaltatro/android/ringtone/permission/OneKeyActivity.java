package com.zaltatro.android.ringtone.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Hosts the one-key permission guide; closes with it and tells the waiting caller when every
 * permission is on.
 */
public class OneKeyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionGuideDialog dialog = new PermissionGuideDialog(this);
        dialog.setDismissListener(new PermissionGuideDialog.DismissListener() {
            @Override
            public void onDismiss() {
                PermissionGuideDialog.DismissListener callback = OneKeyPermissionHelper.getPendingCallback();
                if (callback != null) {
                    callback.onDismiss();
                }
                finish();
            }
        });
        // given up without every permission: the guide closes and so does this page
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
