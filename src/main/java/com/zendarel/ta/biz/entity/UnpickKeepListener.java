/*
 * Negative-button handler of the follow-choice dialog: sends an unpick request with the last flag
 * false, routes the reply to the fragment, and removes the row.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;

import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;

class UnpickKeepListener implements DialogInterface.OnClickListener {
    final UnpickChoiceListener parent;

    UnpickKeepListener(UnpickChoiceListener unpickChoiceListener) {this.parent = unpickChoiceListener;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Request request = ApiRequests.unpickEntity(
                parent.session.sessionId, parent.session.uid, parent.profile.entity.eid, false);
        RequestHub.getInstance(parent.fragment.getActivity()).execute(request, parent.fragment);
        // The row is dropped as soon as the request is queued, not when the reply arrives.
        parent.fragment.resetState().removeItem(parent.profile);
    }
}
