package com.zaltatro.android.ringtone.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app start installs the crash handler (the hot-patch SDK's crash reporter, which starts after it
 * on the first start of a run, wraps it); it hands a crash on to the handler that was there before it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void startInstallsHandlerThatPassesCrashOn() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        try {
            assertTrue(installed instanceof CrashHandler || wraps(installed));
            final Throwable[] seen = new Throwable[1];
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    seen[0] = e;
                }
            });
            CrashHandler handler = new CrashHandler();
            RuntimeException crash = new RuntimeException("crash");
            handler.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    private static boolean wraps(Thread.UncaughtExceptionHandler handler) throws IllegalAccessException {
        for (Field field : handler.getClass().getDeclaredFields()) {
            if (field.getType() == Thread.UncaughtExceptionHandler.class) {
                field.setAccessible(true);
                if (field.get(handler) instanceof CrashHandler) {
                    return true;
                }
            }
        }
        return false;
    }
}
