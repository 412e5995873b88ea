/*
 * Confirm handler of the unfollowed-entity selection dialog: it reads the items from
 * UserInfoFragment's shared selection adapter, collects the eid of each item whose selected flag
 * is set, and sends one batch-follow request with the current session, with the fragment receiving
 * the result. The dialog is dismissed in every case, and when the list is empty or nothing is
 * selected no request is sent.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;
import com.zendarel.ta.biz.widget.LayoutDialog;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

import java.util.ArrayList;
import java.util.List;

class EntitySelectConfirmClickListener implements View.OnClickListener {
    final UserInfoFragment owner;
    final LayoutDialog entityDialog;

    EntitySelectConfirmClickListener(UserInfoFragment owner, LayoutDialog entityDialog) {
        this.owner = owner;
        this.entityDialog = entityDialog;
    }

    @Override
    public void onClick(View v) {
        List<SelectedEntitySimpleProfile> selectedEntitySimpleProfiles = owner.getSelectedEntityAdapter().getItems();
        if (selectedEntitySimpleProfiles != null && selectedEntitySimpleProfiles.size() > 0) {
            List<Long> entityIds = new ArrayList<Long>();
            for (SelectedEntitySimpleProfile profile: selectedEntitySimpleProfiles) {
                if (profile.selected) {
                    entityIds.add(profile.eid);
                }
            }

            if (entityIds != null && entityIds.size() > 0) {
                // Copied into a primitive array because batchFollow takes long[]; for example,
                // selected eids 7 and 9 give {7, 9}.
                long[] ids = new long[entityIds.size()];
                for (int i = 0; i < entityIds.size(); i ++) {
                    ids[i] = entityIds.get(i);
                }

                Session s = SessionManager.getInstance().getSession();
                owner.getApiClient().execute(ApiRequests.batchFollow(s.sessionId, s.uid, ids), owner);
            }
        }

        entityDialog.dismiss();
    }
}
