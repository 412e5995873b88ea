package com.zendarel.ta.biz.emsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.biz.activity.FullScreenActivity;

import apiserver.Content;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Jobs 80-82: the message inbox, an entity's messages and their actions, per-entity blocking. */
public class EntityMessagesTest extends MessagesTest {

    @Test
    public void theInboxListsBroadcastsThenConversationsWithUnreadCountsAndDeletesOne() throws Exception {
        JSONObject amy = account("13800000301", "pw0301", "amy"), bob = account("13800000302", "pw0302", "bob");
        Content.Ent home = entity(amy, "Home", 1, 1), cat = entity(bob, "Cat", 3, 6);
        act(amy, "/entity/add_owners", "eid", home.eid, "owner_uids", bob.getLong("uid"));
        Content.Seg nap;
        synchronized (content) {
            nap = content.post(bob.getLong("uid"), cat.eid, "cat naps");
        }
        act(amy, "/entity/like_segment", "eid", cat.eid, "sid", nap.sid);
        act(amy, "/entity/add_seg_comment", "eid", cat.eid, "sid", nap.sid, "comment", "so cute");
        synchronized (content) {
            content.broadcast(bob.getLong("uid"), cat.eid, 23, Content.put(new JSONObject(), "guide_desc", "Write about Cat"));
        }
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        List<String> rows = app.rows("list_view");
        assertEquals(app.screen(), Arrays.asList("Cat | 刚刚 | Write about Cat | 1", "Cat | 刚刚 | amy: so cute | 2",
                "Home | 刚刚 | amy: 主人邀请 | 1"), rows.subList(1, 4));

        app.longClickText("Home");
        app.clickText("删除");
        assertEquals("已删除", app.toast());
        assertEquals(Arrays.asList("Cat | 刚刚 | Write about Cat | 1", "Cat | 刚刚 | amy: so cute | 2"),
                app.rows("list_view").subList(1, app.rows("list_view").size() - 1));
        assertTrue(messageTypes(bob, home).isEmpty());
    }

    @Test
    public void anOwnerInvitationArrivesAndIsAccepted() throws Exception {
        JSONObject amy = account("13800000303", "pw0303", "amy"), bob = account("13800000304", "pw0304", "bob");
        Content.Ent home = entity(amy, "Home", 1, 1);
        act(amy, "/entity/add_owners", "eid", home.eid, "owner_uids", bob.getLong("uid"));
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        app.clickText("Home");
        assertEquals("Home的消息", ((TextView) app.find("tv_title")).getText().toString());
        assertEquals("amy 邀请你成为主人", ((TextView) app.find("tv_emsg_content")).getText().toString());

        app.click("btn_accept");
        assertTrue(app.screen(), app.screen().contains("你已同意成为“Home”的主人"));
        assertEquals("已接受", ((TextView) app.find("tv_confirm_msg")).getText().toString());
        synchronized (content) {
            assertTrue(home.owners.contains(bob.getLong("uid")));
            assertTrue(content.tree(bob.getLong("uid")).containsKey(home.eid));
        }
        assertEquals("[2]", messageTypes(amy, home).toString()); // amy hears bob agreed
        app.back();
        app.back();
        assertEquals("Home | 刚刚 | amy: 主人邀请", app.rows("list_view").get(1)); // read: no unread count
    }

    @Test
    public void applicationsToOwnAndToMergeAreAnsweredFromTheMessages() throws Exception {
        JSONObject amy = account("13800000305", "pw0305", "amy"), bob = account("13800000306", "pw0306", "bob"),
                cy = account("13800000307", "pw0307", "cy");
        Content.Ent cat = entity(bob, "Cat", 3, 6), kitty = entity(cy, "Kitty", 3, 6), home = entity(cy, "Home", 1, 1);
        act(amy, "/entity/apply_to_be_owner_2", "eid", cat.eid, "message", "let me in");
        act(cy, "/entity/apply_for_merging_entity", "eid", kitty.eid, "teid", cat.eid, "message", "same cat");
        act(cy, "/entity/add_owners", "eid", home.eid, "owner_uids", bob.getLong("uid"));
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        app.clickText("Cat");
        app.clickInRow("list_view", "amy 申请成为主人：let me in", "btn_accept");
        app.clickInRow("list_view", "cy 申请与 Kitty 合并：same cat", "btn_refuse");
        app.typeInDialog("not the same"); // the reason
        app.clickText("确定");
        app.back();
        app.clickText("Home");
        app.click("btn_refuse");

        synchronized (content) {
            assertTrue(cat.owners.contains(amy.getLong("uid")));
            assertTrue(content.entities.containsKey(kitty.eid)); // not merged
            assertFalse(home.invited.containsKey(bob.getLong("uid")));
            assertFalse(home.owners.contains(bob.getLong("uid")));
        }
        assertEquals("[14]", messageTypes(amy, cat).toString()); // application agreed
        assertEquals("[19]", messageTypes(cy, kitty).toString()); // merge refused
    }

    @Test
    public void aLikeACommentAndAHiddenNoteLeadToWhatTheyAreAbout() throws Exception {
        JSONObject amy = account("13800000308", "pw0308", "amy"), bob = account("13800000309", "pw0309", "bob");
        Content.Ent cat = entity(bob, "Cat", 3, 6), park = entity(amy, "Park", 2, 2);
        Content.Seg nap;
        synchronized (content) {
            nap = content.post(bob.getLong("uid"), cat.eid, "cat naps");
        }
        act(amy, "/entity/like_segment", "eid", cat.eid, "sid", nap.sid);
        act(amy, "/entity/add_seg_comment", "eid", cat.eid, "sid", nap.sid, "comment", "so cute");
        synchronized (content) {
            Content.Seg s = content.hide(amy.getLong("uid"), park.eid, "for bob", new byte[] {1, 2, 3}, null, 2, "by the gate");
            s.visUids.add(bob.getLong("uid"));
            content.message(bob.getLong("uid"), amy.getLong("uid"), park.eid, 5,
                    Content.put(new JSONObject(), "message", s.message, "discover_url", s.discoverUrl));
        }
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        app.clickText("Cat");
        app.clickText("amy"); // the like: the liked post
        assertTrue(app.screen(), app.screen().contains("片段详情") && app.screen().contains("cat naps"));
        app.back();
        app.clickInRow("list_view", "amy 评论：so cute", "btn_reply");
        assertTrue(app.screen(), app.screen().contains("片段详情") && app.screen().contains("hint=\"回复 amy\"")); // replying
        app.back();
        app.back();

        app.clickText("Park");
        assertEquals("amy 给你藏了东西：by the gate", ((TextView) app.find("tv_msg")).getText().toString());
        tapLink((TextView) app.find("tv_tips"), "去找找");
        app.settle();
        assertEquals(FullScreenActivity.class, app.current().getClass());
        assertTrue(app.screen(), app.screen().contains("怎么扫") && app.find("img_tips").isShown());
    }

    @Test
    public void anAudioPostInAMessagePlays() throws Exception {
        JSONObject amy = account("13800000314", "pw0314", "amy"), bob = account("13800000315", "pw0315", "bob");
        Content.Ent cat = entity(bob, "Cat", 3, 6);
        Content.Seg purr;
        synchronized (content) {
            purr = content.post(bob.getLong("uid"), cat.eid, "listen");
            purr.audio = server.store.keepFile("purr.mp3", new byte[] {73, 68, 51, 3, 0, 0, 0, 0, 0, 0});
            purr.audioLen = 3;
        }
        act(amy, "/entity/like_segment", "eid", cat.eid, "sid", purr.sid);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        app.clickText("Cat");
        assertEquals("00:03", ((TextView) app.find("tv_left_time")).getText().toString());
        app.click("img_play_state"); // downloads the clip, then plays it
        Thread.sleep(1100); // the countdown runs on a real timer
        app.settle();
        assertTrue(com.zendarel.ta.common.helper.AudioRecordPlayManager.getInstance().isPlaying());
        assertNotEquals("00:03", ((TextView) app.find("tv_left_time")).getText().toString()); // counting down
    }

    @Test
    public void anEntityCreatedWithANoteIsFollowedFromTheNote() throws Exception {
        JSONObject amy = account("13800000312", "pw0312", "amy"), bob = account("13800000313", "pw0313", "bob");
        JSONObject dog = act(amy, "/entity/create_entity", "ename", "Rex", "etype", 3, "sub_etype", 6,
                "notify_uids", bob.getLong("uid"));
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        app.clickText("Rex");
        assertEquals("关注", ((TextView) app.find("btn_close_status")).getText().toString());
        app.click("btn_close_status");
        assertEquals("已关注", app.toast());
        assertEquals("已关注", ((TextView) app.find("btn_close_status")).getText().toString());
        synchronized (content) {
            assertTrue(content.ent(dog.getLong("eid")).followers.contains(bob.getLong("uid")));
        }
        app.click("btn_close_status"); // and unfollowed again
        assertEquals("已取消关注", app.toast());
        synchronized (content) {
            assertFalse(content.ent(dog.getLong("eid")).followers.contains(bob.getLong("uid")));
        }
    }

    @Test
    public void anEntitysDetailsOpenItsMessages() throws Exception {
        JSONObject amy = account("13800000316", "pw0316", "amy"), bob = account("13800000317", "pw0317", "bob");
        Content.Ent cat = entity(bob, "Tabby", 3, 6);
        Content.Seg nap;
        synchronized (content) {
            nap = content.post(bob.getLong("uid"), cat.eid, "tabby naps");
        }
        act(amy, "/entity/like_segment", "eid", cat.eid, "sid", nap.sid);
        AppDriver app = loggedIn(bob);
        app.click("img_search");
        app.type("filter_edit", "tabby");
        app.clickText("Tabby"); // its page
        app.click("btn_right"); // its details
        app.click("rl_msg_list");
        assertEquals("Tabby的消息", ((TextView) app.find("tv_title")).getText().toString());
        assertEquals("喜欢", ((TextView) app.find("tv_emsg_digest")).getText().toString());
    }

    @Test
    public void blockingLikesOfAnEntityStopsTheirMessages() throws Exception {
        JSONObject amy = account("13800000310", "pw0310", "amy"), bob = account("13800000311", "pw0311", "bob");
        Content.Ent cat = entity(bob, "Cat", 3, 6);
        Content.Seg nap, walk;
        synchronized (content) {
            nap = content.post(bob.getLong("uid"), cat.eid, "cat naps");
            walk = content.post(bob.getLong("uid"), cat.eid, "cat walks");
        }
        act(amy, "/entity/like_segment", "eid", cat.eid, "sid", nap.sid);
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        app.clickText("Cat");
        app.click("btn_right");
        CheckBox likes = (CheckBox) app.find("cb_emsg_block_like");
        assertTrue(likes.isChecked());
        app.click("cb_emsg_block_like");
        assertEquals("设置成功", app.toast());

        act(amy, "/entity/like_segment", "eid", cat.eid, "sid", walk.sid);
        act(amy, "/entity/add_seg_comment", "eid", cat.eid, "sid", walk.sid, "comment", "good walk");
        assertEquals("[8, 9]", messageTypes(bob, cat).toString()); // the second like never came
        app.back();
        app.click("btn_right");
        assertFalse(((CheckBox) app.find("cb_emsg_block_like")).isChecked());
        assertTrue(((CheckBox) app.find("cb_emsg_block_comment")).isChecked());
    }

    /** Taps the link with this text inside a text view (a clickable span, like "去找找"). */
    static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(linkText);
        for (ClickableSpan span : text.getSpans(start, start + linkText.length(), ClickableSpan.class)) {
            span.onClick(view);
            return;
        }
        throw new AssertionError("no link " + linkText + " in " + text);
    }

    @Test
    public void aGuideNoteShowsWhatItAsks() throws Exception {
        JSONObject bob = account("13800000331", "pw0331", "bob");
        Content.Ent cat = entity(bob, "Cat", 3, 6);
        synchronized (content) {
            content.broadcast(bob.getLong("uid"), cat.eid, 23, Content.put(new JSONObject(), "guide_desc", "Write about Cat"));
        }
        AppDriver app = loggedIn(bob);
        app.click("tab_emsg");
        app.clickText("Cat");
        assertEquals(app.screen(), "Write about Cat", ((TextView) app.find("tv_msg")).getText().toString());
        assertTrue(app.click("btn_action"));
        assertEquals("点击了23任务", app.toast());
    }
}
