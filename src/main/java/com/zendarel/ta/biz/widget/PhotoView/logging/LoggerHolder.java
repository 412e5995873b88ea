/*
 * Holds one static logcat-backed Logger, which getLogger returns on every call.
 */
package com.zendarel.ta.biz.widget.PhotoView.logging;

public final class LoggerHolder {
    private static Logger logger = new LogcatLogger();

    public static Logger getLogger() {
        return logger;
    }
}
