package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 45: an entity's settings, from its page's details. */
public class EntitySettingTest extends FreshProcessTest {

    private AppDriver openSettings(JSONObject user) throws Exception {
        AppDriver app = loggedIn(user);
        openCurrentCard(app);
        app.click("btn_right");
        app.click("rl_setting");
        return app;
    }

    @Test
    public void theCreatorChangesEverySetting() throws Exception {
        JSONObject amy = account("13800004501", "pw4501", "amy");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        AppDriver app = openSettings(amy);

        app.click("rl_ename");
        app.type("et_field", "Tommy");
        app.click("btn_save");
        app.click("rl_entity_mood");
        app.type("et_field", "a grey cat");
        app.click("btn_save");
        assertTrue(app.screen(), app.screen().contains("\"Tommy\"") && app.screen().contains("\"a grey cat\""));
        assertEquals("Tommy", tom.name);
        assertEquals("a grey cat", tom.mood);

        app.answer(Intent.ACTION_PICK, EntitySteps.photo(app, "tommy.jpg"));
        app.click("rl_avatar");
        app.clickText("从相册中取");
        app.click("btn_save"); // the cropper
        app.answer(Intent.ACTION_PICK, EntitySteps.photo(app, "sofa.jpg"));
        app.click("rl_background");
        app.clickText("从相册中取");
        assertTrue(app.screen(), String.valueOf(tom.avatar).startsWith("http") && String.valueOf(tom.bg).startsWith("http"));

        app.click("cb_location");
        assertTrue(app.screen(), tom.locSwitch);
        app.click("cb_open"); // one way: asked first
        app.clickText("确定");
        assertTrue(app.screen(), tom.open);
    }

    @Test
    public void theCreatorRemovesTheEntity() throws Exception {
        JSONObject amy = account("13800004502", "pw4502", "amy");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        AppDriver app = openSettings(amy);
        app.click("rl_remove");
        app.clickText(app.string("label_confirm"));
        assertFalse(app.screen(), Content.of(server.store).entities.containsKey(tom.eid));
        assertFalse(app.screen(), app.screen().contains("Tom的设置"));
    }
}
