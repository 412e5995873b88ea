/*
 * Serves one kind of message sent from the page, replying through the given callback.
 */
package com.zendarel.ta.common.bridge;

public interface BridgeHandler {
    void handle(String data, Callback callback);
}
