package com.zendarel.ta.biz.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.common.helper.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class ProvidersTest extends FreshProcessTest {

    /**
     * My entities come from the server once and are mirrored in the database; coming back to the
     * app asks which have news (11003) and shows the bubble; opening that entity clears its news on
     * the server (13011) and loads its newest posts (14008).
     */
    @Test
    public void myEntitiesShowTheirNewsAndStayWithoutTheServer() throws Exception {
        JSONObject amy = account("13800001910", "secret1", "amy");
        JSONObject bob = account("13800001911", "secret1", "bob");
        long a = amy.getLong("uid"), b = bob.getLong("uid");
        Content c = Content.of(server.store);
        long bo;
        synchronized (c) {
            c.pick(a, c.newEntity(a, 1, 1, "Rex", null).eid, 2, true);
            bo = c.newEntity(b, 1, 1, "Bo", null).eid;
            c.pick(a, bo, 2, true);
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        app.click("tv_i_know");
        assertEquals(View.GONE, bubble(app));

        synchronized (c) {
            c.post(b, bo, "fresh news from bob");
        }
        app.leaveAndReturn(1500);
        assertEquals(View.VISIBLE, bubble(app));

        ((ViewPager) app.find("pager")).setCurrentItem(1);
        app.advance(1000);
        assertEquals(View.GONE, bubble(app));
        assertTrue(app.screen(), app.screen().contains("fresh news from bob"));
        synchronized (c) {
            assertTrue(c.updated.get(a).isEmpty());
        }

        String host = System.getProperty("ta.api.host");
        System.setProperty("ta.api.host", "http://127.0.0.1:1");
        try {
            app = restart();
            app.advance(3000);
            assertTrue(app.screen(), app.screen().contains("\"Rex\"") && app.screen().contains("\"Bo\""));
        } finally {
            System.setProperty("ta.api.host", host);
        }
    }

    /** An entity with more posts than a page: its card goes on to the next page (14008, offset 20) as it nears its end. */
    @Test
    public void entityCardLoadsItsNextPageOfPosts() throws Exception {
        JSONObject amy = account("13800001912", "secret1", "amy");
        long a = amy.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            long rex = c.newEntity(a, 1, 1, "Rex", null).eid;
            c.pick(a, rex, 2, true);
            for (int i = 1; i <= 25; i++) {
                c.post(a, rex, "post " + i);
            }
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        AdapterView<?> card = (AdapterView<?>) app.find("horizontal_list_view");
        assertEquals(20, card.getAdapter().getCount()); // the next page waits until its last posts come near
        for (int i = 0; i < 30 && card.getAdapter().getCount() == 20; i++) {
            app.swipe(card, true);
        }
        assertEquals(25, card.getAdapter().getCount());
    }

    /**
     * The first screen of a start asks for the tree and background device adaptions (25001, 25003)
     * and keeps the sizes that fit this screen (360x640 dp: large).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void deviceAdaptionsFittingTheScreenAreKept() throws Exception {
        AppDriver app = loggedIn(account("13800001913", "secret1", "amy"));
        app.advance(3000);
        assertEquals("305x365", TreeMatchProvider.getInstance(app.app).getMatchWh());
        assertEquals("360x640", TreeBackgroundProvider.getInstance(app.app).getMatchWh());
    }

    /**
     * The entity list (11002) refused at the first start (the server had lost the session for a
     * while) leaves nothing in its place: the next start asks again and shows my entities.
     */
    @Test
    public void aRefusedEntityListIsAskedForAgainAtTheNextStart() throws Exception {
        JSONObject amy = account("13800001914", "secret1", "amy");
        long a = amy.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            c.pick(a, c.newEntity(a, 1, 1, "Rex", null).eid, 2, true);
        }
        signIn(amy);
        String sid = SessionManager.getInstance().getSession().sessionId;
        server.store.sessions.remove(sid); // lost on the server for a while
        AppDriver app = AppDriver.launch();
        app.advance(3000);
        server.store.sessions.put(sid, a); // the server has it again

        app = restart();
        app.advance(3000);
        assertTrue(app.screen(), app.screen().contains("\"Rex\""));
    }

    private static int bubble(AppDriver app) {
        View v = app.find("tv_entity_bubble");
        return v == null ? View.GONE : v.getVisibility();
    }
}
