package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.activity.BrowserActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Job 56: my saved websites, from an entity's card on the home screen: open one in the browser, add, delete. */
public class WebsitesTest extends FreshProcessTest {

    @Test
    public void openAddAndDeleteSavedWebsites() throws Exception {
        JSONObject amy = account("13800005601", "pw5601", "amy");
        Content.Ent tom = EntitySteps.myEntity(server, amy.getLong("uid"), "Tom");
        Content.Site vet = new Content.Site();
        vet.id = Content.of(server.store).id();
        vet.uid = amy.getLong("uid");
        vet.name = "Vet";
        vet.url = "http://vet.com/";
        Content.of(server.store).sites.put(vet.id, vet);
        String page = "http://catfood.com/";

        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_collect");
        app.clickText("Vet");
        assertEquals(app.screen(), BrowserActivity.class, app.current().getClass());
        assertEquals("http://vet.com/", app.current().getIntent().getStringExtra("browser_url"));
        assertEquals(tom.eid, ((com.zendarel.ta.net.model.item.entity.EntitySimpleProfile) app.current().getIntent()
                .getParcelableExtra("entity_simple_profile")).eid); // kept for clipping to Tom
        app.advance(2500); // reads a little (the browser reloads the page 2 s after opening it)
        app.back();

        app.clickItem("gv_websites", ((GridView) app.find("gv_websites")).getCount() - 2); // add
        app.type("et_link", page);
        app.click("btn_right");
        app.type("et_weblink", "Cat food"); // its title (the page can't be fetched here)
        app.click("btn_right");
        assertTrue(app.screen(), Content.of(server.store).sites.values().stream()
                .anyMatch(s -> s.uid == vet.uid && "Cat food".equals(s.name) && page.equals(s.url)));
        assertTrue(app.screen(), app.screen().contains("\"Cat food\""));

        app.clickItem("gv_websites", ((GridView) app.find("gv_websites")).getCount() - 1); // edit
        app.clickText("Vet");
        app.click("btn_right"); // delete it
        assertFalse(app.screen(), Content.of(server.store).sites.containsKey(vet.id));
    }
}
