// Stand-in for Umeng push's UmengNotificationClickHandler: PushAgent.clickNotification hands the
// tapped message to dealWithCustomAction.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
