package com.zendarel.ta.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import apiserver.Content;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.widget.keyboard.XhsEmoticonsKeyBoardBar;

import org.json.JSONObject;
import org.junit.Test;

public class EmojiTest extends FreshProcessTest {

    /** The emoji read from the assets at start fill the comment keyboard; a picked one is sent. */
    @Test
    public void emojiPickedFromTheCommentKeyboardIsSent() throws Exception {
        JSONObject amy = account("13800001941", "secret1", "amy");
        long a = amy.getLong("uid");
        Content c = Content.of(server.store);
        Content.Seg post;
        synchronized (c) {
            long rex = c.newEntity(a, 1, 1, "Rex", null).eid;
            c.pick(a, rex, 2, true);
            post = c.post(a, rex, "rex found a stick");
        }
        AppDriver app = loggedIn(amy);
        app.advance(3000);
        app.click("tv_i_know");
        app.clickText("rex found a stick");
        app.click("btn_comment");

        XhsEmoticonsKeyBoardBar bar = (XhsEmoticonsKeyBoardBar) app.find("kv_bar");
        bar.getSwitchButton().performClick();
        app.settle();
        GridView grid = bar.getEmoticonsView();
        assertEquals(app.app.getAssets().list("emoji").length, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        app.settle();
        bar.getSendButton().performClick();
        app.advance(2000);
        synchronized (c) {
            boolean sent = false;
            for (Content.Comment comment : c.comments.values()) {
                sent |= comment.sid == post.sid && comment.text.equals("[emoji_01]");
            }
            assertTrue(app.screen(), sent);
        }
    }
}
