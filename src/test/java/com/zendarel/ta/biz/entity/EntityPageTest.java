package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Job 43: an entity's page, its timeline, the date jump and the label filter. */
public class EntityPageTest extends FreshProcessTest {

    private static final long DAY = 86400000L;

    @Test
    public void timelinePagesJumpsToTheEarliestDayAndFiltersByLabel() throws Exception {
        JSONObject amy = account("13800004301", "pw4301", "amy");
        long uid = amy.getLong("uid");
        Content c = Content.of(server.store);
        Content.Ent tom = EntitySteps.myEntity(server, uid, "Tom");
        long start = System.currentTimeMillis() - 30 * DAY;
        for (int i = 0; i < 25; i++) {
            c.post(uid, tom.eid, "post " + i).created = start + i * DAY;
        }
        Content.Label trip = new Content.Label();
        trip.id = c.id();
        trip.eid = tom.eid;
        trip.label = "trip";
        c.labels.put(trip.id, trip);
        c.segments.values().stream().filter(s -> s.texts.get(0).matches("post (7|12)"))
                .forEach(s -> s.labelIds.add(trip.id));

        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        List<String> shown = app.column("list_view", "tv_content");
        assertEquals(app.screen(), 20, shown.size()); // newest first, one page
        assertEquals("post 24", shown.get(0));
        EntitySteps.scrollToEnd(app, "list_view");
        assertEquals(25, app.column("list_view", "tv_content").size());
        assertEquals("post 0", app.column("list_view", "tv_content").get(24));

        app.click("btn_time"); // the calendar, between the first and the last post's day
        app.click("ll_earliest");
        app.clickText(app.string("label_confirm"));
        assertEquals(app.screen(), Arrays.asList("post 0"), app.column("list_view", "tv_content"));

        app.click("btn_time");
        app.click("ll_latest");
        app.clickText(app.string("label_confirm"));
        assertEquals(20, app.column("list_view", "tv_content").size());

        app.click("btn_label");
        app.clickText("trip");
        assertEquals(app.screen(), Arrays.asList("post 7", "post 12"), app.column("list_view", "tv_content"));
        app.clickText("trip"); // off again: the newest
        assertEquals(app.screen(), "post 24", app.column("list_view", "tv_content").get(0));
    }

    @Test
    public void anOwnerChangesAvatarAndBackgroundThenOpensTheDetails() throws Exception {
        JSONObject amy = account("13800004302", "pw4302", "amy");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);

        app.answer(Intent.ACTION_PICK, EntitySteps.photo(app, "tom.jpg"));
        app.click("img_eavatar"); // gallery, then the cropper
        app.clickText("从相册中取");
        app.click("btn_save");
        assertTrue(app.screen(), String.valueOf(tom.avatar).startsWith("http"));
        app.answer(Intent.ACTION_PICK, EntitySteps.photo(app, "garden.jpg"));
        app.click("img_background");
        app.clickText(app.string("entity_page_change_background"));
        app.clickText("从相册中取");
        assertTrue(app.screen(), String.valueOf(tom.bg).startsWith("http"));

        app.click("btn_right"); // the details
        assertTrue(app.screen(), app.screen().contains("Tom的详情"));
    }

    @Test
    public void aVisitorAppliesToBeAnOwner() throws Exception {
        JSONObject amy = account("13800004303", "pw4303", "amy");
        JSONObject bob = account("13800004304", "pw4304", "bob");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        Content.of(server.store).pick(bob.getLong("uid"), tom.eid, 4, true); // bob keeps it on his home
        AppDriver app = loggedIn(bob);
        openCurrentCard(app);
        assertNotNull(app.find("btn_apply"));
        app.click("btn_apply");
        app.type("edit_msg", "I feed him");
        app.click("btn_right");
        assertEquals(app.screen(), "I feed him", tom.applicants.get(bob.getLong("uid")));
    }
}
