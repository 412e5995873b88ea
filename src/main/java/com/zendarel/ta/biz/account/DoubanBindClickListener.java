package com.zendarel.ta.biz.account;

import android.text.TextUtils;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.util.ToastUtils;
import com.zendarel.ta.net.model.Session;

/**
 * Click handler for the Douban button; owner.doubanBound is read at click time to choose between
 * unbind and bind.
 */
class DoubanBindClickListener implements View.OnClickListener {


    final AccountBindFragment owner;

    final Session session;

    DoubanBindClickListener(AccountBindFragment owner, Session session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onClick(View v) {

        String psd = owner.getBaseActivity().getPasswordDialog().getPassword();

        // Unlike the QQ listener, an empty password shows a toast instead of returning silently.
        if (!TextUtils.isEmpty(psd)) {

            if (owner.doubanBound) {

                //douban unbind
                final Request request = ApiRequests.unbindDouban(session.uid, session.token, psd);

                owner.getApiClient().a(request, owner);

                //progress
                owner.getBaseActivity().getProgressDialog().setMessage(owner.getString(R.string.tips_unbinding_douban)).show();

            } else {

                //douban bind: verify the password first, the action id tells which bind follows
                final Request request = ApiRequests.verifyPassword(session.uid, session.token, psd);
                // The QQ listener on the same owner tags its verify request with 4; keep the two
                // values distinct.
                request.a("param_action_id_key", Integer.valueOf(5));

                owner.getApiClient().a(request, owner);

                owner.getBaseActivity().getProgressDialog().show();
            }
        } else {
            ToastUtils.showToast(owner.getActivity(), owner.getString(R.string.tips_verify_password_failed));
        }
    }
}
