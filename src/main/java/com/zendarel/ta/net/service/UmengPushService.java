/*
 * Receives push messages in a background intent service. Each message's "body" extra is parsed as
 * JSON into a UMessage and handed to the push agent's message handler as a custom message. When
 * the app is not in the foreground, a status bar notification is also posted, and tapping it opens
 * MainActivity or StartActivity with the raw message attached. Any exception during this work is
 * logged and dropped.
 */
package com.zendarel.ta.net.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.activity.StartActivity;
import com.zendarel.ta.common.helper.SessionManager;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;

import org.json.JSONObject;

public class UmengPushService extends UmengBaseIntentService {

    private final static String LOG_TAG = UmengPushService.class.getName();

    @Override
    protected void onMessage(Context context, Intent intent) {

        super.onMessage(context, intent);

        try {

            /**
             *
             * 接收自定义消息，自定义消息内容包含在Intent的extra字段中
             */
            final String body = intent.getStringExtra("body");
            // A missing or malformed body throws here, so the catch below logs it and no
            // notification is shown.
            final com.umeng.message.entity.UMessage umMsg = new com.umeng.message.entity.UMessage(new JSONObject(body));
            ((UmengMessageHandler) PushAgent.getInstance(this).getMessageHandler()).dealWithCustomMessage(this, umMsg);
            // The notification is only posted while the app is in the background.
            if(!MyApplication.isForeground()){
                showNotification(umMsg);
            }

        } catch (final Exception e) {
            // Errors are logged at debug level and not rethrown, so a bad message never stops the
            // service.
            Log.d(LOG_TAG, e.getMessage());
        }

    }

    private void showNotification(com.umeng.message.entity.UMessage umMsg){
        //得到上下文context以及通知管理器notificationManager，
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String ticker = umMsg.ticker;
        //当Notification第一次出现在系统状态栏上时，它的tickerText（提清单）属性的内容会出现在状态条上。
        //when字段，它通常是notification被创建的时间。
        long when = System.currentTimeMillis();
        String title = umMsg.title;
        String content = umMsg.text;
        //定义一个PendingIntent（它代表了一个通过startActivity（Intent）来调用Activity的Intent）对象。
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A user with a valid session opens MainActivity, and any other user opens StartActivity.
        if(SessionManager.getInstance().isSessionValid()){
            notificationIntent.setClass(context, MainActivity.class);
        }else{
            notificationIntent.setClass(context, StartActivity.class);
        }
        // These extras mark the launch as coming from the notification bar and carry the raw
        // message JSON to the activity that opens.
        notificationIntent.putExtra("push_from_noti_bar_to_ta_request", true);
        notificationIntent.putExtra("push_to_ta_request", umMsg.getRaw().toString());
        // With request code 0 and FLAG_UPDATE_CURRENT, each push reuses the same PendingIntent and
        // replaces its extras with the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //创建一个Notification对象，使用它的一个构造器
        Notification notification = new Notification(R.drawable.icon, ticker, when);
        notification.setLatestEventInfo(context, title, content, pendingIntent);
        // Tapping the notification removes it. It is posted under the fixed id 0, so a new push
        // replaces the one shown before.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        //使用默认的闪光灯效果
        notification.defaults = Notification.DEFAULT_LIGHTS;

        //将通知发给通知管理器NotificationManager。
        notificationManager.notify(0, notification);
    }

}
