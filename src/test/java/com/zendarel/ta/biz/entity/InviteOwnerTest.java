package com.zendarel.ta.biz.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import apiserver.Content;
import apiserver.UserArea;

import cn.sharesdk.framework.Platform;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import org.json.JSONObject;
import org.junit.Test;

/** Job 50: invite co-owners of a new entity, by an invitation code sent over WeChat or from the friend list. */
public class InviteOwnerTest extends FreshProcessTest {

    /** Creates a "home" entity through the app and stops at the invitation screen; returns it. */
    private Content.Ent createHome(AppDriver app, long uid) {
        app.click("tv_i_know");
        app.click("ll_entity");
        app.click("img_add_entity");
        app.clickText(app.string("label_guide_entity_home"));
        app.type("et_ename", "Our home");
        app.click("btn_right");
        app.clickText(app.string("btn_invite_now"));
        Content.Ent home = null;
        for (Content.Ent e : Content.of(server.store).entities.values()) {
            home = e.creator == uid ? e : home;
        }
        return home;
    }

    @Test
    public void aFriendJoinsByTheCodeSentOverWechat() throws Exception {
        JSONObject amy = account("13800005001", "pw5001", "amy");
        JSONObject bob = account("13800005002", "pw5002", "bob");
        AppDriver app = loggedIn(amy);
        Content.Ent home = createHome(app, amy.getLong("uid"));
        app.click("btn_invite_wx");
        String message = Platform.lastShared.extInfo; // what bob gets in WeChat
        assertTrue(message, message.endsWith("code=" + home.inviteCode));

        // bob taps the message: WeChat opens the app with it
        Intent fromWechat = app.app.getPackageManager().getLaunchIntentForPackage(app.app.getPackageName())
                .putExtra("thrid_app_to_ta_request", message);
        AppDriver bobs = loggedIn(bob, fromWechat);
        assertTrue(bobs.screen(), bobs.screen().contains("Our home"));
        assertTrue(home.owners.contains(bob.getLong("uid")));
    }

    @Test
    public void aFriendIsInvitedFromTheFriendList() throws Exception {
        JSONObject amy = account("13800005003", "pw5003", "amy");
        JSONObject bob = account("13800005004", "pw5004", "bob");
        server.store.area(UserArea.Records.class).befriend(amy.getLong("uid"), bob.getLong("uid"));
        AppDriver app = loggedIn(amy);
        Content.Ent home = createHome(app, amy.getLong("uid"));
        app.click("btn_invite_sys");
        app.clickText("bob");
        app.click("btn_confirm");
        assertEquals(app.screen(), "邀请已发出，等待对方确认", app.toast());
        assertEquals(Long.valueOf(amy.getLong("uid")), home.invited.get(bob.getLong("uid")));
    }
}
