/*
 * Checks under Robolectric that the application built from the manifest leads to one
 * KGRingApplication, reached through several static accessors, and that a fresh run starts as a
 * guest. The first test ties those accessors to the same object; the second reads the default
 * session.
 */
package com.zaltatro.android.ringtone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The manifest's KGTinkerApplication loads KGRingApplication through the hot-patch loader, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class KGRingApplicationTest {

    @Test
    public void manifestApplicationStartsKGRingApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KGTinkerApplication);
        // The manifest builds KGTinkerApplication, so KGRingApplication is reached only through
        // its static getter.
        KGRingApplication app = KGRingApplication.getMyApplication();
        assertNotNull(app);
        assertSame(RuntimeEnvironment.getApplication(), app.getApplication());
        assertSame(app, MultiProcessApplication.getInstance());
        assertTrue(MultiProcessApplication.isLocalProcess());
        assertTrue(MultiProcessApplication.getApplicationWrapper() instanceof LocalAppWrapper);
        assertEquals("4.5.7", app.getVersionName());
        assertEquals(457, app.getVersionCode());
    }

    @Test
    public void guestSessionHasEmptyUserId() {
        KGRingApplication app = KGRingApplication.getMyApplication();
        // No sign-in happens in this run, so the user id is the empty string, not null, and the
        // init flag is still false.
        assertTrue(app.isGuest());
        assertEquals("", app.getUserId());
        assertFalse(app.isInit());
    }
}
