/*
 * Runnable that sends one deserialized stored request through the SegmentPublisher singleton's
 * sendRequest, which skips invalid sessions.
 */
package com.zendarel.ta.common.helper;

import com.zendarel.ta.lib.datadroid.requestmanager.Request;

class ResendRequestTask implements Runnable {
    final PendingRequestResendTask parent;
    final Request request;

    ResendRequestTask(PendingRequestResendTask _parent, Request _request) {
        parent = _parent;
        request = _request;
    }

    @Override
    public void run() {
        SegmentPublisher.getInstance().sendRequest(request);
    }
}
