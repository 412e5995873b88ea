package com.zendarel.ta.biz.hidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.amap.api.maps2d.MapView;
import com.zendarel.ta.AppDriver;
import com.zendarel.ta.biz.activity.FullScreenActivity;
import com.zendarel.ta.net.model.item.entity.hidden.HiddenProfile;

import apiserver.Content;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Jobs 76-79: hide a post on an entity with a photo; find it by scanning, on the map, in a list. */
public class HiddenItemsTest extends HiddenTest {

    @Test
    public void scanningAPlaceFindsWhatIsHiddenThereMarksItFoundAndOpensIt() throws Exception {
        JSONObject amy = account("13800000101", "pw0101", "amy"), bob = account("13800000102", "pw0102", "bob");
        Content.Ent park = entity(amy, "Park", 2);
        Content.Seg bench;
        synchronized (content) {
            bench = content.hide(amy.getLong("uid"), park.eid, "under the bench", SceneCamera.scene(107), place(50), 3, null);
        }
        AppDriver app = loggedIn(bob);
        openScan(app);
        shoot(app, SceneCamera.scene(107));
        assertEquals(app.screen(), "amy | Park | 刚刚 | under the bench", app.rows("lv_scan_entities").get(0));

        app.clickText("under the bench");
        assertTrue(app.screen(), app.screen().contains("片段详情") && app.screen().contains("under the bench"));
        app.back();
        app.click("btn_close"); // closes the results: what was listed counts as found
        synchronized (content) {
            assertTrue(bench.founders.containsKey(bob.getLong("uid")));
        }
        assertEquals("[6]", messageTypes(amy).toString()); // amy hears it was found
    }

    @Test
    public void hidingAPostOnAnEntityWithAPhotoOfThePlace() throws Exception {
        JSONObject amy = account("13800000103", "pw0103", "amy");
        entity(amy, "Home", 1);
        Content.Ent park = entity(amy, "Park", 2);
        AppDriver app = loggedIn(amy);
        openScan(app);
        app.click("rb_hidden");
        app.clickText("Park");
        shoot(app, SceneCamera.scene(105));
        app.type("et_content", "under the bench");
        app.click("btn_camera"); // a photo to go with it, from the camera app
        android.net.Uri shot = app.outsideIntent().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(java.nio.file.Paths.get(shot.getPath()), SceneCamera.scene(106));
        app.answerOutside(android.app.Activity.RESULT_OK, null);
        app.click("btn_visible");
        app.clickText("路人"); // passers-by may find it
        app.click("btn_confirm");
        app.click("btn_right");
        app.typeInDialog("look around");
        app.clickText("留言并藏");

        assertEquals("已藏", app.toast());
        assertEquals(1, segmentsOf(park).size());
        synchronized (content) {
            Content.Seg s = segmentsOf(park).get(0);
            assertEquals(3, s.stype);
            assertEquals("[under the bench]", s.texts.toString());
            assertEquals(1, s.images.size());
            assertEquals(3, s.vtype);
            assertEquals("look around", s.message);
            assertTrue(s.discoverImage.length > 0);
            assertEquals(lat, s.loc.getDouble("latitude"), 1e-6);
        }
    }

    @Test
    public void aPostHiddenByOneUserIsFoundByAnotherByScanAndOnTheMap() throws Exception {
        JSONObject amy = account("13800000104", "pw0104", "amy"), bob = account("13800000105", "pw0105", "bob");
        entity(amy, "Park", 2);
        AppDriver app = loggedIn(amy);
        openScan(app);
        app.click("rb_hidden");
        shoot(app, SceneCamera.scene(109));
        app.type("et_content", "a note in the tree");
        app.click("btn_visible");
        app.clickText("路人");
        app.click("btn_confirm");
        app.click("btn_right");
        app.clickText("直接藏");

        app = loggedIn(bob);
        openScan(app);
        shoot(app, SceneCamera.scene(109));
        assertTrue(app.screen(), app.rows("lv_scan_entities").get(0).endsWith("a note in the tree"));
        app.click("btn_close");
        app.click("btn_right");
        List<String> onMap = new ArrayList<String>();
        for (HiddenProfile h : markers(app)) {
            onMap.add(h.entity.name + " by " + h.creator.name + (h.hasDiscovered ? ", found" : ""));
        }
        assertEquals("[Park by amy, found]", onMap.toString());
    }

    @Test
    public void theMapShowsWhatIsHiddenNearby() throws Exception {
        JSONObject amy = account("13800000106", "pw0106", "amy"), bob = account("13800000107", "pw0107", "bob");
        Content.Ent park = entity(amy, "Park", 2);
        synchronized (content) {
            content.hide(amy.getLong("uid"), park.eid, "near", SceneCamera.scene(1), place(300), 3, "by the gate");
            content.hide(amy.getLong("uid"), park.eid, "far", SceneCamera.scene(2), place(40000), 3, "over the hills");
            content.hide(amy.getLong("uid"), park.eid, "mine", SceneCamera.scene(3), place(100), 1, "only for me");
            content.hide(amy.getLong("uid"), park.eid, "gps", SceneCamera.scene(4), place(300).put("coordinate_type", 1), 3, "by the pond");
        }
        AppDriver app = loggedIn(bob);
        openScan(app);
        app.click("btn_right");
        assertEquals("附近的藏", ((android.widget.TextView) app.find("tv_title")).getText().toString());
        List<String> onMap = new ArrayList<String>();
        for (HiddenProfile h : markers(app)) {
            onMap.add(h.message);
        }
        assertEquals("[by the gate, by the pond]", onMap.toString());
        // A GPS (type 1) place is moved onto the map's GCJ-02 datum, which lies some 500 m east here.
        double east = marker(app, "by the pond").getPosition().longitude - marker(app, "by the gate").getPosition().longitude;
        assertTrue(String.valueOf(east), east > 0.002 && east < 0.01);
    }

    @Test
    public void aCircledAreaOfTheMapListsWhatIsHiddenThereAndLeadsToItsScan() throws Exception {
        JSONObject amy = account("13800000108", "pw0108", "amy"), bob = account("13800000109", "pw0109", "bob");
        Content.Ent park = entity(amy, "Park", 2);
        synchronized (content) {
            content.hide(amy.getLong("uid"), park.eid, "near", SceneCamera.scene(1), place(30), 3, "by the gate");
            content.hide(amy.getLong("uid"), park.eid, "farther", SceneCamera.scene(2), place(3000), 3, "by the lake");
        }
        AppDriver app = loggedIn(bob);
        openScan(app);
        app.click("btn_right");
        app.click("btn_right"); // 圈选: circle an area
        circle(app, "mask_view", 60);
        app.advance(500);
        assertEquals(app.screen(), "[下拉刷新, Park | by the gate | amy]", app.rows("list_view").subList(0, 2).toString());

        app.click("img_scan");
        assertEquals(FullScreenActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("怎么扫") && app.find("img_tips").isShown());
    }

    @Test
    public void aCircledAreaWithNothingInItSaysSoAndGoesBackToTheMap() throws Exception {
        AppDriver app = loggedIn(account("13800000110", "pw0110", "bob"));
        openScan(app);
        app.click("btn_right");
        app.click("btn_right");
        circle(app, "mask_view", 60);
        app.advance(500);
        assertEquals("附近范围内没发现任何藏", app.toast());
        app.advance(1500);
        app.advance(2500);
        assertTrue(app.screen(), app.find("map").isShown());
    }

    @Test
    public void aMarkerTappedAgainAfterATapOnTheEmptyMapShowsItsItemAgain() throws Exception {
        JSONObject amy = account("13800000111", "pw0111", "amy"), bob = account("13800000112", "pw0112", "bob");
        Content.Ent park = entity(amy, "Park", 2);
        synchronized (content) {
            content.hide(amy.getLong("uid"), park.eid, "near", SceneCamera.scene(1), place(0), 3, "by the gate");
        }
        AppDriver app = loggedIn(bob);
        openScan(app);
        app.click("btn_right");
        MapView map = (MapView) app.find("map");
        Point gate = map.getMap().getProjection().toScreenLocation(marker(app, "by the gate").getPosition());
        tapMap(app, gate);
        tapMap(app, new Point(5, 5)); // the empty map
        tapMap(app, gate);
        assertTrue(app.screen(), marker(app, "by the gate").isInfoWindowShown());
    }
}
