package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.MediaStoreStandIn;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Job 60: editing a post from its detail. */
public class EditSegmentTest extends FreshProcessTest {

    @Test
    public void editTheTextAndAddAPhotoKeepingTheOldOne() throws Exception {
        JSONObject amy = account("13800006001", "pw6001", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        Content c = SegmentSteps.content(server);
        Content.Seg s;
        String oldPhoto = server.store.keepFile("old.jpg", new byte[] {1, 2});
        synchronized (c) {
            s = c.post(amy.getLong("uid"), rex.eid, "at the vet");
            s.images.add(oldPhoto);
        }
        MediaStoreStandIn media = MediaStoreStandIn.install();
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_comment");
        app.click("tv_edit");
        assertEquals("at the vet", ((TextView) app.find("et_content")).getText().toString());
        app.type("et_content", "at the vet, all fine");
        app.click("btn_camera");
        Uri out = app.outsideIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaStoreStandIn.writeJpeg(new File(media.pathOf(out)), 0xff00aa00);
        app.answerOutside(Activity.RESULT_OK, null);
        app.click("header_nav", "btn_right");

        assertEquals("编辑成功", app.toast());
        assertEquals(Arrays.asList("at the vet, all fine"), s.texts);
        assertEquals(2, s.images.size());
        assertEquals(oldPhoto, s.images.get(0));
        assertEquals("at the vet, all fine", ((TextView) app.find("tv_content")).getText().toString()); // the detail shows it
    }
}
