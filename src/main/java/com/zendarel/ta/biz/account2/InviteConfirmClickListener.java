/*
 * Confirm button of the unfollowed-entities dialog. It gathers the eid of each entry flagged
 * selected in the host's selected adapter, copies them into a long array and sends one batchFollow
 * request with the host as listener. The dialog is dismissed whether or not a request was sent.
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

class InviteConfirmClickListener implements View.OnClickListener {
    final PhoneContactsFragment host;
    final LayoutDialog dialog;

    InviteConfirmClickListener(PhoneContactsFragment host, LayoutDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        List<SelectedEntitySimpleProfile> tmpEntities = host.getSelectedAdapter().getItems();
        if (tmpEntities != null && tmpEntities.size() > 0) {
            List<Long> selectedIds = new ArrayList<Long>();
            for (SelectedEntitySimpleProfile entity : tmpEntities) {
                // Entries toggled off by InviteItemClickListener are skipped; if none are left, no
                // request is made.
                if (entity.selected) {
                    selectedIds.add(entity.eid);
                }
            }
            if (selectedIds != null && selectedIds.size() > 0) {
                // The ids are unboxed into a primitive array because batchFollow takes long[].
                long[] eids = new long[selectedIds.size()];
                for (int i = 0; i < selectedIds.size(); i++) {
                    eids[i] = selectedIds.get(i);
                }
                Session session = SessionManager.getInstance().getSession();
                host.getApiClient().execute(ApiRequests.batchFollow(session.sessionId, session.uid, eids), host);
            }
        }
        dialog.dismiss();
    }
}
