/*
 * Runnable that re-runs its owner's request with retries on a background thread and writes the
 * reply into the cache; it uses the owner's Request and retry counter, and a ConnectionException
 * is only printed.
 */
package com.zendarel.ta.net.executor;

import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.log.Logger;

class RefreshTask
        implements Runnable {
    final CachedRequestTask owner;

    RefreshTask(CachedRequestTask task) {
        this.owner = task;
    }

    @Override
    public void run() {
        try {
            Logger.debug("Async Execute Task Request(" + this.owner.request.getRequestType() + ")");
            com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult result = this.owner.executeWithRetry();
            this.owner.storeResponse(result);
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
    }
}
