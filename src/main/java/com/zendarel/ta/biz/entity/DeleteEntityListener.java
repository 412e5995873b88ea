/*
 * Confirm handler for the final delete dialog: reads session and profile through its parent
 * UnpickChoiceListener, sends a delete-entity request whose reply goes to the fragment, then
 * removes the row from the fragment's adapter.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;

import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.api.RequestHub;

class DeleteEntityListener implements DialogInterface.OnClickListener {
    final UnpickChoiceListener parent;

    DeleteEntityListener(UnpickChoiceListener unpickChoiceListener) {this.parent = unpickChoiceListener;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Request request = ApiRequests.deleteEntity(parent.session.sessionId,
                parent.session.uid, parent.profile.entity.eid);
        RequestHub.getInstance(parent.fragment.getActivity()).execute(request, parent.fragment);
        // The row is removed when the request is queued, not on reply.
        parent.fragment.resetState().removeItem(parent.profile);
    }
}
