package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Job 75: the place of a new post: one nearby, one found by name, or one made here. */
public class PlacePickTest extends FreshProcessTest {

    @After
    public void noFix() {
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lng");
    }

    @Test
    public void pickANearbyPlaceThenAFoundOneThenMakeANewOne() throws Exception {
        System.setProperty("amap.location.lat", "31.2300");
        System.setProperty("amap.location.lng", "121.4700");
        JSONObject amy = account("13800007501", "pw7501", "amy");
        JSONObject bob = account("13800007502", "pw7502", "bob");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        synchronized (c) {
            c.newEntity(bob.getLong("uid"), 4, 1, "Corner Cafe 7501", Content.put(new JSONObject(), "coordinate_type", 1,
                    "latitude", 31.2301, "longitude", 121.4701, "city", "Shanghai")).open = true;
            c.newEntity(bob.getLong("uid"), 4, 1, "Harbor Bar 7501", Content.put(new JSONObject(), "coordinate_type", 1,
                    "latitude", 22.30, "longitude", 114.17, "city", "Hong Kong")).open = true;
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.type("et_content", "coffee");

        app.click("tv_location"); // places around here
        app.clickText("Corner Cafe 7501");
        assertEquals("Corner Cafe 7501", text(app, "tv_location"));
        app.click("tv_location");
        app.type("filter_edit", "Harbor Bar");
        app.clickText("Harbor Bar 7501");
        assertEquals("Harbor Bar 7501", text(app, "tv_location"));
        app.click("tv_location");
        app.type("filter_edit", "Bakery 7501"); // not known yet: made here, where I am
        app.click("tv_create");
        app.click("btn_create");
        app.clickText(app.string("label_confirm"));
        assertEquals("Bakery 7501", text(app, "tv_location"));
        app.click("header_nav", "btn_right");

        Content.Seg s = SegmentSteps.segments(server, rex.eid).get(0);
        synchronized (c) {
            Content.Ent bakery = c.entities.get(s.placeEid);
            assertEquals("Bakery 7501", bakery.name);
            assertEquals(4, bakery.etype);
            assertEquals(31.23, bakery.loc.getDouble("latitude"), 0.001);
        }
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }
}
