package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Job 55: pick a place on the map (where the phone is) and make it an entity's location. */
public class LocationPickTest extends FreshProcessTest {

    private static final String[][] HERE = {{"lat", "31.2304"}, {"lng", "121.4737"}};

    @After
    public void leaveNowhere() {
        for (String[] p : HERE) {
            System.clearProperty("amap.location." + p[0]);
        }
    }

    @Test
    public void theSettingsTakeTheLocationPickedOnTheMap() throws Exception {
        for (String[] p : HERE) {
            System.setProperty("amap.location." + p[0], p[1]);
        }
        JSONObject amy = account("13800005501", "pw5501", "amy");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("btn_right");
        app.click("rl_setting");
        app.click("rl_entity_location");
        app.click("btn_location"); // where I am
        app.click("btn_confirm");
        app.click("btn_right"); // yes, update it
        assertEquals(app.screen(), 31.2304, tom.loc.optDouble("latitude"), 1e-6);
        assertEquals(121.4737, tom.loc.optDouble("longitude"), 1e-6);
        String address = tom.loc.optString("address"); // as the map's geocoder names the point
        assertTrue(app.screen(), address.length() > 0 && app.screen().contains("\"" + address + "\"")); // back in the settings
        assertTrue(tom.locSwitch); // and shown
    }
}
