package com.zendarel.ta.lib.datadroid.util;

import android.util.Log;

/**
 * Logging of the network layer, enabled per level with "adb shell setprop log.tag.DataDroid".
 */
public final class DataDroidLogger {

    private static final String TAG = "DataDroid";

    private DataDroidLogger() {
    }

    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void debug(String tag, String message) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
