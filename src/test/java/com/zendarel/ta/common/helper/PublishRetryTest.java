package com.zendarel.ta.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Queue retry and state: a post whose sending failed (the server could not be reached) is kept as
 * failed, stays on its card, and is sent again when the network comes back.
 */
public class PublishRetryTest extends FreshProcessTest {

    @Test
    public void postTheServerNeverGotStaysOnItsCardAndIsSentWhenTheNetworkReturns() throws Exception {
        AppDriver app = homeWithOneEntity("13800001960");
        Content c = Content.of(server.store);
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

    @Test
    public void aPostTheServerRefusedIsRetriedFromItsDetail() throws Exception {
        JSONObject amy = account("13800001961", "secret1", "amy");
        long uid = amy.getLong("uid");
        Content c = Content.of(server.store);
        Content.Ent rex;
        synchronized (c) {
            rex = c.newEntity(uid, 1, 1, "Rex", null);
            c.pick(uid, rex.eid, 2, true);
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        synchronized (c) {
            rex.owners.remove(uid); // for a moment the server says no
        }
        app.click("img_write");
        app.type("et_content", "from the detail");
        app.click("header_nav", "btn_right");
        app.click("img_entity_avatar");
        app.clickInRow("list_view", 0, "tv_comment");
        assertEquals(app.string("label_seg_retry"), ((TextView) app.find("tv_upload_status")).getText().toString());
        assertTrue(app.find("tv_upload_status").isShown());

        synchronized (c) {
            rex.owners.add(uid);
        }
        app.click("tv_upload_status");
        assertEquals(1, segmentsWith(c, "from the detail"));
    }

    private static int count(String screen, String text) {
        int n = 0;
        for (int at = screen.indexOf(text); at >= 0; at = screen.indexOf(text, at + 1)) {
            n++;
        }
        return n;
    }
}
