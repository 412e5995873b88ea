package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 53: the entities I follow, from the discover tab's followed feed; unfollow one. */
public class FollowedEntitiesTest extends FreshProcessTest {

    @Test
    public void listTheFollowedEntitiesAndUnfollowOne() throws Exception {
        JSONObject amy = account("13800005301", "pw5301", "amy");
        JSONObject bob = account("13800005302", "pw5302", "bob");
        Content.Ent tom = Content.of(server.store).newEntity(bob.getLong("uid"), 10, 11, "Tom", null);
        Content.Ent max = Content.of(server.store).newEntity(bob.getLong("uid"), 10, 11, "Max", null);
        tom.followers.add(amy.getLong("uid"));
        max.followers.add(amy.getLong("uid"));
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("tab_discover");
        app.click("rl_discover_followed_dynamic");
        app.click("btn_right");
        assertEquals(app.screen(), "[Tom, Max]", app.column("list_view", "tv_ename").toString());

        assertTrue(app.screen(), app.clickInRow("list_view", 0, "tv_follow"));
        app.click("btn_right"); // confirm
        assertFalse(tom.followers.contains(amy.getLong("uid")));
        assertEquals(app.screen(), "[Max]", app.column("list_view", "tv_ename").toString());
    }

    @Test
    public void theSearchBoxOpensTheEntitySearch() throws Exception {
        JSONObject amy = account("13800005303", "pw5303", "amy");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("tab_discover");
        app.click("rl_discover_followed_dynamic");
        app.click("btn_right");
        app.click("filter_edit");
        assertEquals(app.screen(), app.string("hint_search_entity_default"), ((TextView) app.find("filter_edit")).getHint().toString());
    }
}
