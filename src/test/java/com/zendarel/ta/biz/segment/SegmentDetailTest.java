package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.widget.keyboard.XhsEmoticonsKeyBoardBar;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 62-64: a segment's detail, likes, comments and replies. */
public class SegmentDetailTest extends FreshProcessTest {

    @Test
    public void detailShowsTextImagesAudioLinkQuotePlaceLikersAndComments() throws Exception {
        JSONObject amy = account("13800006201", "pw6201", "amy");
        JSONObject bob = account("13800006202", "pw6202", "bob");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        Content.Seg s;
        synchronized (c) {
            Content.Ent park = c.newEntity(uid, 3, 1, "Green Park", null);
            Content.Ent cat = c.newEntity(uid, 1, 1, "Tom", null);
            Content.Seg quoted = c.post(uid, cat.eid, "Tom was there too");
            s = c.post(uid, rex.eid, "walk in the park");
            s.images.add(server.store.keepFile("a.jpg", new byte[] {1}));
            s.images.add(server.store.keepFile("b.jpg", new byte[] {2}));
            s.audio = server.store.keepFile("v.mp3", new byte[] {3});
            s.audioLen = 7;
            s.weblink = Content.put(new JSONObject(), "url", "http://dogs.example/walks", "title", "Walking dogs",
                    "digest", "How to walk a dog", "content_type", 0);
            s.refSid = quoted.sid;
            s.placeEid = park.eid;
            s.likers.add(bob.getLong("uid"));
        }
        SegmentSteps.comment(server, s, bob.getLong("uid"), "nice dog");

        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_comment"); // the post's comment count opens its detail
        String screen = app.screen();
        assertTrue(screen, screen.contains("片段详情"));
        assertEquals("walk in the park", text(app, "tv_content"));
        assertEquals(2, imageCount((TableLayout) app.find("tl_images")));
        assertEquals(View.VISIBLE, app.find("mv_audio").getVisibility());
        assertTrue(screen, screen.contains("00:07"));
        assertTrue(screen, screen.contains("Walking dogs"));
        assertEquals("Tom was there too", text(app, "tv_quote_content"));
        assertEquals("Tom", text(app, "tl_quote_name"));
        assertEquals("Green Park", text(app, "tv_place"));
        assertEquals(1, ((android.view.ViewGroup) app.find("ll_likers")).getChildCount());
        assertEquals(Arrays.asList("nice dog"), app.column("list_view", "tv_content"));
        assertEquals(Arrays.asList("bob"), app.column("list_view", "tv_uname"));
    }

    @Test
    public void likeAndUnlikeFromTheDetail() throws Exception {
        JSONObject amy = account("13800006301", "pw6301", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        Content c = SegmentSteps.content(server);
        Content.Seg s;
        synchronized (c) {
            s = c.post(amy.getLong("uid"), rex.eid, "nap time");
        }
        AppDriver app = openDetailBar(amy);

        app.click("btn_like");
        assertTrue(s.likers.contains(amy.getLong("uid")));
        assertEquals(1, ((android.view.ViewGroup) app.find("ll_likers")).getChildCount());
        app.click("btn_like");
        assertTrue(s.likers.isEmpty());
        assertEquals(0, ((android.view.ViewGroup) app.find("ll_likers")).getChildCount());
    }

    @Test
    public void commentWithAnEmoticonReplyToAFriendAndDeleteOwnComment() throws Exception {
        JSONObject amy = account("13800006401", "pw6401", "amy");
        JSONObject bob = account("13800006402", "pw6402", "bob");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        Content c = SegmentSteps.content(server);
        Content.Seg s;
        synchronized (c) {
            s = c.post(amy.getLong("uid"), rex.eid, "new collar");
        }
        Content.Comment bobs = SegmentSteps.comment(server, s, bob.getLong("uid"), "looks good");
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_comment"); // opens the detail with the comment input

        XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) app.find("kv_bar");
        bar.getEditText().setText("thanks ");
        bar.getEditText().setSelection(7); // typing leaves the cursor at the end
        bar.getSwitchButton().performClick(); // the emoticon keyboard
        GridView emoticons = bar.getEmoticonsView();
        emoticons.getAdapter().getView(0, null, emoticons).performClick();
        bar.getSendButton().performClick();
        app.settle();
        Content.Comment mine = last(SegmentSteps.comments(server, s));
        assertEquals("thanks [emoji_01]", mine.text);
        assertEquals(0, mine.fcid);
        assertEquals(Arrays.asList("thanks [emoji_01]", "looks good"), app.column("list_view", "tv_content"));

        app.dataRows("list_view").get(1).performClick(); // bob's comment: reply to him
        app.settle();
        assertEquals("回复 bob", bar.getEditText().getHint().toString());
        bar.getEditText().setText("see you tomorrow");
        bar.getSendButton().performClick();
        app.settle();
        Content.Comment reply = last(SegmentSteps.comments(server, s));
        assertEquals("see you tomorrow", reply.text);
        assertEquals(bobs.cid, reply.fcid);
        assertEquals(bob.getLong("uid"), reply.recvUid);

        app.dataRows("list_view").get(1).performClick(); // my first comment: delete it
        app.settle();
        app.clickText("删除评论");
        assertEquals(Arrays.asList("looks good", "see you tomorrow"), texts(SegmentSteps.comments(server, s)));
        assertEquals(Arrays.asList("see you tomorrow", "looks good"), app.column("list_view", "tv_content"));
    }

    @Test
    public void deleteAPostFromItsDetail() throws Exception {
        JSONObject amy = account("13800006501", "pw6501", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        Content c = SegmentSteps.content(server);
        synchronized (c) {
            c.post(amy.getLong("uid"), rex.eid, "keep this");
            c.post(amy.getLong("uid"), rex.eid, "typo post");
        }
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.clickInRow("list_view", 0, "tv_comment"); // the newest: "typo post"
        app.click("tv_delete");
        app.click("btn_right"); // the dialog's "好"
        assertEquals("已删除", app.toast());
        assertEquals(Arrays.asList("keep this"), texts0(SegmentSteps.segments(server, rex.eid)));
        assertEquals(Arrays.asList("keep this"), app.column("list_view", "tv_content")); // back on the entity page
    }

    @Test
    public void deleteAQueuedPostBeforeItIsSent() throws Exception {
        JSONObject amy = account("13800006502", "pw6502", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        AppDriver app = loggedIn(amy);
        app.click("tv_i_know");
        SegmentSteps.network(org.robolectric.RuntimeEnvironment.getApplication(), app, null); // offline
        SegmentSteps.writePost(app, "never mind");
        app.click("img_entity_avatar");
        app.clickInRow("list_view", 0, "tv_comment");
        app.click("tv_delete");
        app.click("btn_right");
        assertEquals("已删除", app.toast());
        assertEquals(0, app.column("list_view", "tv_content").size());

        SegmentSteps.network(org.robolectric.RuntimeEnvironment.getApplication(), app, android.net.ConnectivityManager.TYPE_WIFI);
        assertEquals(0, SegmentSteps.segments(server, rex.eid).size()); // nothing left to send
    }

    @Test
    public void seeEveryoneWhoLikedAPost() throws Exception {
        JSONObject amy = account("13800006601", "pw6601", "amy");
        Content.Ent rex = SegmentSteps.myEntity(server, amy.getLong("uid"), "Rex");
        Content c = SegmentSteps.content(server);
        java.util.List<String> names = new java.util.ArrayList<String>();
        synchronized (c) {
            Content.Seg s = c.post(amy.getLong("uid"), rex.eid, "birthday");
            for (int i = 1; i <= 12; i++) {
                JSONObject u = apiserver.UserArea.newUser(server.store, "fan" + i, 1, null);
                s.likers.add(u.getLong("uid"));
                names.add(0, "fan" + i); // the latest liker first
            }
        }
        AppDriver app = openDetailBar(amy);
        app.click("ll_likers", "ll_they_like"); // the count tile after the avatars that fit
        assertTrue(app.screen(), app.screen().contains(app.string("title_they_like")));
        assertEquals(names, app.column("list_view", "tv_uname"));
    }

    /** Opens the only post's detail from the entity page and closes the comment input, showing the like bar. */
    private AppDriver openDetailBar(JSONObject user) throws Exception {
        AppDriver app = loggedIn(user);
        openCurrentCard(app);
        app.click("tv_comment");
        XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) app.find("kv_bar");
        bar.getSendButton().performClick(); // nothing typed: closes the input, the bar comes back
        app.settle();
        return app;
    }

    static Content.Comment last(java.util.List<Content.Comment> comments) {
        return comments.get(comments.size() - 1);
    }

    static java.util.List<String> texts0(java.util.List<Content.Seg> segs) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (Content.Seg x : segs) {
            out.add(x.texts.get(0));
        }
        return out;
    }

    static java.util.List<String> texts(java.util.List<Content.Comment> comments) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (Content.Comment cm : comments) {
            out.add(cm.text);
        }
        return out;
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    static int imageCount(TableLayout table) {
        int n = 0;
        for (int r = 0; r < table.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) table.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                n += row.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
            }
        }
        return n;
    }
}
