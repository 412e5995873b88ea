package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.Content;
import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 44: an entity's details, recommended to friends. */
public class EntityProfileTest extends FreshProcessTest {

    @Test
    public void theDetailsRecommendTheEntityToAFriend() throws Exception {
        JSONObject amy = account("13800004401", "pw4401", "amy");
        JSONObject bob = account("13800004402", "pw4402", "bob");
        server.store.area(UserArea.Records.class).befriend(amy.getLong("uid"), bob.getLong("uid"));
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("btn_right");
        assertTrue(app.screen(), app.screen().contains("创建者:amy"));

        app.click("rl_recommend");
        app.clickText("bob");
        app.click("btn_confirm");
        assertEquals(app.screen(), app.string("tips_recommend_to_friend_success"), app.toast());
        Content.Msg sent = Content.of(server.store).messages.get(Content.of(server.store).messages.size() - 1);
        assertEquals(bob.getLong("uid"), sent.to);
        assertEquals(tom.eid, sent.eid);
    }
}
