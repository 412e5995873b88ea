/*
 * Confirms deletion of a comment on the shown segment. Choosing dialog item 0 sends delSegComment
 * with the session, the segment's entity id and sid, and the comment's hiddenId, and the fragment
 * receives the response as its request listener; any other item sends nothing.
 */
package com.zendarel.ta.biz.followed.feed;

import android.content.DialogInterface;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final SegmentDetailFragment fragment;
    final Session session;
    final long hiddenId;

    ConfirmDialogListener(SegmentDetailFragment fragment, Session session, long hiddenId) {
        this.fragment = fragment;
        this.session = session;
        this.hiddenId = hiddenId;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                fragment.getApiClient().execute(ApiRequests.delSegComment(session.sessionId, session.uid,
                        fragment.segment.entity.eid, fragment.segment.sid, hiddenId),
                        fragment);
                break;
        }
    }
}
