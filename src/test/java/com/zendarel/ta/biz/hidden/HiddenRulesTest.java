package com.zendarel.ta.biz.hidden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.R;

import apiserver.Content;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** The rules of hiding and scanning. */
public class HiddenRulesTest extends HiddenTest {

    /** Opens the compose screen of a hidden post on the user's first entity, with a photo of this scene. */
    static void composeOn(AppDriver app, byte[] scene) {
        openScan(app);
        app.click("rb_hidden");
        shoot(app, scene);
    }

    @Test
    public void anEmptyPostIsNotHidden() throws Exception {
        JSONObject amy = account("13800000201", "pw0201", "amy");
        Content.Ent park = entity(amy, "Park", 2);
        AppDriver app = loggedIn(amy);
        composeOn(app, SceneCamera.scene(201));
        app.click("btn_right");
        assertEquals(app.app.getString(R.string.post_empty_segment), app.toast());
        assertTrue(segmentsOf(park).isEmpty());
    }

    @Test
    public void hidingForPassersByKeepsTheRangeNearby() throws Exception {
        JSONObject amy = account("13800000202", "pw0202", "amy");
        entity(amy, "Park", 2);
        AppDriver app = loggedIn(amy);
        composeOn(app, SceneCamera.scene(202));
        TextView area = (TextView) app.find("tv_area");
        assertTrue(area.isEnabled());
        app.click("btn_visible");
        app.clickText("路人");
        app.click("btn_confirm");
        assertEquals("藏给：路人", ((TextView) app.find("btn_visible")).getText().toString());
        assertEquals("在身边(100米)", area.getText().toString());
        assertFalse(area.isEnabled());
    }

    @Test
    public void aLinkKeepsItsAddressAndTitleAndExcludesAQuote() throws Exception {
        JSONObject amy = account("13800000203", "pw0203", "amy");
        Content.Ent park = entity(amy, "Park", 2);
        String page = server.store.keepFile("bench.html",
                "<html><head><title>The bench story</title></head><body>benches</body></html>".getBytes(StandardCharsets.UTF_8))
                .replace(server.host, "http://pages.test"); // a page the stand-in's web gate reads
        AppDriver app = loggedIn(amy);
        composeOn(app, SceneCamera.scene(203));
        app.type("et_content", "read this");
        app.click("btn_link");
        app.type("et_link", page);
        app.click("btn_right");
        app.click("btn_right");
        assertEquals("The bench story", ((TextView) app.find("tv_weblink_title")).getText().toString());
        app.click("btn_quote");
        assertEquals(app.app.getString(R.string.tips_already_has_weblink), app.toast());

        app.click("btn_right"); // hidden for oneself: no note asked
        synchronized (content) {
            JSONObject link = segmentsOf(park).get(0).weblink;
            assertEquals(page, link.getString("url"));
            assertEquals("The bench story", link.getString("title"));
        }
    }

    @Test
    public void aPhotoOfThePlaceFromTheGalleryFindsWhatIsHiddenThere() throws Exception {
        JSONObject amy = account("13800000208", "pw0208", "amy"), bob = account("13800000209", "pw0209", "bob");
        Content.Ent park = entity(amy, "Park", 2);
        synchronized (content) {
            content.hide(amy.getLong("uid"), park.eid, "behind the fountain", SceneCamera.scene(208), place(20), 3, null);
        }
        java.io.File photo = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "fountain.jpg");
        java.nio.file.Files.write(photo.toPath(), SceneCamera.scene(208));
        AppDriver app = loggedIn(bob);
        openScan(app);
        app.answer(android.content.Intent.ACTION_PICK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        app.click("btn_photo"); // 拍照扫: from the gallery
        assertTrue(app.screen(), app.rows("lv_scan_entities").get(0).endsWith("behind the fountain"));
    }

    @Test
    public void scanningAPlaceWhereNothingIsHiddenFindsNothing() throws Exception {
        JSONObject amy = account("13800000204", "pw0204", "amy"), bob = account("13800000205", "pw0205", "bob");
        Content.Ent park = entity(amy, "Park", 2);
        synchronized (content) {
            content.hide(amy.getLong("uid"), park.eid, "under the bench", SceneCamera.scene(204), place(20), 3, null);
        }
        AppDriver app = loggedIn(bob);
        openScan(app);
        shoot(app, SceneCamera.scene(205));
        assertEquals("没有扫到内容", app.toast());
        assertTrue(app.find("rg_scan_tab").isShown()); // back to scanning
        assertFalse(app.find("lv_scan_entities").isShown());
    }

    @Test
    public void whatIsHiddenForOneselfOrOutOfRangeIsNotFoundByOthers() throws Exception {
        JSONObject amy = account("13800000206", "pw0206", "amy"), bob = account("13800000207", "pw0207", "bob");
        Content.Ent park = entity(amy, "Park", 2);
        synchronized (content) {
            content.hide(amy.getLong("uid"), park.eid, "for me", SceneCamera.scene(206), place(10), 1, null);
            content.hide(amy.getLong("uid"), park.eid, "over there", SceneCamera.scene(207), place(3000), 3, null);
        }
        AppDriver app = loggedIn(bob);
        openScan(app);
        shoot(app, SceneCamera.scene(206));
        assertEquals("没有扫到内容", app.toast());
        shoot(app, SceneCamera.scene(207));
        assertEquals("没有扫到内容", app.toast());

        app = loggedIn(amy); // amy finds her own
        openScan(app);
        shoot(app, SceneCamera.scene(206));
        assertTrue(app.screen(), app.rows("lv_scan_entities").get(0).endsWith("for me"));
    }
}
