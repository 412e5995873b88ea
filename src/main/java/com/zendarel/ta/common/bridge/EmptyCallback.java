/*
 * Discards the reply to a page message that had no callback id, so handlers always get a callback.
 */
package com.zendarel.ta.common.bridge;

class EmptyCallback implements Callback {
    final FetchQueueCallback queueCallback;

    EmptyCallback(FetchQueueCallback queueCallback) {
        this.queueCallback = queueCallback;
    }

    @Override
    public void onResponse(String data) {
    }
}
