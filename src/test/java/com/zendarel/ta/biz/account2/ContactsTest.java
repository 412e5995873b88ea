package com.zendarel.ta.biz.account2;

import static com.zendarel.ta.biz.account2.FriendSteps.befriend;
import static com.zendarel.ta.biz.account2.FriendSteps.friendsTab;
import static com.zendarel.ta.biz.account2.FriendSteps.phoneBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zendarel.ta.AppDriver;
import com.zendarel.ta.FreshProcessTest;

import apiserver.UserArea;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** Jobs 33-36: the phone book, new friends, phone contacts and the invite-friends hub. */
public class ContactsTest extends FreshProcessTest {

    private UserArea.Records records() {
        return server.store.area(UserArea.Records.class);
    }

    /** Job 33: the friends tab asks once whether to upload the phone book; yes uploads it. */
    @Test
    public void friendsTabAsksOnceAndUploadsThePhoneBook() throws Exception {
        JSONObject amy = account("13920000331", "secret1", "amy33");
        phoneBook("7", "Bobby", "+86 139-2000-0332", "8", "Dan", "13920000339");
        AppDriver app = loggedIn(amy);
        friendsTab(app, true);
        assertEquals(Arrays.asList("13920000332", "13920000339"), records().uploadedMobiles(amy.getLong("uid")));

        app.click("rl_new_friend");
        app.back(); // the friends tab resumes without asking again
        assertFalse(app.screen(), app.screen().contains("上传通讯录"));
    }

    /**
     * Job 34: new friends lists friends made lately, requests received and phone contacts who use
     * the app; a request is accepted (remark skipped), a contact is invited with a message.
     */
    @Test
    public void newFriendsAcceptAndInvite() throws Exception {
        JSONObject amy = account("13920000341", "secret1", "amy34");
        JSONObject cyd = account("13920000342", "secret2", "cyd34");
        JSONObject eve = account("13920000343", "secret3", "eve34");
        JSONObject bob = account("13920000344", "secret4", "bob34");
        long a = amy.getLong("uid");
        befriend(server.store, a, cyd.getLong("uid"));
        records().invite(eve.getLong("uid"), a, 3, "eve here");
        phoneBook("5", "Bobby", "13920000344");
        AppDriver app = loggedIn(amy);
        friendsTab(app, true);
        app.click("rl_new_friend");
        String rows = app.screen();
        assertTrue(rows, rows.indexOf("cyd34") < rows.indexOf("eve34") && rows.indexOf("eve34") < rows.indexOf("bob34"));
        assertTrue(rows, rows.contains("@tv_msg \"eve here\"") && rows.contains("@btn_invite \"接受\""));

        app.clickText("接受");
        app.click("btn_left"); // no remark
        assertTrue(FriendSteps.areFriends(server.store, a, eve.getLong("uid")));
        app.clickText("邀请");
        app.typeInDialog("amy from the phone book");
        app.clickText("确定");
        assertTrue(records().invited(a, bob.getLong("uid")));
        assertTrue(app.screen(), app.screen().contains("@btn_invite \"已邀请\""));
    }

    /**
     * Job 35: phone contacts lists contacts who use the app but are not friends (invited in the
     * app) and contacts who don't (invited by text message to their number).
     */
    @Test
    public void phoneContactsInviteUsersAndTextOthers() throws Exception {
        JSONObject amy = account("13920000351", "secret1", "amy35");
        JSONObject bob = account("13920000352", "secret2", "bob35");
        phoneBook("3", "Bobby", "139 2000 0352", "4", "Dan", "+86 13920000359");
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.click("btn_right");
        app.click("rl_contact");
        String rows = app.screen();
        assertTrue(rows, rows.contains("\"Bobby\"") && rows.contains("\"Dan\""));

        app.clickText("邀请");
        assertTrue(records().invited(amy.getLong("uid"), bob.getLong("uid")));
        app.clickText("短信邀请");
        Intent sms = app.outsideIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+86 13920000359", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(server.host));
    }

    /** Job 36: the invite-friends hub leads to user search and sends my card to WeChat. */
    @Test
    public void inviteHubSearchAndWechatCard() throws Exception {
        JSONObject amy = account("13920000361", "secret1", "amy36");
        account("13920000362", "secret2", "bob36");
        AppDriver app = loggedIn(amy);
        friendsTab(app, false);
        app.click("btn_right");
        app.click("filter_edit");
        app.type("filter_edit", "bob36");
        assertTrue(app.screen(), app.screen().contains("@tv_user_name \"bob36\""));
        app.back();
        app.click("rl_wx");
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("分享成功", String.valueOf(shown.tickerText));
    }
}
