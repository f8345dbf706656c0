/*
 * Static entry points that start the three tip screens from any Context, passing their texts as
 * intent extras. Each one sets FLAG_ACTIVITY_NEW_TASK, so a non-Activity context such as a service
 * can start them.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.launcher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.GuidAccessibilityTipActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.GuidPermissionTipActivity;
import com.zaltatro.android.ringtone.ringcommon.util.permission.accessibilitysuper.activity.ImageGuidTipActivity;

public class GuidTipLauncher {
    public static void startImageGuide(Context context) {
        // A failed start is caught and printed, so the caller carries on without the tip.
        try {
            Intent intent = new Intent(context, ImageGuidTipActivity.class);
            // setFlags replaces all flags with just NEW_TASK, which is enough for a plain launch
            // from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startAccessibilityGuide(Context context, String title) {
        try {
            Intent intent = new Intent(context, GuidAccessibilityTipActivity.class);
            // A null or empty title is left out, so the screen keeps the title from its layout.
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("key_title", title);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPermissionGuide(Context context, String firstLine, String secondLine) {
        // This shortcut always asks for the picture.
        startPermissionGuideWithImage(context, firstLine, secondLine, true);
    }

    public static void startPermissionGuideWithImage(Context context, String firstLineCon,
                                                     String secondLineCon, boolean needimg) {
        // Unlike the other two starters, this one has no try block, so a failed start throws to
        // the caller. The extra keys must match the ones GuidPermissionTipActivity reads.
        Intent intent = new Intent(context, GuidPermissionTipActivity.class);
        intent.putExtra("firstLine", firstLineCon);
        intent.putExtra("scecondLine", secondLineCon);
        intent.putExtra("needimg", needimg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
