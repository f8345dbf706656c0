/*
 * Asks PermissionChecker for one permission that is already granted and one that is not, reading
 * the results through callbacks. The granted case answers inside start() with no page opened. The
 * missing one starts PermissionActivity, whose result callback is fed a denial by hand, and the
 * denied callback runs once the main looper has idled.
 */
package com.zaltatro.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * A granted permission is reported at once; a missing one goes through the permission page and is
 * reported denied when the user does not grant it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void grantedAtOnceMissingOnesThroughPromptThenDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the anonymous callbacks store their results, because locals
        // captured by an inner class cannot be reassigned.
        final List<?>[] granted = new List<?>[1];
        final List<?>[] denied = new List<?>[1];

        PermissionChecker.with(activity).runtime().permission(Manifest.permission.CAMERA)
                .onGranted(new Callback<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        granted[0] = data;
                    }
                }).start();
        // This is checked straight after start(), with no looper idle, so the granted callback
        // must run during start() itself.
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), granted[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        PermissionChecker.with(activity).runtime().permission(Manifest.permission.READ_CONTACTS)
                .onDenied(new Callback<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        denied[0] = data;
                    }
                }).start();
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertNotNull(prompt);
        assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, prompt).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, so this plays the user refusing contacts access
        // in the system dialog.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        // Idling the main looper for 200 ms lets the denial travel back from the page to the
        // onDenied callback before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.singletonList(Manifest.permission.READ_CONTACTS), denied[0]);
    }
}
