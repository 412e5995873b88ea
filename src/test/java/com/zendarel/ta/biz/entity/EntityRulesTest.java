package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the entity screens check. */
public class EntityRulesTest extends FreshProcessTest {

    @Test
    public void anEntityNeedsANameAndANewPlaceALocation() throws Exception {
        JSONObject amy = account("13800005901", "pw5901", "amy");
        EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("ll_entity");
        app.click("img_add_entity");
        app.clickText(app.string("label_guide_entity_home"));
        app.type("et_ename", "  ");
        app.click("btn_right");
        assertEquals(app.string("tips_empty_ename"), app.toast());
        app.back();
        app.back();

        app.click("img_write"); // a post for Tom, at a new place: the phone has no location fix
        app.click("tv_location");
        app.click("tv_create");
        app.click("btn_create");
        assertEquals(app.string("input_ename_tips"), app.toast());
        app.type("et_ename", "Cat cafe");
        app.click("btn_create");
        assertEquals(app.string("set_location_tips"), app.toast());
        assertEquals(1, Content.of(server.store).entities.values().stream().filter(e -> e.creator == amy.optLong("uid")).count());
    }

    @Test
    public void aVisitorMayApplyButNotSeeTheRangeOrTheSettings() throws Exception {
        JSONObject amy = account("13800005902", "pw5902", "amy");
        JSONObject bob = account("13800005903", "pw5903", "bob");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        Content.of(server.store).pick(bob.getLong("uid"), tom.eid, 4, true);
        AppDriver app = loggedIn(bob);
        openCurrentCard(app);
        assertTrue(app.screen(), app.screen().contains("@btn_apply"));
        assertFalse(app.screen(), app.screen().contains("@tv_visible_users"));
        app.click("btn_right");
        assertTrue(app.screen(), app.screen().contains("Tom的详情"));
        assertFalse(app.screen(), app.screen().contains("@rl_setting"));
    }

    @Test
    public void anOpenEntityCannotBeClosedAgain() throws Exception {
        JSONObject amy = account("13800005904", "pw5904", "amy");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        tom.open = true;
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("btn_right");
        app.click("rl_setting");
        EntitySteps.tap(app, "cb_open");
        assertTrue(((CheckBox) app.find("cb_open")).isChecked());
        assertNull(app.toast());
        assertTrue(tom.open);
    }

    @Test
    public void anEntityNoLongerVisibleSaysSoAndCloses() throws Exception {
        JSONObject amy = account("13800005905", "pw5905", "amy");
        JSONObject bob = account("13800005906", "pw5906", "bob");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        Content.of(server.store).pick(bob.getLong("uid"), tom.eid, 4, true);
        AppDriver app = loggedIn(bob);
        app.click("tv_i_know");
        tom.visibleType = 1; // amy made it private meanwhile
        app.click("img_entity_avatar");
        assertTrue(app.screen(), app.screen().contains("50000007"));
        app.click("btn_right"); // ok
        assertEquals(app.screen(), MainActivity.class, app.current().getClass());
    }
}
