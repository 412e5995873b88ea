package com.zendarel.ta.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Queue retry and state: a post whose sending failed (the server could not be reached) is kept as
 * failed, stays on its card, and is sent again when the network comes back.
 */
public class PublishRetryTest extends FreshProcessTest {

    @Test
    public void postTheServerNeverGotStaysOnItsCardAndIsSentWhenTheNetworkReturns() throws Exception {
        JSONObject amy = account("13800001960", "secret1", "amy");
        Content c = Content.of(server.store);
        synchronized (c) {
            c.pick(amy.getLong("uid"), c.newEntity(amy.getLong("uid"), 1, 1, "Rex", null).eid, 2, true);
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        app.click("tv_i_know");

        String host = System.getProperty("ta.api.host");
        System.setProperty("ta.api.host", "http://127.0.0.1:1"); // the server can't be reached
        try {
            app.click("img_write");
            app.type("et_content", "sent later");
            app.click("header_nav", "btn_right");
            app.advance(2000);
        } finally {
            System.setProperty("ta.api.host", host);
        }
        assertEquals(0, segmentsWith(c, "sent later"));
        assertEquals(app.screen(), 1, count(app.screen(), "sent later")); // kept, on its card

        network(app, false);
        network(app, true);
        app.advance(2000);
        assertEquals(1, segmentsWith(c, "sent later"));
        assertEquals(app.screen(), 1, count(app.screen(), "sent later"));
    }

    private static void network(AppDriver app, boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        app.settle();
    }

    private static int count(String screen, String text) {
        int n = 0;
        for (int at = screen.indexOf(text); at >= 0; at = screen.indexOf(text, at + 1)) {
            n++;
        }
        return n;
    }

    private static int segmentsWith(Content c, String text) {
        synchronized (c) {
            int n = 0;
            for (Content.Seg s : c.segments.values()) {
                n += s.texts.contains(text) ? 1 : 0;
            }
            return n;
        }
    }
}
