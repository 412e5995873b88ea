package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import apiserver.Content;
import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Job 59: where a post goes and who sees it: the entity switcher, the visibility range, @friends. */
public class PublishOptionsTest extends FreshProcessTest {

    @Test
    public void switchToAnotherEntityShowItToOneFriendAndRemindHim() throws Exception {
        JSONObject amy = account("13800005911", "pw5911", "amy");
        JSONObject bob = account("13800005912", "pw5912", "bob");
        account("13800005913", "pw5913", "cat");
        long uid = amy.getLong("uid"), bobUid = bob.getLong("uid");
        server.store.area(UserArea.Records.class).befriend(uid, bobUid);
        SegmentSteps.myEntity(server, uid, "Rex");
        Content.Ent tom = SegmentSteps.myEntity(server, uid, "Tom");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write"); // to Rex, the current card

        app.click("img_entity_avatar"); // my entities
        app.clickText("Tom");
        assertEquals("发布到Tom", ((TextView) app.find("header_nav", "tv_title")).getText().toString());
        app.click("tv_visible");
        app.clickText("bob");
        app.click("btn_confirm");
        assertEquals(app.string("label_visible_special"), ((TextView) app.find("tv_visible")).getText().toString());
        app.click("btn_at");
        app.clickText("bob");
        app.click("btn_confirm");
        assertEquals("@bob", ((TextView) app.find("btn_at")).getText().toString());
        app.type("et_content", "Tom's secret");
        app.click("header_nav", "btn_right");

        Content.Seg s = SegmentSteps.segments(server, tom.eid).get(0);
        assertEquals(Arrays.asList("Tom's secret"), s.texts);
        assertEquals(2, s.vtype);
        assertEquals(Arrays.asList(bobUid), s.visUids);
        Content c = SegmentSteps.content(server);
        synchronized (c) {
            assertTrue(c.canSee(s, bobUid));
            boolean reminded = false;
            for (Content.Msg m : c.messages) {
                reminded |= m.to == bobUid && m.type == 7 && m.eid == tom.eid;
            }
            assertTrue(reminded); // bob was told to look
        }
    }
}
