/*
 * Reloads the entity's segment list, choosing the request from the fragment's allTimeRange and
 * labelFilterOn flags, with the fragment as response listener. Three of the four flag combinations
 * request segments before startDate, with offset 0L and mode 1. The all-time case without a label
 * filter instead drops the cached segment-list entries and calls the fragment's loadSegments.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class LoadEntitiesRunnable implements Runnable {
    final EntityFragment fragment;

    LoadEntitiesRunnable(EntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The progress bar is shown before any branch, including the loadSegments fallback.
        fragment.getProgressBar().setVisibility(View.VISIBLE);
        Session session = SessionManager.getInstance().getSession();
        // startDate is dereferenced on all three getBeforeSegments paths, so it must be set unless
        // allTimeRange is true and labelFilterOn is false. This branch and the third one build the
        // same request.
        if (fragment.allTimeRange && fragment.labelFilterOn) {
            fragment.getApiClient().execute(ApiRequests.getBeforeSegments(
                    session.sessionId, session.uid, fragment.entityId, 0L, fragment.startDate.getTime(),
                    fragment.selectedLabel.labelId, 1, fragment.getBeforeCount(),
                    fragment.getPageSize()), fragment);
        } else if (!fragment.allTimeRange && !fragment.labelFilterOn) {
            // With label filtering off, the label argument is -1L.
            fragment.getApiClient().execute(ApiRequests.getBeforeSegments(
                    session.sessionId, session.uid, fragment.entityId, 0L, fragment.startDate.getTime(),
                    -1L, 1, fragment.getBeforeCount(),
                    fragment.getPageSize()), fragment);
        } else if (!fragment.allTimeRange && fragment.labelFilterOn) {
            fragment.getApiClient().execute(ApiRequests.getBeforeSegments(
                    session.sessionId, session.uid, fragment.entityId, 0L, fragment.startDate.getTime(),
                    fragment.selectedLabel.labelId, 1, fragment.getBeforeCount(),
                    fragment.getPageSize()), fragment);
        } else {
            // Removes cache entries of type 14008 under the current request hash before
            // loadSegments, so that call cannot be served a cached page.
            fragment.getApiClient().removeCacheEntries(fragment.segmentListRequestHash(), 14008);
            fragment.loadSegments();
        }
    }
}
