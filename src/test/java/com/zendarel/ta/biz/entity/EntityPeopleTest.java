package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 51 and 52: who may see an entity, and who follows it, from its page. */
public class EntityPeopleTest extends FreshProcessTest {

    @Test
    public void theOwnerSeesWhoMaySeeTheEntity() throws Exception {
        JSONObject amy = account("13800005101", "pw5101", "amy");
        JSONObject bob = account("13800005102", "pw5102", "bob");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        tom.visibleType = 2;
        tom.visUids.add(bob.getLong("uid"));
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_visible_users");
        assertTrue(app.screen(), app.screen().contains("谁可以看"));
        assertEquals("[amy, bob]", app.column("grid_view", "tv_name").toString());
    }

    @Test
    public void theFollowersOfAnEntity() throws Exception {
        JSONObject amy = account("13800005201", "pw5201", "amy");
        JSONObject bob = account("13800005202", "pw5202", "bob");
        JSONObject carl = account("13800005203", "pw5203", "carl");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        tom.followers.add(bob.getLong("uid"));
        tom.followers.add(carl.getLong("uid"));
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        assertTrue(app.screen(), app.screen().contains("关注者 2"));
        app.click("tv_followers");
        assertTrue(app.screen(), app.screen().contains("\"bob\"") && app.screen().contains("\"carl\""));
    }
}
