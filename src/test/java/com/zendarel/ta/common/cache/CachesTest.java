package com.zendarel.ta.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

public class CachesTest extends FreshProcessTest {

    /**
     * A draft is kept, my entities and their posts show from the caches when the server can't be
     * reached, and logging out clears what the next user would otherwise see.
     */
    @Test
    public void cachesKeepDraftsAndPostsAndLogoutClearsThem() throws Exception {
        JSONObject amy = account("13800001920", "secret1", "amy");
        JSONObject bob = account("13800001921", "secret2", "bob");
        long a = amy.getLong("uid"), b = bob.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            long rex = c.newEntity(a, 1, 1, "Rex", null).eid;
            c.pick(a, rex, 2, true);
            c.post(a, rex, "rex went swimming");
            long bo = c.newEntity(b, 1, 1, "Bo", null).eid;
            c.pick(b, bo, 2, true);
            c.post(b, bo, "bo slept all day");
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        app.click("tv_i_know");

        app.click("img_write");
        app.type("et_content", "half written");
        app.back();
        app.click("btn_right"); // save the draft
        app.click("img_write");
        assertEquals("half written", ((TextView) app.find("et_content")).getText().toString());
        app.back();
        app.click("btn_right"); // save the draft

        String host = System.getProperty("ta.api.host");
        System.setProperty("ta.api.host", "http://127.0.0.1:1");
        try {
            app = restart();
            app.advance(3000);
            assertTrue(app.screen(), app.screen().contains("\"Rex\"") && app.screen().contains("rex went swimming"));
        } finally {
            System.setProperty("ta.api.host", host);
        }

        app.click("drawer_account");
        app.click("btn_logout");
        app.type("et_mobile", "13800001921");
        app.type("et_password", "secret2");
        app.click("btn_confirm");
        app.advance(3000);
        assertEquals(MainActivity.class, app.current().getClass());
        String screen = app.screen();
        assertTrue(screen, screen.contains("\"Bo\"") && screen.contains("bo slept all day"));
        assertFalse(screen, screen.contains("Rex") || screen.contains("rex went swimming"));
    }

    @Test
    public void aCachedPostShowsAsWritten() throws Exception {
        JSONObject amy = account("13800001922", "secret3", "amy");
        Content c = Content.of(server.store);
        synchronized (c) {
            long rex = c.newEntity(amy.getLong("uid"), 1, 1, "Rex", null).eid;
            c.pick(amy.getLong("uid"), rex, 2, true);
            c.post(amy.getLong("uid"), rex, "Rex's first walk");
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        app.click("tv_i_know");

        String host = System.getProperty("ta.api.host");
        System.setProperty("ta.api.host", "http://127.0.0.1:1");
        try {
            app = restart();
            app.advance(3000);
            assertTrue(app.screen(), app.screen().contains("\"Rex's first walk\""));
        } finally {
            System.setProperty("ta.api.host", host);
        }
    }
}
