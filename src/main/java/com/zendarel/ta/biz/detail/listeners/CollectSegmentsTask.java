/*
 * Gathers the sid of every SegmentProfile in the fragment's adapter, together with the current
 * session and the fragment's location address, and posts a SessionRequestRunnable carrying them
 * through ThreadHelper. Nothing is posted when the adapter is empty.
 */
package com.zendarel.ta.biz.detail.listeners;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

/**
 * 收集列表中各 segment 的 sid 并提交请求。
 */
class CollectSegmentsTask implements Runnable {
    final ScanEntityFragment fragment;

    CollectSegmentsTask(ScanEntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getAdapter().getCount() > 0) {
            Session session = SessionManager.getInstance().getSession();
            // A null location or null address becomes an empty string, so the request never
            // carries a null location.
            String loc = fragment.location != null && fragment.location.address != null ? fragment.location.address : "";
            long[] sids = new long[fragment.getAdapter().getCount()];
            SegmentProfile segmentProfile;
            // Array slots follow adapter positions, e.g. three items fill sids[0], sids[1],
            // sids[2] in list order; every item is cast to SegmentProfile, so the adapter must
            // hold only that type.
            for (int i = 0; i < fragment.getAdapter().getCount(); i++) {
                segmentProfile = (SegmentProfile) fragment.getAdapter().getItem(i);
                sids[i] = segmentProfile.sid;
            }
            ThreadHelper.post(new SessionRequestRunnable(this, session, sids, loc));
        }
    }
}
