/*
 * Sends a handler's reply back to the page as a message whose responseId is the page's callback
 * id. The bridge holds it until the first page load finishes and dispatches it at once after that.
 */
package com.zendarel.ta.common.bridge;

class ResponseCallback implements Callback {
    final FetchQueueCallback queueCallback;
    final String callbackId;

    ResponseCallback(FetchQueueCallback queueCallback, String callbackId) {
        this.queueCallback = queueCallback;
        this.callbackId = callbackId;
    }

    @Override
    public void onResponse(String data) {
        BridgeMessage message = new BridgeMessage();
        message.setResponseId(callbackId);
        message.setResponseData(data);
        queueCallback.bridge.queueMessage(message);
    }
}
