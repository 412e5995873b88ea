/*
 * Sends an apply-to-be-owner request for the fragment's entity, using the current session and the
 * text from the base activity's bottom dialog as the reason. The fragment receives the response.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class ApplySendClickListener implements View.OnClickListener {
    final EntityFragment fragment;

    ApplySendClickListener(EntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String reason = fragment.getBaseActivity().getBottomDialog().getInputText();
        Session session = SessionManager.getInstance().getSession();
        fragment.getApiClient().execute(ApiRequests.applyToBeOwner(session.sessionId,
                session.uid, fragment.entityId, reason), fragment);
        // This toast appears as soon as the request is queued, before any reply from the server.
        ToastUtils.show(fragment.getActivity(),
                fragment.getString(R.string.application_already_sent));
    }
}
