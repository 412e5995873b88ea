/*
 * Callback that DispatchTask invokes with a dispatched message and its bundle; exceptions it
 * throws are caught and passed to Logger.error.
 */
package com.zendarel.ta.common.message;

import android.os.Bundle;

/**
 * 消息处理者
 */
public interface MessageHandler {
    void handleMessage2(Message2 msg, Bundle bundle);
}
