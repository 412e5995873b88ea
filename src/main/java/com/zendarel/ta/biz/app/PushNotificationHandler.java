/*
 * Receives Umeng push messages. Custom messages are handed to the main thread as a
 * PushMessageTask, and notifications are built by the Umeng default.
 */
package com.zendarel.ta.biz.app;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import com.umeng.message.entity.UMessage;
import com.umeng.message.UmengMessageHandler;

final class PushNotificationHandler extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, UMessage message) {
        // Each message gets a new Handler on the main looper, so PushMessageTask runs on the main
        // thread whichever thread delivers the callback.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new PushMessageTask(this, context, message));
    }

    @Override
    public Notification getNotification(Context context, UMessage message) {
        int messageId = message.builder_id;
        return super.getNotification(context, message);
    }
}
