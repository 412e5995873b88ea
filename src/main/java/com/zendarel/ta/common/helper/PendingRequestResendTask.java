/*
 * Background job for one resend round: it loads every stored request that the request DAO reports
 * as pending, deserializes each entry that has data, and posts each one to its own
 * ResendRequestTask for sending.
 */
package com.zendarel.ta.common.helper;

import com.zendarel.ta.db.DbManager;
import com.zendarel.ta.db.dao.RequestDao;
import com.zendarel.ta.cache.CacheEntry;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.thread.ThreadHelper;

class PendingRequestResendTask implements Runnable {
    final SegmentPublisher manager;

    PendingRequestResendTask(SegmentPublisher _manager) {
        manager = _manager;
    }

    @Override
    public void run() {
        RequestDao dao = (DbManager.getInstance().get(RequestDao.class));
        for (CacheEntry entry : dao.getPendingRequests()) {
            // Entries with null data are skipped and left in the store as they are.
            if (entry.data != null) {
                Request request = (Request) com.zendarel.ta.lib.datadroid.util.RequestSerializer.deserialize(entry.data);
                ThreadHelper.post(new ResendRequestTask(this, request));
            }
        }
        manager.resendScheduled = false;
    }
}
