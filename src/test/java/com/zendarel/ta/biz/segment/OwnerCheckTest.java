package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Job 59: writing to someone else's entity: only its owners may; others can apply to be one. */
public class OwnerCheckTest extends FreshProcessTest {

    @Test
    public void aCoOwnerPublishesAndSomeoneElseAppliesToBeAnOwner() throws Exception {
        JSONObject amy = account("13800005931", "pw5931", "amy");
        JSONObject bob = account("13800005932", "pw5932", "bob");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent max = SegmentSteps.myEntity(server, bob.getLong("uid"), "Max"); // bob's, public
        Content.Ent tom = SegmentSteps.myEntity(server, bob.getLong("uid"), "Tom");
        synchronized (c) {
            c.pick(uid, max.eid, 2, true); // both in amy's tree
            c.pick(uid, tom.eid, 2, true);
            tom.owners.add(uid); // amy helps bob keep Tom
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("img_write"); // Max: amy may only look
        assertEquals(app.screen(), app.string("alert_title_no_right_pub"), ((android.widget.TextView) app.find("tv_title")).getText().toString());
        app.type("et_content", "I walk Max every morning"); // the dialog's message box
        app.click("btn_right");
        assertEquals(app.string("application_already_sent"), app.toast());
        synchronized (c) {
            assertEquals("I walk Max every morning", max.applicants.get(uid));
        }
        assertEquals(0, SegmentSteps.segments(server, max.eid).size());

        SegmentSteps.swipeUp(app, "pager"); // Tom: amy is an owner
        SegmentSteps.writePost(app, "Tom ate my shoe");
        assertEquals(Arrays.asList("Tom ate my shoe"), SegmentSteps.segments(server, tom.eid).get(0).texts);
    }
}
