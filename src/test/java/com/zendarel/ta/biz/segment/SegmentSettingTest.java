package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.widget.keyboard.XhsEmoticonsKeyBoardBar;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Job 67: a post's settings (its place, who may see it, its labels), from its detail. */
public class SegmentSettingTest extends FreshProcessTest {

    @org.junit.After
    public void noFix() {
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lng");
    }

    @Test
    public void changeThePlaceTheVisibilityAndTheLabelsOfAPost() throws Exception {
        System.setProperty("amap.location.lat", "39.9000");
        System.setProperty("amap.location.lng", "116.4000");
        JSONObject amy = account("13800006701", "pw6701", "amy");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        Content.Seg s;
        Content.Ent cafe;
        Content.Label walks;
        synchronized (c) {
            s = c.post(uid, rex.eid, "coffee break");
            cafe = c.newEntity(uid, 4, 1, "Corner Cafe", Content.put(new JSONObject(), "coordinate_type", 1,
                    "latitude", 39.9010, "longitude", 116.4010, "city", "Beijing"));
            walks = SegmentSteps.label(c, rex, uid, "walks");
            SegmentSteps.label(c, rex, uid, "vet");
        }
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_comment");
        ((XhsEmoticonsKeyBoardBar) app.find("kv_bar")).getSendButton().performClick(); // closes the input
        app.click("header_nav", "btn_right"); // the post's settings

        app.click("rl_place"); // places near me
        app.clickText("Corner Cafe");
        assertEquals("修改位置成功", app.toast());
        assertEquals(cafe.eid, s.placeEid);
        assertEquals("Corner Cafe", text(app, "tv_place"));

        app.click("rl_visible");
        app.clickText(app.string("label_visible_private"));
        app.click("btn_confirm");
        assertEquals(1, s.vtype);
        assertEquals(app.string("label_visible_private"), text(app, "tv_visible"));

        app.click("rl_tag");
        app.tapText("walks");
        app.click("btn_right"); // save
        assertEquals(Arrays.asList(walks.id), s.labelIds);
        assertEquals("1", text(app, "tv_tag"));
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }
}
