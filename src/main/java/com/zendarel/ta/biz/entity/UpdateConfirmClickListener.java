package com.zendarel.ta.biz.entity;

import android.view.View;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class UpdateConfirmClickListener implements View.OnClickListener {
    private final LocationPickerFragment owner;

    UpdateConfirmClickListener(LocationPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Sends the location update for owner.eid with the current session. The reply reaches the
        // owner's onRequestFinished or onRequestError, and both dismiss the loading dialog shown
        // here.
        Session session = SessionManager.getInstance().getSession();
        owner.getApiClient().execute(
                ApiRequests.updateEntityLocation(session.sessionId, session.uid, owner.eid, owner.selectedLocation),
                owner);
        owner.getBaseActivity().getPopupDialog().show();
    }
}
