/*
 * Click handler for the QQ button of AccountBindFragment: it reads the password typed into the
 * activity's menu dialog and, if one is present, sends an unbind request when owner.qqBound is
 * set, or otherwise a password check tagged with action id 4. Owner receives the responses as the
 * request listener. An empty password sends nothing and shows no message.
 */
package com.zendarel.ta.biz.account;

import android.text.TextUtils;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.net.model.Session;

class QqBindClickListener implements View.OnClickListener {


    final AccountBindFragment owner;
    final Session session;

    QqBindClickListener(AccountBindFragment owner, Session session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        final String psd = owner.getBaseActivity().getMenuDialog().getInputText();
        if (!TextUtils.isEmpty(psd)) {
            // qqBound is read when the click happens, not when the listener is created.
            if (owner.qqBound) {
                // qq unbind
                final Request request = ApiRequests.unbindQq(session.sessionId, session.uid, psd);

                owner.getApiClient().execute(request, owner);

                // progress
                owner.getBaseActivity().getPopupDialog().setMessage(owner.getString(R.string.tips_unbinding_qq)).show();

            } else {
                // qq bind: verify the password first, the action id tells which bind follows
                final Request request = ApiRequests.validatePwdByMobile(session.sessionId, session.uid, psd);
                request.put("param_action_id_key", Integer.valueOf(4));

                owner.getApiClient().execute(request, owner);

                // No message is set on the popup before it is shown in this branch.
                owner.getBaseActivity().getPopupDialog().show();
            }
        }
    }
}
