package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import apiserver.Content;
import apiserver.UserArea;

import cn.sharesdk.framework.Platform;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 49: an entity's owners, from its page: list, invite, remove, abandon, apply. */
public class EntityOwnersTest extends FreshProcessTest {

    @Test
    public void theCreatorInvitesAFriendAndRemovesAnOwner() throws Exception {
        JSONObject amy = account("13800004901", "pw4901", "amy");
        JSONObject bob = account("13800004902", "pw4902", "bob");
        JSONObject carl = account("13800004903", "pw4903", "carl");
        server.store.area(UserArea.Records.class).befriend(amy.getLong("uid"), bob.getLong("uid"));
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        tom.owners.add(carl.getLong("uid"));
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_owners");
        GridView grid = (GridView) app.find("grid_view");
        assertEquals(app.column("grid_view", "tv_name").subList(0, 2).toString(), "[amy, carl]");

        app.click("btn_invite_from_wechat"); // a code to send over WeChat
        assertTrue(Platform.lastShared.extInfo, Platform.lastShared.extInfo.endsWith("code=" + tom.inviteCode));

        app.clickItem("grid_view", grid.getCount() - 2); // the "add" cell: pick friends
        app.clickText("bob");
        app.click("btn_confirm");
        assertTrue(app.screen(), tom.invited.containsKey(bob.getLong("uid")));

        app.clickItem("grid_view", ((GridView) app.find("grid_view")).getCount() - 1); // edit mode
        app.clickItem("grid_view", 1); // carl
        assertFalse(app.screen(), tom.owners.contains(carl.getLong("uid")));
        assertFalse(app.screen(), app.screen().contains("\"carl\""));
    }

    @Test
    public void aCoOwnerAbandonsTheEntity() throws Exception {
        JSONObject amy = account("13800004904", "pw4904", "amy");
        JSONObject carl = account("13800004905", "pw4905", "carl");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        tom.owners.add(carl.getLong("uid"));
        Content.of(server.store).pick(carl.getLong("uid"), tom.eid, 4, true);
        AppDriver app = loggedIn(carl);
        openCurrentCard(app);
        app.click("tv_owners");
        app.click("btn_abandon");
        app.click("btn_right"); // confirm
        assertFalse(app.screen(), tom.owners.contains(carl.getLong("uid")));
        assertEquals("你已取消维护Ta", app.toast());
    }

    @Test
    public void aVisitorAppliesFromTheOwnerList() throws Exception {
        JSONObject amy = account("13800004906", "pw4906", "amy");
        JSONObject dan = account("13800004907", "pw4907", "dan");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        Content.of(server.store).pick(dan.getLong("uid"), tom.eid, 4, true);
        AppDriver app = loggedIn(dan);
        openCurrentCard(app);
        app.click("tv_owners");
        app.click("btn_apply");
        app.typeInDialog("I walk him");
        app.clickText(app.string("label_confirm"));
        assertEquals(app.screen(), "I walk him", tom.applicants.get(dan.getLong("uid")));
    }
}
