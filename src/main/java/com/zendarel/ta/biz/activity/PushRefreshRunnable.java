/*
 * Runnable posted after push registration; it reaches the main activity through its listener and
 * calls uploadDeviceToken.
 */
package com.zendarel.ta.biz.activity;

class PushRefreshRunnable implements Runnable {

    final PushMessageListener listener;

    PushRefreshRunnable(final PushMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.uploadDeviceToken();
    }
}
