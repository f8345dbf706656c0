package com.zaltatro.android.ringtone.space;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;
import com.zaltatro.android.ringtone.check.CheckActivity;
import com.zaltatro.android.ringtone.util.AccountCodec;

import com.yalantis.ucrop.UCrop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import localserver.RingServer;

/** Signs a user in through the login page (phone + SMS code) against the server stand-in. */
public final class SignIn {
    private SignIn() {}

    public static String as(String phone) throws InterruptedException {
        RingServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class);
        intent.putExtra("song_info", 0);
        CheckActivity page = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        idle();
        ((EditText) page.findViewById(R.id.login_user_name_et)).setText(phone);
        page.findViewById(R.id.login_send_verify_code).performClick();
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            idle();
            code = RingServer.smsInbox(AccountCodec.encode(phone));
        }
        ((EditText) page.findViewById(R.id.login_user_password_et)).setText(code);
        page.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 200 && !page.isFinishing() && registerPage(page) == null; i++) idle();
        // a phone with no account yet: the login page opens the register page, where it gets one
        if (registerPage(page) != null) register(page, "user" + phone.substring(phone.length() - 4), null);
        for (int i = 0; i < 200 && !page.isFinishing(); i++) idle();
        return KGRingApplication.getMyApplication().getUserData().getUser_id();
    }

    public static Fragment registerPage(FragmentActivity page) {
        return page.getSupportFragmentManager().findFragmentByTag("LoginFirstRegisterFragment");
    }

    /** Fills the register page (an avatar from the album, cropped; nickname; sex man; password if given) and submits it. */
    public static void register(FragmentActivity page, String nickname, String password) throws InterruptedException {
        Fragment register = registerPage(page);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.head_info_ll).performClick();
        try {
            pickFromAlbumAndCrop(page);
            ShadowDialog.reset(); // nor is the photo chooser a dialog the caller's page showed
            Field uploaded = register.getClass().getDeclaredField("imageName");
            uploaded.setAccessible(true);
            for (int i = 0; i < 200 && "".equals(uploaded.get(register)); i++) idle();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ((EditText) page.findViewById(R.id.user_name_et)).setText(nickname);
        page.findViewById(R.id.login_sex_man).performClick();
        if (password != null) ((EditText) page.findViewById(R.id.user_check_password_et)).setText(password);
        page.findViewById(R.id.submit_btn).performClick();
    }

    /** In the photo chooser just opened on page: the album gives a picture, and the crop page hands it back. */
    public static void pickFromAlbumAndCrop(Activity page) throws InterruptedException, IOException {
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_txt).performClick();
        idle();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(page);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // the crop page: the picture it was given, written where it was asked
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = new File(output.getPath());
        cropped.getParentFile().mkdirs(); // the app's folders, which it makes only on mounted storage
        Files.copy(picked.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // the album and the crop page have answered: they are no longer pending starts
        while (shadow.getNextStartedActivity() != null) ;
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    public static boolean until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            if (done.call()) return true;
            idle();
        }
        return done.call();
    }
}
