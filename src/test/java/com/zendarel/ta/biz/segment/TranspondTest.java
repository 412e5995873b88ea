package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.widget.keyboard.XhsEmoticonsKeyBoardBar;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Job 69: quoting (transponding) a post onto another of my entities, from its detail's share menu. */
public class TranspondTest extends FreshProcessTest {

    @Test
    public void quoteAPostOfRexOnTom() throws Exception {
        JSONObject amy = account("13800006901", "pw6901", "amy");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        Content.Ent tom = SegmentSteps.myEntity(server, uid, "Tom");
        Content.Seg s;
        synchronized (c) {
            s = c.post(uid, rex.eid, "Rex found a ball");
        }
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_comment");
        ((XhsEmoticonsKeyBoardBar) app.find("kv_bar")).getSendButton().performClick();
        app.click("btn_share");
        app.clickText(app.string("transpond"));
        app.clickText("Tom"); // one of my entities
        assertEquals("Rex found a ball", ((android.widget.TextView) app.find("tv_quote_content")).getText().toString());
        app.type("et_content", "Tom wants it");
        app.click("header_nav", "btn_right");

        Content.Seg quote = SegmentSteps.segments(server, tom.eid).get(0);
        assertEquals(Arrays.asList("Tom wants it"), quote.texts);
        assertEquals(s.sid, quote.refSid);
        assertEquals(1, s.trans);
    }
}
