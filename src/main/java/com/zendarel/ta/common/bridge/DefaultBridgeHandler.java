/*
 * Fallback handler for page messages that name no handler; it answers each with fixed text when a
 * callback is given.
 */
package com.zendarel.ta.common.bridge;

public class DefaultBridgeHandler implements BridgeHandler {

    String name = "DefaultHandler";

    @Override
    public void handle(String data, Callback callback) {
        if (callback != null) {
            callback.onResponse("DefaultHandler response data");
        }
    }
}
