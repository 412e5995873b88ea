package com.zendarel.ta.biz.entity.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** The home tab (IndexFragment): entity cards, the side list, the guide for new users. */
public class HomeTest extends FreshProcessTest {

    @Test
    public void myEntitiesShowAsCardsWithTheirNewestPostsAndTheSideListMarksUpdates() throws Exception {
        JSONObject amy = account("13800002201", "secret1", "amy");
        JSONObject bob = account("13800002202", "secret1", "bob");
        long a = amy.getLong("uid"), b = bob.getLong("uid");
        Content c = Content.of(server.store);
        long gardenEid;
        synchronized (c) {
            Content.Ent rex = c.newEntity(a, 1, 1, "Rex", null);
            Content.Ent garden = c.newEntity(a, 2, 1, "Garden", null);
            gardenEid = garden.eid;
            garden.owners.add(b);
            c.pick(a, rex.eid, 2, true);
            c.pick(a, garden.eid, 2, true);
            c.pick(b, garden.eid, 2, true);
            c.post(a, rex.eid, "Rex learned to sit");
            c.post(b, garden.eid, "Tomatoes are red"); // news for amy
        }
        AppDriver app = loggedIn(amy);
        app.advance(1000); // the card's posts fade in
        String home = app.screen();
        assertTrue(home, home.contains("\"Rex\"") && home.contains("\"Garden\"") && home.contains("Rex learned to sit"));
        assertEquals(View.VISIBLE, app.find("tv_entity_bubble").getVisibility()); // there is news
        app.click("tv_i_know"); // the first-use guide

        app.click("ll_entity"); // the side list: the entity with news is marked
        assertFalse(updateMarked(app, "Rex"));
        assertTrue(app.screen(), updateMarked(app, "Garden"));

        app.clickItem("list_view", ((ListView) app.find("list_view")).getHeaderViewsCount() + 1); // to Garden
        app.advance(1000);
        assertTrue(app.screen(), app.screen().contains("Tomatoes are red"));
        assertFalse(updateMarked(app, "Garden")); // seen now, on the server too
        assertEquals(View.GONE, app.find("tv_entity_bubble").getVisibility());
        synchronized (c) {
            assertFalse(c.updated.get(a).contains(gardenEid));
        }
    }

    @Test
    public void aNewUserSeesTheGuideOnceAndGuideEntitiesThatOfferToCreateTheirOwn() throws Exception {
        AppDriver app = loggedIn(account("13800002203", "secret1", "amy"));
        assertTrue(app.screen(), app.screen().contains("tv_i_know"));
        app.click("tv_i_know");
        assertFalse(app.screen().contains("tv_i_know"));
        assertTrue(app.screen(), app.screen().contains("\"amy自己\""));
        app.click("img_write"); // on a guide entity: create one of your own?
        assertTrue(app.screen(), app.screen().contains("还没有这个主题，要创建一个吗？"));
        app.back();

        app.back(); // leave the app and come back
        AppDriver again = AppDriver.launch();
        assertTrue(again.screen(), again.screen().contains("\"amy自己\""));
        assertFalse(again.screen().contains("tv_i_know"));
    }

    /** A post moved into the shown card's entity from one whose card was never opened (found by search) shows on that card. */
    @Test
    public void aPostMovedInFromAnEntityFoundBySearchShowsOnTheCard() throws Exception {
        JSONObject amy = account("13800002204", "secret1", "amy");
        long a = amy.getLong("uid");
        Content c = Content.of(server.store);
        synchronized (c) {
            Content.Ent tom = c.newEntity(a, 1, 1, "Tom", null);
            Content.Ent max = c.newEntity(a, 1, 1, "Max", null);
            c.pick(a, tom.eid, 2, true);
            c.pick(a, max.eid, 2, true);
            c.post(a, max.eid, "slippers chewed");
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_search");
        app.type("filter_edit", "Max");
        app.clickText("Max"); // its page
        app.clickText("slippers chewed");
        app.click("tv_move");
        app.clickText("Tom");
        app.back();
        app.back();
        app.advance(1000);
        assertTrue(app.screen(), app.screen().contains("slippers chewed"));
    }

    /** Whether the side list's row for this entity shows the update mark. */
    private static boolean updateMarked(AppDriver app, String name) {
        ViewGroup list = (ViewGroup) app.find("list_view");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View nameView = row.findViewById(app.app.getResources().getIdentifier("tv_name", "id", app.app.getPackageName()));
            if (nameView instanceof TextView && name.contentEquals(((TextView) nameView).getText())) {
                View mark = row.findViewById(app.app.getResources().getIdentifier("img_update", "id", app.app.getPackageName()));
                return mark.getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no row for " + name);
    }
}
