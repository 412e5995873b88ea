package com.zendarel.ta.biz.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.Content;

import cn.sharesdk.framework.Platform;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;
import com.zendarel.ta.biz.widget.keyboard.XhsEmoticonsKeyBoardBar;

import org.json.JSONObject;
import org.junit.Test;

/** Job 70: sharing a post to the social apps (through ShareSDK), after telling the server. */
public class ShareTest extends FreshProcessTest {

    @Test
    public void shareAPostToEachSocialApp() throws Exception {
        JSONObject amy = account("13800007001", "pw7001", "amy");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        Content.Seg s;
        synchronized (c) {
            s = c.post(uid, rex.eid, "Rex learned to swim");
        }
        AppDriver app = loggedIn(amy);
        openCurrentCard(app);
        app.click("tv_comment");
        ((XhsEmoticonsKeyBoardBar) app.find("kv_bar")).getSendButton().performClick();
        String[] apps = {"Wechat", "WechatMoments", "QQ", "SinaWeibo", "Douban"};
        for (int i = 0; i < apps.length; i++) {
            Platform.lastShared = null;
            app.click("btn_share");
            app.clickText(apps[i]);
            assertEquals(apps[i], i + 1, SegmentSteps.shares(server, "s" + s.sid)); // the server heard of it
            Platform.ShareParams sent = Platform.lastShared;
            assertTrue(apps[i], sent != null);
            String link = "/e/" + uid + "/" + rex.eid + "/" + s.sid;
            String all = sent.url + " " + sent.titleUrl + " " + sent.text;
            assertTrue(apps[i] + ": " + all, all.contains(link)); // the friend gets the post's link
            assertTrue(apps[i] + ": " + sent.text + " " + sent.title,
                    String.valueOf(sent.text).contains("Rex learned to swim") || String.valueOf(sent.title).contains("Rex"));
        }
    }

    @Test
    public void aPhotoPostIsSharedWithItsPhoto() throws Exception {
        JSONObject amy = account("13800007002", "pw7002", "amy");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        String photo;
        synchronized (c) {
            Content.Ent rex = c.newEntity(uid, 1, 1, "Rex", null);
            c.pick(uid, rex.eid, 2, true);
            photo = server.store.keepFile("swim.jpg", new byte[] {1});
            c.post(uid, rex.eid, "Rex learned to swim").images.add(photo);
        }
        Platform.ShareParams sent = sharedFromDetail(amy, "Wechat");
        assertTrue(String.valueOf(sent.imageUrl), String.valueOf(sent.imageUrl).startsWith(photo));
    }

    @Test
    public void aVoicePostGoesToQQWithThePictureAndItsSound() throws Exception {
        JSONObject amy = account("13800007003", "pw7003", "amy");
        long uid = amy.getLong("uid");
        Content c = SegmentSteps.content(server);
        Content.Ent rex = SegmentSteps.myEntity(server, uid, "Rex");
        String voice;
        synchronized (c) {
            Content.Seg s = c.post(uid, rex.eid, "Rex barked");
            s.audio = voice = server.store.keepFile("bark.mp3", new byte[] {3});
            s.audioLen = 2;
        }
        Platform.ShareParams sent = sharedFromDetail(amy, "QQ");
        assertTrue(sent.imageUrl + " " + sent.musicUrl, sent.imageUrl.startsWith(rex.avatar) && voice.equals(sent.musicUrl));
    }

    /** Logs in, opens the current card's post and shares it to the given app; what the share SDK was handed. */
    private Platform.ShareParams sharedFromDetail(JSONObject who, String to) throws Exception {
        AppDriver app = loggedIn(who);
        openCurrentCard(app);
        app.click("tv_comment");
        Platform.lastShared = null;
        app.click("btn_share");
        app.clickText(to);
        return Platform.lastShared;
    }
}
