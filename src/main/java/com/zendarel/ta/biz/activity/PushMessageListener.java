/*
 * Umeng push registration callback: when registration succeeds, posts a PushRefreshRunnable to the
 * main activity's handler, so the token upload runs there.
 */
package com.zendarel.ta.biz.activity;

import com.umeng.message.IUmengRegisterCallback;

class PushMessageListener implements IUmengRegisterCallback {
    final MainActivity activity;

    PushMessageListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRegistered(String s) {
        activity.handler.post(new PushRefreshRunnable(this));
    }
}
