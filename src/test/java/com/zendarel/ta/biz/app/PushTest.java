package com.zendarel.ta.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.PushAgent;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.common.message.Message2;
import com.zendarel.ta.common.message.MessageHandler;
import com.zendarel.ta.common.message.MessagePump;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Push (the Umeng stand-in): device token, custom messages, in-app messages, notification taps. */
public class PushTest extends FreshProcessTest {

    private static final String MESSAGE = "{\"msg_id\":\"m1\",\"display_type\":\"custom\",\"body\":{\"ticker\":\"TA\","
            + "\"title\":\"bob wrote\",\"text\":\"Rex learned to sit\",\"custom\":\"seg\"}}";

    @Test
    public void theMainScreenUploadsTheDeviceToken() throws Exception {
        JSONObject amy = account("13800002401", "secret1", "amy");
        AppDriver app = loggedIn(amy);
        assertEquals(PushAgent.getInstance(app.app).getRegistrationId(),
                server.store.users.get(amy.getLong("uid")).optString("device_token"));
    }

    @Test
    public void aMessageInTheBackgroundIsNotifiedAndItsTapOpensTheApp() throws Exception {
        AppDriver app = loggedIn(account("13800002402", "secret1", "amy"));
        app.home();
        PushAgent.getInstance(app.app).deliverMessage(MESSAGE);
        app.settle();
        String second = MESSAGE.replace("m1", "m2").replace("bob", "carl");
        PushAgent.getInstance(app.app).deliverMessage(second); // the newer message replaces the first
        app.settle();
        List<Notification> shown = shadowOf(notifications(app)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("carl wrote", shadowOf(shown.get(0)).getContentTitle());
        shown.get(0).contentIntent.send();
        app.settle();
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("amy自己")); // the main screen as it was left
        assertEquals(second, app.current().getIntent().getStringExtra("push_to_ta_request"));
    }

    @Test
    public void aMessageWhileTheAppShowsGoesToItsScreensWithoutANotification() throws Exception {
        AppDriver app = loggedIn(account("13800002403", "secret1", "amy"));
        final List<String> received = new ArrayList<String>();
        // The pump holds its listeners weakly, so the test keeps this one until the end.
        MessageHandler listener = new MessageHandler() {
            @Override
            public void handleMessage2(Message2 message, Bundle data) {
                received.add(data.getString("push_to_ta_request"));
            }
        };
        MessagePump.getInstance().addListener(Message2.MessageType.UMENG_PUSH_MSG, listener);
        PushAgent.getInstance(app.app).deliverMessage(MESSAGE);
        app.settle();
        assertEquals(1, received.size());
        assertEquals(new JSONObject(MESSAGE).toString(), new JSONObject(received.get(0)).toString());
        assertEquals(0, shadowOf(notifications(app)).getAllNotifications().size());
        MessagePump.getInstance().removeListener(Message2.MessageType.UMENG_PUSH_MSG, listener);
    }

    @Test
    public void tappingANotificationStartsTheAppOnTheMainScreenWithTheMessage() throws Exception {
        signIn(account("13800002404", "secret1", "amy")); // the app is not running
        PushAgent.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).clickNotification(MESSAGE);
        Intent tap = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppDriver app = AppDriver.launch(tap);
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
        String forwarded = app.current().getIntent().getStringExtra("push_to_ta_request");
        assertEquals(new JSONObject(MESSAGE).toString(), new JSONObject(forwarded).toString());
    }

    private static NotificationManager notifications(AppDriver app) {
        return (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
