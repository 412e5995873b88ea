package com.zendarel.ta.biz.app;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import com.umeng.message.a.a_2;
import com.umeng.message.o;

/**
 * Each incoming message is posted as a PushMessageTask to the main looper, whatever thread the
 * callback runs on.
 */
final class PushNotificationHandler extends o {

    @Override
    public void a(Context context, a_2 message) {
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new PushMessageTask(this, context, message));
    }

    @Override
    public Notification b(Context context, a_2 message) {
        int messageId = message.r;
        return super.b(context, message);
    }
}
