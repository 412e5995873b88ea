/*
 * Confirm handler for the unpick dialog shown when the user did not create the entity or it is
 * open. It passes the checkbox state at click time as the unpick flag, sends the request with the
 * fragment as listener, and removes the row.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

class UnpickWithCheckListener implements DialogInterface.OnClickListener {
    final EntityManageFragment fragment;
    final Session session;
    final UserRelatedEntityProfile profile;
    final CheckBox checkBox;

    UnpickWithCheckListener(EntityManageFragment fragment, Session session, UserRelatedEntityProfile profile, CheckBox checkBox) {
        this.fragment = fragment;
        this.session = session;
        this.profile = profile;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Request request = ApiRequests.unpickEntity(
                session.sessionId, session.uid, profile.entity.eid, checkBox.isChecked());
        RequestHub.getInstance(fragment.getActivity()).execute(request, fragment);
        fragment.resetState().removeItem(profile);
    }
}
