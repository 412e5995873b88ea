/*
 * Reacts to a tap on an entity in the ChooseMergeFragment list. It maps the tapped row to an
 * adapter index and stores that entity as the fragment's target. When the fragment's identity is
 * 1, 2 or 3, it then sends either a segment-migration request (mode 2) or a merge application from
 * the source entity to the target. Responses go to the fragment.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

/**
 * 选择目标实体后发起迁移或合并请求
 */
class EntityPickItemClickListener implements AdapterView.OnItemClickListener{

    final ChooseMergeFragment fragment;
    EntityPickItemClickListener(ChooseMergeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows before getHeaderViewsCount() are header views, not entities, so taps on them are
        // ignored. Subtracting the count turns, for example, list position 3 with one header into
        // adapter index 2.
        if(position < fragment.listView.getHeaderViewsCount()) {
            return;
        }
        position = position - fragment.listView.getHeaderViewsCount();
        // The target is recorded before the identity check, so it is set even when the identity is
        // outside 1 to 3 and no request follows.
        fragment.targetProfile = fragment.resetState().getEntity(position);
        switch (fragment.identity) {
            case 1:
            case 2:
            case 3:
                Session session = SessionManager.getInstance().getSession();
                switch (fragment.mode) {
                    case 2:
                        fragment.getApiClient().execute(ApiRequests.migrateSegment(session.sessionId, session.uid, fragment.sid, fragment.targetProfile.eid), fragment);
                        break;
                    default:
                        // Any mode other than 2 is treated as a merge of sourceProfile into
                        // targetProfile; the last argument is passed as null.
                        fragment.getApiClient().execute(ApiRequests.applyForMergingEntity(session.sessionId, session.uid, fragment.sourceProfile.eid, fragment.targetProfile.eid, null), fragment);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
