/*
 * Sends an abandon-ownership request for the fragment's entity, with the current session's id and
 * uid, on any click of the view it is attached to. The fragment receives the response; this
 * listener changes no local state.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

/**
 * 放弃维护的事件
 *
 */
class EntityActionClickListener implements View.OnClickListener {

    final EntityOwnerFragment fragment;
    EntityActionClickListener(EntityOwnerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Session session = SessionManager.getInstance().getSession();
        fragment.getApiClient().execute(ApiRequests.abandonToOwn(session.sessionId, session.uid, fragment.entity.eid), fragment);
    }
}
