package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.MediaStoreStandIn;

import org.json.JSONObject;
import org.junit.Test;

/** Job 72: attaching photos from the device's albums: album list, photo grid, preview. */
public class AttachPhotosTest extends FreshProcessTest {

    @Test
    public void pickPhotosFromTwoAlbumsPreviewThemAndPublish() throws Exception {
        JSONObject amy = account("13800007201", "pw7201", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        MediaStoreStandIn media = MediaStoreStandIn.install();
        media.addPhoto("Trips", "lake.jpg", 0xff2255aa);
        media.addPhoto("Camera", "rex1.jpg", 0xffaa5522);
        media.addPhoto("Camera", "rex2.jpg", 0xff55aa22);

        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.type("et_content", "holiday");
        app.click("btn_photo"); // the albums; the camera's opens first
        assertEquals(2, app.dataRows("grid_view").size());
        app.clickItem("grid_view", 0);
        app.clickItem("grid_view", 1);
        app.click("btn_preview");
        assertEquals(2, ((ViewPager) app.find("pager")).getAdapter().getCount());
        app.back(); // the grid again
        app.back(); // the album list
        app.clickText("Trips");
        app.clickItem("grid_view", 0);
        assertTrue(app.screen(), app.screen().contains("完成(3/30)"));
        app.click("btn_confirm");
        assertEquals(3, ((android.view.ViewGroup) app.find("gl_photos")).getChildCount());
        app.click("header_nav", "btn_right");

        assertEquals(3, SegmentSteps.segments(server, rex.eid).get(0).images.size());
    }
}
