// Stand-in for the unserved chromium base library (org.chromium.base.Log): hands the messages on
// to android.util.Log.
package org.chromium.base;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
