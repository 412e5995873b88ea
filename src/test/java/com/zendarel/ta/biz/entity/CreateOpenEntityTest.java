package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Job 47: while writing a post, create an open place entity where I am and take it as the post's place. */
public class CreateOpenEntityTest extends FreshProcessTest {

    @After
    public void leaveNowhere() {
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lng");
        System.clearProperty("amap.location.address");
    }

    @Test
    public void aPlaceWhereIAmBecomesThePostsPlace() throws Exception {
        System.setProperty("amap.location.lat", "31.2304");
        System.setProperty("amap.location.lng", "121.4737");
        System.setProperty("amap.location.address", "人民广场");
        JSONObject amy = account("13800004701", "pw4701", "amy");
        EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write"); // a post for Tom
        app.click("tv_location");
        app.click("tv_create"); // a new place
        app.type("et_ename", "Cat cafe");
        app.click("btn_create");
        app.clickText(app.string("label_confirm"));

        Content.Ent cafe = Content.of(server.store).entities.values().stream()
                .filter(e -> "Cat cafe".equals(e.name)).findFirst().get();
        assertEquals(4, cafe.etype);
        assertTrue(cafe.open);
        assertEquals(31.2304, cafe.loc.optDouble("latitude"), 1e-6);
        assertEquals(121.4737, cafe.loc.optDouble("longitude"), 1e-6);
        assertTrue(app.screen(), app.screen().contains("\"Cat cafe\"")); // the post's place
    }
}
