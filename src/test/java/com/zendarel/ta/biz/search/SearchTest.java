package com.zendarel.ta.biz.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zendarel.ta.AppDriver;

import apiserver.Content;
import apiserver.UserArea;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** Jobs 83-86: global search, entity search to pick, a segment to quote, segment search inside an entity. */
public class SearchTest extends SearchBase {

    @Test
    public void searchingEverywhereShowsEntitiesOpenEntitiesAndSegmentsThenAWholeCategory() throws Exception {
        JSONObject amy = account("13800000401", "pw0401", "amy"), bob = account("13800000402", "pw0402", "bob");
        for (int i = 1; i <= 4; i++) {
            post(amy, entity(amy, "Orchid " + i, 3, 6), "orchid bloom " + i);
        }
        Content.Ent open = entity(bob, "Orchid club", 3, 6);
        open.open = true;
        post(bob, open, "orchid show");
        entity(bob, "Orchid secret", 3, 6).visibleType = 1;

        AppDriver app = loggedIn(amy);
        app.click("img_search");
        app.type("filter_edit", "orchid");
        assertEquals(app.screen(), Arrays.asList("我的主题 | Orchid 1 | 由amy创建", "Orchid 2 | 由amy创建",
                "Orchid 3 | 由amy创建 | 更多", "公开主题 | Orchid club | 由bob创建"), app.rows("list_view").subList(1, 5));
        assertEquals(3, app.rows("list_view").subList(5, 8).stream().filter(r -> r.contains("orchid ")).count());
        assertTrue(app.rows("list_view").get(5).startsWith("片段"));

        app.clickText("更多"); // all of my entities
        assertEquals("搜索结果", ((TextView) app.find("tv_title")).getText().toString());
        assertEquals(Arrays.asList("Orchid 1 | 由amy创建", "Orchid 2 | 由amy创建", "Orchid 3 | 由amy创建",
                "Orchid 4 | 由amy创建"), app.rows("list_view").subList(1, 5));
        app.clickText("Orchid 4");
        assertTrue(app.screen(), app.screen().contains("orchid bloom 4")); // its page
    }

    @Test
    public void aPlaceIsPickedBySearchForAHiddenPost() throws Exception {
        JSONObject amy = account("13800000403", "pw0403", "amy"), bob = account("13800000404", "pw0404", "bob");
        entity(amy, "My trip", 2, 2);
        entity(bob, "Lotus pond", 4, 0);
        entity(bob, "Lotus tea", 6, 0); // a book, not a place
        AppDriver app = loggedIn(amy);
        composeHidden(app);
        app.click("btn_relate_ta");
        app.click("filter_edit");
        app.type("filter_edit", "lotus");
        assertEquals(app.screen(), Arrays.asList("Lotus pond | 由bob创建", "没有找到这个地点，创建一个"), app.rows("list_view").subList(1, 3));
        app.clickText("Lotus pond");
        assertEquals("关联到Lotus pond", ((TextView) app.find("btn_relate_ta")).getText().toString());
    }

    @Test
    public void aSegmentIsPickedToBeQuotedInAHiddenPostFromTheRecommendedOrBySearch() throws Exception {
        JSONObject amy = account("13800000405", "pw0405", "amy"), bob = account("13800000406", "pw0406", "bob");
        Content.Ent trip = entity(amy, "Walks", 2, 2), poems = entity(bob, "Poems", 3, 6);
        Content.Seg liked = post(bob, poems, "the pond, a frog jumps in"), poem = post(bob, poems, "haiku of the quiet moss");
        synchronized (content) {
            liked.likers.add(amy.getLong("uid"));
            liked.likers.add(bob.getLong("uid"));
        }
        AppDriver app = loggedIn(amy);
        composeHidden(app);
        app.click("btn_quote");
        assertTrue(app.screen(), app.rows("list_view").get(2).endsWith("the pond, a frog jumps in | 引用")); // most liked first
        app.click("filter_edit"); // search all segments
        app.type("filter_edit", "quiet moss");
        assertEquals(app.screen(), "Poems | bob | 发布于刚刚 | haiku of the quiet moss | 引用", app.rows("list_view").get(1));
        app.clickInRow("list_view", "haiku of the quiet moss", "tv_quote");
        assertEquals("haiku of the quiet moss", ((TextView) app.find("tv_quote_content")).getText().toString());

        app.type("et_content", "read it here");
        app.click("btn_right");
        synchronized (content) {
            for (Content.Seg s : content.segments.values()) {
                if (s.eid == trip.eid) {
                    assertEquals(poem.sid, s.refSid);
                    return;
                }
            }
        }
        throw new AssertionError("nothing hidden");
    }

    @Test
    public void segmentsFoundInsideAnEntityAreLikedAndComplainedOf() throws Exception {
        JSONObject amy = account("13800000407", "pw0407", "amy"), bob = account("13800000408", "pw0408", "bob");
        Content.Ent garden = entity(bob, "Tulip garden", 3, 6);
        garden.open = true;
        Content.Seg red = post(bob, garden, "red tulips"), white = post(bob, garden, "white tulips");
        post(bob, garden, "a bench");
        post(bob, entity(bob, "Tulip field", 3, 6), "yellow tulips"); // another entity's
        AppDriver app = loggedIn(amy);
        app.click("img_search");
        app.type("filter_edit", "tulip garden");
        app.clickText("Tulip garden");
        app.click("btn_search");
        app.type("filter_edit", "tulips");
        assertEquals(2, app.rows("list_view").stream().filter(r -> r.endsWith(" tulips")).count());

        app.clickInRow("list_view", "red tulips", "tv_like");
        synchronized (content) {
            assertTrue(red.likers.contains(amy.getLong("uid")));
        }
        app.clickInRow("list_view", "red tulips", "tv_like"); // a second tap takes the like back
        synchronized (content) {
            assertTrue(!red.likers.contains(amy.getLong("uid")));
        }
        app.clickInRow("list_view", "white tulips", "tv_share");
        app.clickText("举报");
        app.clickText(app.rows("lv_option").get(0)); // the first reason
        app.click("btn_right");
        JSONObject report = server.store.area(UserArea.Records.class).reports.get(
                server.store.area(UserArea.Records.class).reports.size() - 1);
        assertEquals(amy.getLong("uid"), report.getLong("uid"));
        assertEquals(String.valueOf(white.sid), report.getString("sid"));
    }
}
