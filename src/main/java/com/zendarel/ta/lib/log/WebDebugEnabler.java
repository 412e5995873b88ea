/*
 * Runnable, posted by LogConfig, that turns on remote debugging of WebView contents for the whole
 * app.
 */
package com.zendarel.ta.lib.log;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

/**
 * Web页面调试工具打开
 */
class WebDebugEnabler implements Runnable {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void run() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
