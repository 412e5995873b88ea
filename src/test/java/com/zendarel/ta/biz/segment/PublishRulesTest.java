package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.AudioStandIn;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.MediaStoreStandIn;
import com.zendarel.ta.biz.widget.keyboard.XhsEmoticonsKeyBoardBar;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the publish screen checks before a post goes out (job 59). */
public class PublishRulesTest extends FreshProcessTest {

    @Test
    public void anEmptyPostIsRefused() throws Exception {
        JSONObject amy = account("13800005941", "pw5941", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        SegmentSteps.writePost(app, "   ".trim());
        assertEquals(app.string("post_empty_segment"), app.toast());
        assertTrue(app.find("et_content") != null); // still writing
        assertEquals(0, SegmentSteps.segments(server, rex.eid).size());
    }

    @Test
    public void aPhotoDeletedFromTheDeviceStopsThePost() throws Exception {
        JSONObject amy = account("13800005942", "pw5942", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        MediaStoreStandIn media = MediaStoreStandIn.install();
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.click("btn_camera");
        File photo = new File(media.pathOf((Uri) app.outsideIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        MediaStoreStandIn.writeJpeg(photo, 0xff123456);
        app.answerOutside(Activity.RESULT_OK, null);
        photo.delete(); // cleaned up by another app meanwhile
        app.click("header_nav", "btn_right");
        assertEquals(app.string("title_photo_miss"), ((TextView) app.find("tv_title")).getText().toString());
        assertEquals(0, SegmentSteps.segments(server, rex.eid).size());
    }

    @Test
    public void aQuotingPostTakesNoLink() throws Exception {
        JSONObject amy = account("13800005943", "pw5943", "amy");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        SegmentSteps.myEntity(server, uid, "Tom");
        synchronized (c) {
            c.post(uid, rex.eid, "Rex found a ball");
        }
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_comment");
        ((XhsEmoticonsKeyBoardBar) app.find("kv_bar")).getSendButton().performClick();
        app.click("btn_share");
        app.clickText(app.string("transpond"));
        app.clickText("Tom");
        app.click("btn_link");
        assertEquals(app.string("tips_already_has_quote_segment"), app.toast());
        assertTrue(app.screen(), app.screen().contains("发布到Tom")); // no link screen
    }

    @Test
    public void theRichTemplateAsksBeforeDroppingAVoiceNote() throws Exception {
        JSONObject amy = account("13800005944", "pw5944", "amy");
        SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        AudioStandIn.install();
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.click("btn_audio");
        Thread.sleep(1500);
        app.click("btn_end_record");
        assertEquals(View.VISIBLE, app.find("mv_audio").getVisibility());
        app.click("rb_tpl_rich");
        assertEquals(app.string("tips_change_rich_template"), ((TextView) app.find("tv_msg")).getText().toString());
        app.click("btn_left"); // keep the default template
        assertEquals(View.VISIBLE, app.find("mv_audio").getVisibility());
        app.click("rb_tpl_rich");
        app.click("btn_right"); // switch anyway
        assertTrue(app.find("mv_audio") == null); // the voice note is gone with the plain editor
        assertEquals(View.GONE, app.find("btn_audio").getVisibility());
        assertEquals(View.GONE, app.find("btn_link").getVisibility());
    }

    @Test
    public void atMostThirtyPhotos() throws Exception {
        JSONObject amy = account("13800005945", "pw5945", "amy");
        SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        MediaStoreStandIn media = MediaStoreStandIn.install();
        for (int i = 0; i < 31; i++) {
            media.addPhoto("Camera", "p" + i + ".jpg", 0xff000000 | i * 0x070503);
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.click("btn_photo");
        for (int i = 0; i < 31; i++) {
            app.clickItem("grid_view", i);
        }
        assertEquals("最多选择 30张图片！", app.toast());
        app.click("btn_confirm");
        assertEquals(30, ((android.view.ViewGroup) app.find("gl_photos")).getChildCount());
        app.click("btn_camera");
        assertEquals(String.format(app.string("seg_upload_image_limit_label"), 30), app.toast());
        assertTrue(app.outsideIntent() == null); // no camera
    }
}
