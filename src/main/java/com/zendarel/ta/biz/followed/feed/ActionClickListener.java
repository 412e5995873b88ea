/*
 * Deletes the segment shown in SegmentDetailFragment, choosing the path by its requestState. A
 * value of 2 sends delSegment to the server and lets the fragment handle the response as its
 * request listener. Any other value removes the locally stored request row by requestID and calls
 * onSegmentDeleted at once, because that path makes no network call and so has no reply to wait
 * for.
 */
package com.zendarel.ta.biz.followed.feed;

import android.view.View;

import com.zendarel.ta.db.DbManager;
import com.zendarel.ta.db.dao.RequestDao;
import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class ActionClickListener implements View.OnClickListener {
    final SegmentDetailFragment fragment;

    ActionClickListener(SegmentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        if (fragment.segment.requestState == 2) {
            // delete the segment on the server
            Session session = SessionManager.getInstance().getSession();
            fragment.getApiClient().execute(ApiRequests.delSegment(session.sessionId, session.uid,
                    fragment.entityId, fragment.segment.sid), fragment);

        } else {
            // delete the locally stored request
            DbManager.getInstance().getOrCreate(RequestDao.class, true).deleteById(fragment.segment.requestID);
            fragment.onSegmentDeleted();
        }
    }
}
