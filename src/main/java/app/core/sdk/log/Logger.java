/*
 * Static helpers over android.util.Log. The flag is a constant true, so debug lines are always
 * written, and a null message is logged as null.
 */
package app.core.sdk.log;

import android.util.Log;

/**
 * The app's log: debug lines only while debugging is on, errors always.
 */
public class Logger {

    private static final boolean debugEnabled = true;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void log(String tag, String msg) {
        if (debugEnabled)
            Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
