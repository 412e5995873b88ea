package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.AudioStandIn;
import com.zendarel.ta.MediaStoreStandIn;
import com.zendarel.ta.biz.activity.MainActivity;
import com.zendarel.ta.biz.widget.keyboard.XhsEmoticonsKeyBoardBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/** Job 59: publishing a segment (post) to an entity from the home screen's write button. */
public class PublishSegmentTest extends FreshProcessTest {

    @Test
    public void writeAPostWithTextAPhotoAndAVoiceNoteThenSeeCommentLikeAndShareIt() throws Exception {
        JSONObject amy = account("13800005901", "pw5901", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        MediaStoreStandIn media = MediaStoreStandIn.install();
        AudioStandIn.install();

        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.type("et_content", "first walk in the park");
        app.click("btn_camera"); // the camera app writes its photo where the app asked
        Uri out = app.outsideIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaStoreStandIn.writeJpeg(new File(media.pathOf(out)), 0xff3366cc);
        app.answerOutside(Activity.RESULT_OK, null);
        app.click("btn_audio");
        Thread.sleep(2500); // speaking
        app.click("btn_end_record");
        app.click("header_nav", "btn_right");

        assertEquals("发布成功", app.toast());
        assertEquals(MainActivity.class, app.current().getClass());
        List<Content.Seg> segs = SegmentSteps.segments(server, rex.eid);
        assertEquals(1, segs.size());
        Content.Seg s = segs.get(0);
        assertEquals(Arrays.asList("first walk in the park"), s.texts);
        assertEquals(1, s.images.size());
        assertNotNull(ImageIO.read(new ByteArrayInputStream(read(s.images.get(0))))); // a real picture
        assertNotNull(s.audio);
        assertTrue("seconds: " + s.audioLen, s.audioLen >= 2 && s.audioLen <= 4);
        assertTrue(AudioStandIn.mp3Millis(download(s.audio)) >= 2000); // a real MP3 of the recording

        app.click("img_entity_avatar");
        assertEquals(Arrays.asList("first walk in the park"), app.column("list_view", "tv_content"));

        // its detail: the photo and the voice note; then a comment, a like and a share
        app.click("tv_comment");
        assertEquals(1, SegmentDetailTest.imageCount((android.widget.TableLayout) app.find("tl_images")));
        assertEquals(android.view.View.VISIBLE, app.find("mv_audio").getVisibility());
        XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) app.find("kv_bar");
        bar.getEditText().setText("what a day");
        bar.getSendButton().performClick();
        app.click("btn_like");
        app.click("btn_share");
        app.clickText("Wechat");
        assertEquals(Arrays.asList("what a day"), SegmentDetailTest.texts(SegmentSteps.comments(server, s)));
        assertTrue(s.likers.contains(amy.getLong("uid")));
        assertEquals(1, SegmentSteps.shares(server, "s" + s.sid));
        assertTrue(cn.sharesdk.framework.Platform.lastShared.url.endsWith("/" + s.sid));
    }

    @Test
    public void aSecondVoiceTakeReplacesTheFirst() throws Exception {
        JSONObject amy = account("13800005902", "pw5902", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        AudioStandIn.install();
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.click("btn_audio");
        Thread.sleep(1200);
        app.click("btn_end_record");
        app.click("btn_audio"); // once more, a longer take
        Thread.sleep(2500);
        app.click("btn_end_record");
        app.click("header_nav", "btn_right");

        Content.Seg s = SegmentSteps.segments(server, rex.eid).get(0);
        assertTrue("seconds: " + s.audioLen, s.audioLen >= 2);
    }

    @Test
    public void aPhotoGoneFromTheGalleryIsNotedAndThePostGoesOutWithoutIt() throws Exception {
        JSONObject amy = account("13800005903", "pw5903", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        String photo = MediaStoreStandIn.install().addPhoto("Camera", "rex.jpg", 0xffaa5522);
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write");
        app.type("et_content", "rex at the vet");
        app.click("btn_photo");
        app.clickItem("grid_view", 0);
        app.click("btn_confirm");
        assertTrue(new File(photo).delete()); // deleted in the gallery meanwhile
        app.click("header_nav", "btn_right");
        assertTrue(app.screen(), app.screen().contains(app.string("tips_photo_miss")));
        app.clickText(app.string("label_i_know"));
        app.click("btn_delete"); // the missing photo
        AppDriver.tap(app.find("header_nav", "btn_right")); // publish, once more
        app.settle();

        assertEquals("发布成功", app.toast());
        assertEquals(Arrays.asList("rex at the vet"), SegmentSteps.segments(server, rex.eid).get(0).texts);
    }

    static byte[] read(String url) throws Exception {
        return java.nio.file.Files.readAllBytes(download(url).toPath());
    }

    static File download(String url) throws Exception {
        File f = File.createTempFile("seg", ".bin");
        f.deleteOnExit();
        try (java.io.InputStream in = new URL(url).openStream()) {
            java.nio.file.Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }
}
