package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 54: ask to merge an entity into another (found by search), move a post to another of my entities. */
public class MergeTest extends FreshProcessTest {

    @Test
    public void askToMergeIntoAnEntityFoundBySearch() throws Exception {
        JSONObject amy = account("13800005401", "pw5401", "amy");
        JSONObject bob = account("13800005402", "pw5402", "bob");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        Content.Ent tommy = Content.of(server.store).newEntity(bob.getLong("uid"), 10, 11, "Tommy the cat", null);
        tommy.open = true;
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("btn_right");
        app.click("rl_merge_entity");
        app.click("filter_edit"); // search all entities
        app.type("filter_edit", "Tommy");
        app.clickText("Tommy the cat");
        assertEquals(app.screen(), app.string("tips_merge_succeed"), app.toast());
        assertEquals(Long.valueOf(amy.getLong("uid")), tommy.mergeApplications.get(tom.eid));
        Content.Msg asked = Content.of(server.store).messages.get(Content.of(server.store).messages.size() - 1);
        assertEquals(bob.getLong("uid"), asked.to); // tommy's owner decides
    }

    @Test
    public void moveAPostToAnotherOfMyEntities() throws Exception {
        JSONObject amy = account("13800005403", "pw5403", "amy");
        Content c = Content.of(server.store);
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        Content.Ent max = EntitySteps.myEntity(server, amy.getLong("uid"), "Max");
        Content.Seg post = c.post(amy.getLong("uid"), tom.eid, "Max ate my slippers");
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.clickText("Max ate my slippers"); // the post
        app.click("tv_move");
        app.clickText("Max");
        assertEquals(app.screen(), max.eid, post.eid);
        assertTrue(app.screen(), app.screen().contains("\"Tom\"")); // back on Tom's page
        assertEquals(0, app.column("list_view", "tv_content").size());
    }
}
