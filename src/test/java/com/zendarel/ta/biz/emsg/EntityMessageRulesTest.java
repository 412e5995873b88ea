package com.zendarel.ta.biz.emsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.zendarel.ta.AppDriver;

import apiserver.Content;

import org.json.JSONObject;
import org.junit.Test;

/** The rules of the message screens. */
public class EntityMessageRulesTest extends MessagesTest {

    @Test
    public void blockingAllMessagesOfAnEntityHidesTheKindsAndStopsEveryKind() throws Exception {
        JSONObject amy = account("13800000321", "pw0321", "amy"), bob = account("13800000322", "pw0322", "bob");
        Content.Ent cat = entity(bob, "Cat", 3, 6);
        Content.Seg nap;
        synchronized (content) {
            nap = content.post(bob.getLong("uid"), cat.eid, "cat naps");
        }
        act(amy, "/entity/like_segment", "eid", cat.eid, "sid", nap.sid);
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        app.clickText("Cat");
        app.click("btn_right");
        assertTrue(app.find("ll_emsg_block_list").isShown());
        app.click("cb_emsg_block");
        assertFalse(app.find("ll_emsg_block_list").isShown());

        act(amy, "/entity/add_seg_comment", "eid", cat.eid, "sid", nap.sid, "comment", "so cute");
        act(amy, "/entity/apply_to_be_owner_2", "eid", cat.eid, "message", "let me in");
        assertEquals("[8]", messageTypes(bob, cat).toString());

        app.click("cb_emsg_block"); // allowed again
        assertTrue(app.find("ll_emsg_block_list").isShown());
        act(amy, "/entity/add_seg_comment", "eid", cat.eid, "sid", nap.sid, "comment", "still cute");
        assertEquals("[8, 9]", messageTypes(bob, cat).toString());
        assertTrue(((CheckBox) app.find("cb_emsg_block_comment")).isChecked());
    }
}
