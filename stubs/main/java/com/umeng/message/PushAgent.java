// Stand-in for Umeng push's PushAgent. No push server: enable() hands the callback the device token
// named by the system property "umeng.push.deviceToken", else a random UUID kept for the process.
// A message (Umeng JSON) arrives when something calls deliverMessage (e.g. a test); clickNotification
// acts as a tap on its notification.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;
    private static String deviceToken;

    private final Context context;
    private Class<?> intentServiceClass;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One agent per application (under the tests each Application is a new process). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        intentServiceClass = serviceClass;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** The token reaches the callback on the main thread. */
    public void enable(final IUmengRegisterCallback callback) {
        final String token = getRegistrationId();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(token);
                }
            });
        }
    }

    public String getRegistrationId() {
        synchronized (PushAgent.class) {
            if (deviceToken == null) {
                deviceToken = System.getProperty("umeng.push.deviceToken", UUID.randomUUID().toString());
            }
            return deviceToken;
        }
    }

    /**
     * A message arrives: it goes to the push intent service when one is set (JSON in the "body"
     * extra), else to the message handler.
     */
    public void deliverMessage(String json) throws JSONException {
        UMessage msg = new UMessage(new JSONObject(json));
        if (intentServiceClass != null) {
            context.startService(new Intent(context, intentServiceClass).putExtra("body", json));
        } else if (messageHandler != null) {
            messageHandler.handleMessage(context, msg);
        }
    }

    /** The user taps the notification of this message. */
    public void clickNotification(String json) throws JSONException {
        if (clickHandler != null) {
            clickHandler.dealWithCustomAction(context, new UMessage(new JSONObject(json)));
        }
    }
}
