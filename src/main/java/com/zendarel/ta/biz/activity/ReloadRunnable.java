/*
 * Runnable that reloads the browser activity's web view, so a reload can be posted to run later.
 */
package com.zendarel.ta.biz.activity;

class ReloadRunnable implements Runnable {
    final BrowserActivity activity;

    ReloadRunnable(final BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.reload();
    }
}
