package com.zendarel.ta.biz.account2;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.widget.TextView;

import apiserver.Content;
import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.hidden.HiddenTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Job 28: reporting a segment (type 2) or a hidden item (type 5); the server keeps the report. No
 * screen can report an entity (type 1): ShareDialog never carries one.
 */
public class ComplaintTest extends FreshProcessTest {

    @Test
    public void reportASegmentFromItsDetail() throws Exception {
        JSONObject amy = account("13800000041", "secret1", "amy");
        JSONObject bob = account("13800000042", "secret1", "bob");
        Content c = Content.of(server.store);
        Content.Seg s;
        synchronized (c) {
            Content.Ent home = c.newEntity(amy.getLong("uid"), 1, 1, "Home", null);
            c.pick(amy.getLong("uid"), home.eid, 2, true);
            s = c.post(bob.getLong("uid"), home.eid, "buy cheap watches here");
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know"); // the home screen's first-run guide
        app.click("img_entity_avatar"); // the entity page
        app.click("tv_comment"); // the post's detail
        app.click("btn_share");
        app.clickText("举报");
        app.click("header_nav", "btn_right"); // confirm without a reason
        assertEquals("请选择举报原因", app.toast());
        app.clickText("欺诈");
        app.click("header_nav", "btn_right");

        assertEquals("举报成功", app.toast());
        assertEquals("片段详情", ((TextView) app.find("tv_title")).getText().toString()); // back at the post
        JSONObject report = reportBy(amy);
        assertEquals("2", report.getString("content_type")); // a segment
        assertEquals(String.valueOf(s.sid), report.getString("sid"));
        assertEquals(String.valueOf(s.eid), report.getString("eid"));
        assertEquals("2", report.getString("report_type")); // 欺诈
    }

    @Test
    public void reportAHiddenItemFromTheNearbyList() throws Exception {
        JSONObject amy = account("13800000043", "secret1", "amy");
        JSONObject bob = account("13800000044", "secret1", "bob");
        System.setProperty("amap.location.lat", "10.5"); // where the device stands
        System.setProperty("amap.location.lng", "116.4");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Content c = Content.of(server.store);
        Content.Seg h;
        synchronized (c) {
            Content.Ent park = c.newEntity(bob.getLong("uid"), 2, 2, "Park", null);
            h = c.hide(bob.getLong("uid"), park.eid, "here", new byte[] {1, 2, 3},
                    Content.put(new JSONObject(), "coordinate_type", 2, "latitude", 10.50004, "longitude", 116.4), 3,
                    "free money under the bench");
        }
        try {
            AppDriver app = loggedIn(amy);
            app.click("tv_i_know");
            app.click("tab_scan");
            app.click("btn_jump"); // the scan screen's one-time guide
            app.click("btn_right"); // the map of what is hidden nearby
            app.click("btn_right"); // circle an area
            HiddenTest.circle(app, "mask_view", 60);
            app.advance(500);
            app.click("img_more");
            app.clickText("举报");
            app.clickText("其他");
            app.click("header_nav", "btn_right");
            assertEquals("举报成功", app.toast());
        } finally {
            System.clearProperty("amap.location.lat");
            System.clearProperty("amap.location.lng");
        }
        JSONObject report = reportBy(amy);
        assertEquals("5", report.getString("content_type")); // a hidden item
        assertEquals(String.valueOf(h.sid), report.getString("sid"));
        assertEquals(String.valueOf(h.eid), report.getString("eid"));
        assertEquals("5", report.getString("report_type")); // 其他
    }

    /** The one report the server keeps from this user. */
    private JSONObject reportBy(JSONObject user) throws Exception {
        UserArea.Records records = server.store.area(UserArea.Records.class);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        synchronized (records) {
            for (JSONObject r : records.reports) {
                if (r.getLong("uid") == user.getLong("uid")) {
                    mine.add(r);
                }
            }
        }
        assertEquals(mine.toString(), 1, mine.size());
        return mine.get(0);
    }
}
