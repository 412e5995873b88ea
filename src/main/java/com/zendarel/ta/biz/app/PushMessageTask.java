/*
 * Holds one custom push message from PushNotificationHandler, which posts it to a Handler on the
 * main looper. The raw message is then handed on under UMENG_PUSH_MSG for whoever listens on
 * MessagePump.
 */
package com.zendarel.ta.biz.app;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessagePump;
import com.umeng.message.entity.UMessage;
import com.umeng.message.UTrack;

/**
 * Runs on the main thread. It tracks the click through UTrack, then republishes the message
 * text through MessagePump.
 */
class PushMessageTask implements Runnable {

    private final Context context;
    private final UMessage message;
    private final PushNotificationHandler owner;

    PushMessageTask(PushNotificationHandler owner, Context context, UMessage message) {
        this.owner = owner;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        UTrack.getInstance(context).trackMsgClick(message);

        Bundle messageBundle = new Bundle();
        // toString turns the raw message into text so it fits in a Bundle string. The key matches
        // NotificationClickHandler's intent extra.
        messageBundle.putString("push_to_ta_request", message.getRaw().toString());
        MessagePump.getInstance().post(Message2.MessageType.UMENG_PUSH_MSG, messageBundle);
    }
}
