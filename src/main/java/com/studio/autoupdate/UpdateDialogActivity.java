/*
 * Shows a new-version dialog built from one of two serialized intent extras, each keyed by its
 * class's simple name. On confirm it passes the same object to UpdateApp's startDownload. The
 * activity lives only as long as the dialog, because any dismissal finishes it.
 */
package com.studio.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.studio.autoupdate.miracle.MiracleUpdateResponse;

/**
 * 检查到新版本时弹出的更新提示, 确定后开始下载
 */
public class UpdateDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UpdateInfo updateInfo = (UpdateInfo) getIntent().getSerializableExtra(UpdateInfo.class.getSimpleName());
        final MiracleUpdateResponse response = (MiracleUpdateResponse) getIntent()
                .getSerializableExtra(MiracleUpdateResponse.class.getSimpleName());
        // With neither extra there is nothing to show, so the activity closes at once.
        if (updateInfo == null && response == null) {
            finish();
            return;
        }
        // UpdateInfo takes precedence when both extras are present. It counts as forced only when
        // forceUpdate is exactly 1, while the response is forced for any nonzero isforce.
        final boolean force = updateInfo != null ? updateInfo.forceUpdate == 1 : response.getIsforce() != 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("发现新版本 " + (updateInfo != null ? updateInfo.versionName : response.getVersionName()))
                .setMessage(updateInfo != null ? updateInfo.desc : response.getContent())
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (updateInfo != null) {
                            UpdateApp.getInstance(UpdateDialogActivity.this).startDownload(updateInfo);
                        } else {
                            UpdateApp.getInstance(UpdateDialogActivity.this).startDownload(response);
                        }
                    }
                });
        // A forced update gets no later button and cannot be cancelled with back, so the update
        // button is the only way out.
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
