package com.zendarel.ta.biz.app;

import android.content.Context;
import android.content.Intent;

import com.zendarel.ta.biz.activity.StartActivity;
import com.umeng.message.a.a_2;
import com.umeng.message.i;
import com.umeng.message.q;

final class NotificationClickHandler extends q {

    @Override
    public void a(Context context, a_2 message) {
        i.a(context).b(message);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context here is not necessarily an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, StartActivity.class);
        // The flag marks a launch from the notification bar. The payload key is the one
        // PushMessageTask uses.
        intent.putExtra("push_from_noti_bar_to_ta_request", true);
        intent.putExtra("push_to_ta_request", message.a().toString());
        context.startActivity(intent);
    }
}
