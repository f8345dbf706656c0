/*
 * Drives one full app start as a single Robolectric test. It starts the local ring server, grants
 * storage and phone-state permissions, and launches the welcome activity with a launcher intent.
 * It accepts the privacy dialog if one is showing, then runs the main looper so the splash can
 * start its next page. That intent is built as the main activity, whose visible texts are printed
 * and whose decor view is drawn into a PNG. The main method runs the same test through JUnitCore,
 * so it can be started without a build tool.
 */
package com.zaltatro.android.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.ringtone.activity.KGMainActivity;
import com.zaltatro.android.ringtone.activity.WecomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app from its launcher under Robolectric, agrees to the privacy dialog, follows the splash
 * to the main screen, prints the texts the screen shows and writes a PNG screenshot
 * (system property startapp.png, default target/start-screen.png).
 * Run: mvn -B test -Dtest=StartApp (or its main method with the test class path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Exit status is 0 only when every test in the class passed and 1 otherwise, so a script
        // can check the run.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started before any page of the app is created.
        localserver.RingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WecomeActivity.class);
        WecomeActivity welcome = Robolectric.buildActivity(WecomeActivity.class, launch).setup().get();
        System.out.println("[StartApp] launcher: " + welcome.getClass().getSimpleName());
        // Only the most recent dialog is checked; when none is showing, the click is skipped and
        // the run goes straight to waiting for the splash.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            System.out.println("[StartApp] privacy dialog: " + texts(privacy.getWindow().getDecorView()));
            privacy.findViewById(R.id.permission_open).performClick();
        }
        // Four seconds of main-looper time are advanced so the splash's delayed work can run;
        // getNextStartedActivity only sees pages started by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Without a started page there is nothing to render, so the run fails here rather than
        // writing a screenshot of the welcome page.
        if (next == null) {
            throw new IllegalStateException("the launcher opened no page");
        }
        System.out.println("[StartApp] next page: " + next.getComponent().getClassName());
        // Robolectric does not launch activities by itself, so the captured intent is built and
        // set up by hand; the main page gets the same extras the splash sent.
        Activity main = Robolectric.buildActivity(KGMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = main.getWindow().getDecorView();
        System.out.println("[StartApp] main screen texts: " + texts(root));
        File out = new File(System.getProperty("startapp.png", "target/start-screen.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        // A decor view that was never laid out reports 0, so a 1080 by 1920 canvas is used then
        // and createBitmap always gets positive sizes.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode declared on the class is what makes this draw real pixels into
        // the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[StartApp] screenshot: " + out.getAbsolutePath());
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /**
     * Walks depth first in child order. A view that is not VISIBLE is skipped together with all
     * its children, so texts under a hidden or gone parent never appear. Empty TextViews add
     * nothing, and every other text is appended as "[text] ".
     */
    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
