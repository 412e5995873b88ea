/*
 * Handles taps on push notifications that carry a custom action. It records the click with UTrack,
 * then opens StartActivity in a new task, passing a flag and the raw message text as extras.
 */
package com.zendarel.ta.biz.app;

import android.content.Context;
import android.content.Intent;

import com.zendarel.ta.biz.activity.StartActivity;
import com.umeng.message.entity.UMessage;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;

final class NotificationClickHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage message) {
        UTrack.getInstance(context).trackMsgClick(message);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the context here need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, StartActivity.class);
        intent.putExtra("push_from_noti_bar_to_ta_request", true);
        // Uses the same key as the bundle that PushMessageTask builds.
        intent.putExtra("push_to_ta_request", message.getRaw().toString());
        context.startActivity(intent);
    }
}
