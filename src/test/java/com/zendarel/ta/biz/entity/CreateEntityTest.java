package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 46: create an entity from the home screen: type, name, avatar, visibility, then the invitation. */
public class CreateEntityTest extends FreshProcessTest {

    @Test
    public void aFamilyEntityWithAPhotoForEveryoneThenTheInvitation() throws Exception {
        JSONObject amy = account("13800004601", "pw4601", "amy");
        long uid = amy.getLong("uid");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("ll_entity"); // the side list of my entities
        app.click("img_add_entity");
        app.clickText(app.string("label_guide_entity_home")); // the type
        app.type("et_ename", "Our home");
        app.answer(Intent.ACTION_PICK, EntitySteps.photo(app, "home.jpg"));
        app.click("img_eavatar");
        app.clickText("从相册中取");
        app.click("btn_save"); // the cropper
        app.click("ll_all");
        app.click("btn_right");

        Content.Ent home = null;
        for (Content.Ent e : Content.of(server.store).entities.values()) {
            home = e.creator == uid ? e : home;
        }
        assertEquals(app.screen(), "Our home", home.name);
        assertEquals(10, home.etype);
        assertEquals(1, home.subEtype);
        assertEquals(3, home.visibleType);
        assertTrue(String.valueOf(home.avatar).startsWith("http"));
        assertTrue(Content.of(server.store).tree(uid).containsKey(home.eid));

        app.clickText(app.string("btn_invite_now"));
        assertTrue(app.screen(), app.screen().contains(app.string("title_add_owner")));
        assertTrue(app.screen(), app.screen().contains("\"Our home\""));
    }
}
