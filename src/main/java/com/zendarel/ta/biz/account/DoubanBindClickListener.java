/*
 * Click handler for the Douban button of AccountBindFragment; it reads the password typed into the
 * activity's menu dialog. With a password, it sends an unbind request if owner.doubanBound is set,
 * or otherwise a password check tagged with action id 5, and owner receives the responses as the
 * request listener. An empty password only shows a failure toast.
 */
package com.zendarel.ta.biz.account;

import android.text.TextUtils;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.model.Session;

class DoubanBindClickListener implements View.OnClickListener {


    final AccountBindFragment owner;

    final Session session;

    DoubanBindClickListener(AccountBindFragment owner, Session session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onClick(View v) {

        String psd = owner.getBaseActivity().getMenuDialog().getInputText();

        if (!TextUtils.isEmpty(psd)) {

            // doubanBound is read at click time, so the branch follows whatever state owner holds
            // then.
            if (owner.doubanBound) {

                //douban unbind
                final Request request = ApiRequests.unbindDouban(session.sessionId, session.uid, psd);

                owner.getApiClient().execute(request, owner);

                //progress
                owner.getBaseActivity().getPopupDialog().setMessage(owner.getString(R.string.tips_unbinding_douban)).show();

            } else {

                //douban bind: verify the password first, the action id tells which bind follows
                final Request request = ApiRequests.validatePwdByMobile(session.sessionId, session.uid, psd);
                request.put("param_action_id_key", Integer.valueOf(5));

                owner.getApiClient().execute(request, owner);

                // Unlike the unbind branch, no message is set on the popup before it is shown.
                owner.getBaseActivity().getPopupDialog().show();
            }
        } else {
            ToastUtils.show(owner.getActivity(), owner.getString(R.string.tips_verify_password_failed));
        }
    }
}
