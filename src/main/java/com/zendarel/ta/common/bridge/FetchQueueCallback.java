/*
 * Processes the message queue the page returns after a fetch request. A message with a responseId
 * answers an earlier native send. Its stored callback receives the response data and is then
 * removed, so each reply is delivered at most once. Any other message is a request from the page.
 * It goes to the handler registered under its name, or to the default handler when it names none.
 */
package com.zendarel.ta.common.bridge;

import android.text.TextUtils;

import java.util.List;

class FetchQueueCallback implements Callback {

	final WebViewJsBridge bridge;

	FetchQueueCallback(WebViewJsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void onResponse(String data) {
		List<BridgeMessage> messages = null;

		try {
			messages = BridgeMessage.parseList(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Malformed JSON gives an empty list from parseList, so nothing is processed.
		if (messages == null || messages.size() == 0) {
			return;
		}

		for (int i = 0; i < messages.size(); ++i) {
			BridgeMessage message = messages.get(i);

            String responseId = message.getResponseId();
			if (!TextUtils.isEmpty(responseId)) {
				Callback callback = bridge.callbacks.get(responseId);
				if (callback != null) {
                    callback.onResponse(message.getResponseData());
				}
				bridge.callbacks.remove(responseId);
			} else {
				String callbackId = message.getCallbackId();
				Callback callback = !TextUtils.isEmpty(callbackId) ? new ResponseCallback(this, callbackId) : new EmptyCallback(this);

				BridgeHandler handler = !TextUtils.isEmpty(message.getHandlerName()) 
						                    ? bridge.handlers.get(message.getHandlerName())
						                    : bridge.defaultHandler;

				// An unknown handler name finds no handler, and the message is dropped without a
				// reply.
				if (handler != null) {
					handler.handle(message.getData(), callback);
				}
			}
		}
	}
}
