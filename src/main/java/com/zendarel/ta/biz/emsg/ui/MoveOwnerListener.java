/*
 * Handles the move-guide button of the already-owner dialog. It requests one fixed segment profile
 * using the session captured when the dialog was built, and the fragment, named as listener,
 * receives the reply.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.content.DialogInterface;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class MoveOwnerListener implements DialogInterface.OnClickListener {

    final EntityOwnerFragment fragment;
    final Session session;

    MoveOwnerListener(EntityOwnerFragment fragment, Session session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 显示搬家向导
        fragment.getApiClient().execute(ApiRequests.getSegProfile(session.sessionId, session.uid, 300696709795590144L), fragment);
    }
}
