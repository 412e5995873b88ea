/*
 * Dialog listener that sends a profile request through RequestHub when clicked, with the held main
 * activity given to execute alongside the request.
 */
package com.zendarel.ta.biz.activity;

import android.content.DialogInterface;

import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;

/**
 * Session-entity对话框点击事件
 */
class SessionDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final Session session;

    SessionDialogClickListener(final MainActivity activity, final Session session) {
        this.activity = activity;
        this.session = session;
    }

    /**
     * Every button sends the same profile request with the captured session's id and uid; which
     * is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The hub is obtained using the static MainActivity instance as context, while the held
        // activity is passed as execute's second argument.
        RequestHub hub = RequestHub.getInstance(MainActivity.getInstance());
        // The third argument to getSegProfile is a fixed long constant that is sent with every
        // request.
        hub.execute(
                ApiRequests.getSegProfile(
                        session.sessionId,
                        session.uid,
                        300696709795590144L), activity);
    }
}
