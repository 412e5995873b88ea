package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.Content;
import apiserver.UserArea;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Job 71: the feed of the entities I follow: like, open, complain about and quote a post. */
public class FollowedFeedTest extends FreshProcessTest {

    @Test
    public void likeOpenComplainAndQuoteFromTheFollowedFeed() throws Exception {
        JSONObject amy = account("13800007101", "pw7101", "amy");
        JSONObject bob = account("13800007102", "pw7102", "bob");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        Content.Ent max = SegmentSteps.myEntity(server, bob.getLong("uid"), "Max");
        Content.Seg s;
        synchronized (c) {
            max.followers.add(uid);
            s = c.post(bob.getLong("uid"), max.eid, "Max at the beach");
        }
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        app.click("tab_discover");
        app.click("rl_discover_followed_dynamic");
        assertEquals(Arrays.asList("Max at the beach"), app.column("list_view", "tv_content"));

        app.clickInRow("list_view", 0, "tv_like");
        assertTrue(s.likers.contains(uid));
        assertEquals(Arrays.asList("1"), app.column("list_view", "tv_like"));

        app.clickInRow("list_view", 0, "tv_comment"); // opens the post
        assertTrue(app.screen(), app.screen().contains("片段详情"));
        app.back();

        app.clickInRow("list_view", 0, "tv_share");
        app.clickText(app.string("complain"));
        app.clickItem("lv_option", 0); // the first reason
        app.click("header_nav", "btn_right");
        List<JSONObject> reports = server.store.area(UserArea.Records.class).reports;
        JSONObject report = reports.get(reports.size() - 1);
        assertEquals(String.valueOf(s.sid), report.optString("sid"));
        assertEquals(uid, report.getLong("uid"));

        app.clickInRow("list_view", 0, "tv_share");
        app.clickText(app.string("transpond"));
        app.clickText("Rex");
        app.type("et_content", "Rex wants to go too");
        app.click("header_nav", "btn_right");
        assertEquals(s.sid, SegmentSteps.segments(server, rex.eid).get(0).refSid);
    }
}
