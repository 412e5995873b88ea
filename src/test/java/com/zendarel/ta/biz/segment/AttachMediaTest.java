package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Job 73: attaching music, a book and a movie: recommended, found by search, or made on the spot. */
public class AttachMediaTest extends FreshProcessTest {

    @Test
    public void attachRecommendedMusicAFoundBookAndANewMovie() throws Exception {
        JSONObject amy = account("13800007301", "pw7301", "amy");
        JSONObject bob = account("13800007302", "pw7302", "bob");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        synchronized (c) {
            c.newEntity(bob.getLong("uid"), 7, 0, "Moon River 7301", null).open = true; // music
            c.newEntity(bob.getLong("uid"), 6, 0, "Dune 7301", null).open = true; // a book
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.type("et_content", "our evening");

        app.click("btn_media"); // music first, recommended
        app.clickText("Moon River 7301");
        app.click("btn_media");
        app.click("rb_book");
        app.type("filter_edit", "Dune 7301");
        app.clickText("Dune 7301");
        app.click("btn_media");
        app.click("rb_movie");
        app.type("filter_edit", "Up 7301"); // not there yet: made here
        app.click("tv_create");
        app.click("btn_create");
        app.clickText(app.string("label_confirm")); // "made"
        String screen = app.screen(); // the three cards under the text
        for (String name : new String[] {"Moon River 7301", "Dune 7301", "Up 7301"}) {
            org.junit.Assert.assertTrue(screen, screen.contains(name));
        }
        app.click("header_nav", "btn_right");

        Content.Seg s = SegmentSteps.segments(server, rex.eid).get(0);
        List<String> names = new ArrayList<String>();
        synchronized (c) {
            for (long eid : s.refEids) {
                names.add(c.entities.get(eid).name + "/" + c.entities.get(eid).etype);
            }
        }
        java.util.Collections.sort(names);
        assertEquals(Arrays.asList("Dune 7301/6", "Moon River 7301/7", "Up 7301/8"), names);
    }
}
