package com.zendarel.ta.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Screens hear of app events (login done, logout) through MessagePump, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MessagePumpTest {

    private final List<String> heard = new ArrayList<String>();

    private final MessageHandler handler = new MessageHandler() {
        @Override
        public void handleMessage2(Message2 msg, Bundle bundle) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            heard.add(msg.type + ":" + bundle.getString("k"));
        }
    };

    @Test
    public void postedMessageReachesListenersOfItsTypeOnTheMainThread() throws Exception {
        MessagePump pump = MessagePump.getInstance();
        pump.addListener(Message2.MessageType.START_MAIN_ACTIVITY, handler);
        Bundle other = new Bundle();
        other.putString("k", "other");
        pump.post(Message2.MessageType.ACCOUNT_LOGOUT_SUCCESS, other);
        Bundle data = new Bundle();
        data.putString("k", "v");
        pump.post(Message2.MessageType.START_MAIN_ACTIVITY, data);
        for (int i = 0; i < 50 && heard.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[START_MAIN_ACTIVITY:v]", heard.toString());

        pump.removeListenerFromAllTypes(handler);
        pump.post(Message2.MessageType.START_MAIN_ACTIVITY, data);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
    }
}
